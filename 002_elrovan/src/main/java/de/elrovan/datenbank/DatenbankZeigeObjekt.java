/*
 * Builds the info text for one stored astronomical object in a Swing JTextArea. zeigeObjekt clears
 * the area and appends sections in a fixed order: category and type, constellation and
 * coordinates, distance and parent, physical values, averages, planet-only values, names,
 * satellites, notes and author. Private helpers and two helper objects each append one section to
 * the same text area. Repositories, the averaging DAO and the notes service supply data read from
 * the database during the call. Only the services injected in the constructor are shared between
 * calls.
 */
package de.elrovan.datenbank;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.KoordinatenFormatI18n;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.formeln.DensityCalculator;
import de.elrovan.datamodel.formeln.EarthSimilarityIndexExoplanetCalculator;
import de.elrovan.datamodel.formeln.EarthSimilarityIndexSolSystemCalculator;
import de.elrovan.datamodel.formeln.EscapeVelocityCalculator;
import de.elrovan.datamodel.helfer.HabitateZoneRechner;
import de.elrovan.datamodel.impl.ILeuchtkraftklassenService;
import de.elrovan.datamodel.impl.KoordinatenKonverter;
import de.elrovan.datamodel.impl.PsObjektService;
import de.elrovan.datenbank.dbmodel.api.IBerechnungDurchschnittDAO;
import de.elrovan.datenbank.dbmodel.notizen.api.INotizenService;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.awt.Cursor;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;

import javax.swing.JTextArea;

/**
 * Klasse, um in der Datenbank gespeicherte Objekte im Infobereich anzuzeigen
 */
public final class DatenbankZeigeObjekt {

  /**
   * Used only for the debug, warn and error messages in the notes, ESI and habitable-zone helpers.
   */
  private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

  private final ISprachcontainer i18n;

  /**
   * Fixed at construction and used together with KoordinatenFormatI18n.NORMAL whenever right
   * ascension and declination are turned into text.
   */
  private final KoordinatenFormat koordinatenFormat;

  /**
   * Supplies averages over the IDs in getWirdUmkreistVonIDs for clusters, nebulae and galaxies.
   * The callers treat -100 as "no average", and objects under 0 as "no average" for the age.
   */
  private final IBerechnungDurchschnittDAO berechnungDurchschnittDAO;

  private final INotizenService notizenService;

  private final IObjekttypenRepository objekttypenRepository;

  private final IElrovanObjektRepository elrovanRepo;

  private final IHabitableZoneRepository hzRepo;

  private final ILeuchtkraftklassenService leuchtkraftklassenService;

  /**
   * Resolves the constellation name for an object and is built in the constructor from the
   * language and the two repositories.
   */
  private final ConstellationForObjectService constellationService;

  private final EarthSimilarityIndexExoplanetCalculator esiExoplanetCalculator;
  private final EarthSimilarityIndexSolSystemCalculator esiSolCalculator;
  private final EscapeVelocityCalculator escapeVelocityCalculator;

  private final HabitateZoneRechner hzCalculator;

  private final PlanetTypeDetectorService planetTypeDetectionService;

  /**
   * Append the diameter, mass and discoverer sections, keeping those parts out of this class.
   */
  private final DatenbankZeigeObjektMasseDurchmesser zeigeMasseDurchmesserInfos;
  private final DatenbankZeigeObjektEntdecker zeigeEntdeckerInfos;

  /**
   * Stores the injected services and creates the calculators and helper objects once per instance,
   * so every zeigeObjekt call reuses them.
   */
  protected DatenbankZeigeObjekt(final ISprachcontainer i18n, final KoordinatenFormat koordinatenFormat,
      final SternbildSprache sprache, final IBerechnungDurchschnittDAO berechnungDurchschnittDAO,
      final INotizenService notizenService,
      final IObjekttypenRepository objekttypenRepository,
      final ILeuchtkraftklassenService leuchtkraftklassenRepository,
      final IElrovanObjektRepository elrovanRepo,
      final IHabitableZoneRepository hzRepo,
      final PlanetTypeDetectorService planetTypeDetectionService,
      ISternbilderRepository repository) {
    this.i18n = i18n;
    this.koordinatenFormat = koordinatenFormat;
    this.berechnungDurchschnittDAO = berechnungDurchschnittDAO;
    this.notizenService = notizenService;
    this.objekttypenRepository = objekttypenRepository;
    this.elrovanRepo = elrovanRepo;
    this.hzRepo = hzRepo;
    this.leuchtkraftklassenService = leuchtkraftklassenRepository;

    // The constellation language is passed only to this service and is not kept in a field.
    constellationService = new ConstellationForObjectService(sprache, elrovanRepo, repository);

    esiExoplanetCalculator = new EarthSimilarityIndexExoplanetCalculator();
    esiSolCalculator = new EarthSimilarityIndexSolSystemCalculator();
    escapeVelocityCalculator = new EscapeVelocityCalculator();

    hzCalculator = new HabitateZoneRechner();

    this.planetTypeDetectionService = planetTypeDetectionService;

    zeigeMasseDurchmesserInfos = new DatenbankZeigeObjektMasseDurchmesser();
    zeigeEntdeckerInfos = new DatenbankZeigeObjektEntdecker(i18n);
  }

  /**
   * Objekt im Infobereich anzeigen (textArea).
   */
  public void zeigeObjekt(final String objektNamen, final ObjektKategorie objektkategorie,
      final IElrovanObjekt psObjekt, final String alternativeNamen,
      final JTextArea textArea) throws SQLException, IOException {

    // Each call rebuilds the whole text, so earlier content must be cleared before anything is
    // appended.
    textArea.setText("");

    // The first line always names the translated category of the parameter objektkategorie.
    textArea.append(i18n.getString("db_m70") + ": "
        + i18n.getUebersetzungFuerAktuelleSprache(objektkategorie.getKategorienName()) + "\n");

    final String objekttyp = i18n.getUebersetzungFuerAktuelleSprache(psObjekt.getObjekttyp());
    final String typGui = i18n.getString("db_m71");
    // This test uses the object's own category, while the later branches and the prediction below
    // use the objektkategorie parameter. Four cases follow: both classes unknown, only the
    // spectral class unknown, only the luminosity class unknown, and both known (for example "G2
    // V").
    if (ObjektKategorie.STERNE.equals(psObjekt.getCategory())
        || ObjektKategorie.BR_ZWERGE.equals(psObjekt.getCategory())) {
      // Sterne
      if (psObjekt.isSpektralklasseUnbekannt() && psObjekt.isLeuchtkraftklasseUnbekannt()) {
        textArea.append(typGui + ": " + objekttyp + "\n\n");

      } else if (psObjekt.isSpektralklasseUnbekannt()) {
        textArea.append(typGui + ": " + objekttyp + " (" + psObjekt.getLeuchtkraftklasse() + ")\n\n");

      } else if (psObjekt.isLeuchtkraftklasseUnbekannt()) {
        if (ObjektKategorie.STERNE.equals(objektkategorie)) {
          final String spektralIn = psObjekt.getSpektralklasse() + psObjekt.getSpektralklasse2();
          // The prediction gets the combined spectral class and the absolute brightness. It runs
          // only when the parameter category is STERNE, so brown dwarfs with a missing luminosity
          // class show just the spectral class.
          final String lkPrognose = leuchtkraftklassenService.predictLk(spektralIn, psObjekt.getAbsoluteHelligkeit());
          // A null or empty prediction falls back to the plain spectral class, the same output as
          // the brown-dwarf branch.
          if (lkPrognose == null || lkPrognose.isEmpty()) {
            textArea.append(typGui + ": " + objekttyp + " (" + psObjekt.getSpektralklasse()
                + psObjekt.getSpektralklasse2() + ")\n\n");
          } else {
            textArea.append(typGui + ": " + objekttyp + " (" + psObjekt.getSpektralklasse()
                + psObjekt.getSpektralklasse2() + " - " + i18n.getString("db_m455") + ": " + lkPrognose + ")\n\n");
          }
        } else {
          textArea.append(typGui + ": " + objekttyp + " (" + psObjekt.getSpektralklasse()
              + psObjekt.getSpektralklasse2() + ")\n\n");
        }
      } else {
        textArea.append(typGui + ": " + objekttyp + " (" + psObjekt.getSpektralklasse()
            + psObjekt.getSpektralklasse2() + " " + psObjekt.getLeuchtkraftklasse() + ")\n\n");
      }

    } else if (ObjektKategorie.STERNHAUFEN.equals(objektkategorie)) {
      textArea.append(typGui + ": " + objekttyp + "(" + i18n.getUebersetzungFuerAktuelleSprache(
          psObjekt.getSternhaufenform()) + ")\n");

    } else if (ObjektKategorie.GALAXIE_NEBEL.equals(objektkategorie)) {
      // Compares the raw, untranslated object type, so galaxies get the extra line with galaxy
      // kind and form while all other types in this category show the nebula form.
      if ("Galaxie".equals(psObjekt.getObjekttyp())) {
        textArea.append(typGui + ": " + objekttyp + "\n");
        textArea.append(i18n.getString("db_m72") + ": " + i18n.getUebersetzungFuerAktuelleSprache(
            psObjekt.getGalaxienart())
            + " (" + i18n.getUebersetzungFuerAktuelleSprache(psObjekt.getGalaxienform()) + ")\n");

      } else {
        textArea.append(typGui + ": " + objekttyp + "(" + i18n.getUebersetzungFuerAktuelleSprache(
            psObjekt.getNebelform()) + ")\n");
      }

    } else if (ObjektKategorie.ASTEROIDEN.equals(objektkategorie)) {
      // = Asteroiden
      textArea.append(typGui + ": " + objekttyp + " " + i18n.getString("db_m73") + " " + psObjekt.getSpektralklasse() + "-"
          + i18n.getString("db_m74") + "\n\n");

    } else if (ObjektKategorie.PLANETEN.equals(objektkategorie)) {
      // = Planeten
      textArea.append(typGui + ": " + objekttyp + "\n");
      if (!psObjekt.isDurchmesserUnbekannt()) {
        final double durchmesserJupiter = psObjekt.getDurchmesser();
        // Multiplies the stored diameter by a fixed factor to get the value in durchmesserErden.
        // The planet type is only looked up when the diameter is known.
        final double durchmesserErden = durchmesserJupiter * 11.194418312950768;
        // The detector gets the converted value and returns the text shown after label db_gui179.
        final String info = planetTypeDetectionService.getType(durchmesserErden);
        textArea.append(i18n.getString("db_gui179") + ": " + info + "\n\n");
      }
    } else {
      // alles andere
      textArea.append(typGui + ": " + objekttyp + "\n\n");
    }
    // Adds a blank line between the type block and the position block for every category.
    textArea.append("\n");

    // Sternbildbezeichnung und Koordinaten
    addConstellationInfo(psObjekt, objektkategorie, textArea, objektNamen);

    // Entfernung (bei Planeten und Braunen Zwergen auch Name des umkreisten
    // Sterns)
    addDistanceAndParentObject(psObjekt, objektkategorie, textArea, objektNamen);

    // Durchmesser und Masse
    textArea.append("\n");
    zeigeMasseDurchmesserInfos.addDurchmesser(psObjekt, objektkategorie, textArea);
    zeigeMasseDurchmesserInfos.addMasse(psObjekt, objektkategorie, textArea);

    // Umlaufszeit
    if (!psObjekt.isUmlaufszeitUnbekannt()) {

      // The raw period is always shown with unit label db_m105.
      String umlaufszeitText = i18n.getString("db_m104") + ": " + i18n.toLocalisedDouble(
          psObjekt.getUmlaufszeit()) + " " + i18n.getString("db_m105");

      // Values above 365.0 also get a value divided by 365.25, for example 730.5 gives 2.0 with
      // label db_m498. A value of exactly 365.0 does not get this extra part.
      if (psObjekt.getUmlaufszeit() > 365.0) {
        umlaufszeitText = umlaufszeitText + " (" + i18n.toLocalisedDouble(
            psObjekt.getUmlaufszeit() / 365.25) + " " + i18n.getString(
            "db_m498") + ")";
      }

      textArea.append(umlaufszeitText + "\n");
    }

    // Dichte (wenn moeglich berechnen)
    berechneDichteUndGravitationsbeschleunigung(psObjekt, textArea);

    // Scheinbare visuelle Helligkeit
    if (!psObjekt.isScheinbareHelligkeitUnbekannt()) {
      // Moons use label db_m107 and all other categories use db_m108 for the same value.
      if (ObjektKategorie.MONDE.equals(objektkategorie)) {
        textArea.append(i18n.getString("db_m107") + ": " + i18n.toLocalisedDouble(
            psObjekt.getScheinbareHelligkeit()) + " mag\n");
      } else {
        textArea.append(i18n.getString("db_m108") + ": " + i18n.toLocalisedDouble(
            psObjekt.getScheinbareHelligkeit()) + " mag\n");
      }
    }
    // Uses the object's own category. The average is taken over the objects listed in
    // getWirdUmkreistVonIDs.
    if (psObjekt.getCategory().equals(ObjektKategorie.STERNHAUFEN) || psObjekt.getCategory().equals(
        ObjektKategorie.GALAXIE_NEBEL)) {
      // Durchschnittliche scheinbare visuelle Helligkeit bei Haufen/Nebel/Galaxien
      final double durchschnittlicheHelligkeit = berechnungDurchschnittDAO.berechneDurchschnittScheinbareHelligkeit(
          psObjekt.getWirdUmkreistVonIDs());
      // The DAO's value -100 means no average. Anything above it, even a very bright negative
      // magnitude such as -5, is shown.
      if (durchschnittlicheHelligkeit > -100) {
        textArea.append(i18n.getString("db_m411") + ": " + i18n.toLocalisedDouble(
            durchschnittlicheHelligkeit) + " mag\n");
      }
    }

    // Flaechenhelligkeit
    if (!psObjekt.isFlaechenhelligkeitUnbekannt()) {
      textArea.append(i18n.getString("db_m109") + ": " + i18n.toLocalisedDouble(
          psObjekt.getFlaechenhelligkeit()) + " mag\n");
    }

    // Absolute Helligkeit
    if (!psObjekt.isAbsoluteHelligkeitUnbekannt()) {
      textArea.append(i18n.getString("db_m110") + ": " + i18n.toLocalisedDouble(
          psObjekt.getAbsoluteHelligkeit()) + " mag\n");
    }

    // Exzentrizitaet
    if (!psObjekt.isExzentritaetUnbekannt()) {
      textArea.append(i18n.getString("db_m111") + ": " + i18n.toLocalisedDouble(
          psObjekt.getExzentritaet()) + "\n");
    }

    // Temperatur
    if (!psObjekt.isTemperaturUnbekannt()) {
      // Outside stars and brown dwarfs the value is shown twice: once with unit db_m114 and once
      // minus 273.15 as °C, so 288 gives 14.85 °C.
      if (!ObjektKategorie.STERNE.equals(objektkategorie)
          && !ObjektKategorie.BR_ZWERGE.equals(objektkategorie)) {
        final double temperatur = psObjekt.getTemperatur();
        textArea.append(i18n.getString("db_m113") + ": " + i18n.toLocalisedDouble(temperatur) + " " + i18n.getString(
            "db_m114") + " (" + i18n.toLocalisedDouble(temperatur - 273.15) + " \u00b0C)\n");
      } else {
        // Sterne oder bei Braunen Zwergen
        textArea.append(i18n.getString("db_m112") + ": " + i18n.toLocalisedDouble(
            psObjekt.getTemperatur()) + " " + i18n.getString("db_m114") + "\n");
      }
    }

    // Albedo
    if (!psObjekt.isAlbedoUnbekannt()) {
      textArea.append(i18n.getString("db_m115") + ": " + i18n.toLocalisedDouble(psObjekt.getAlbedo()) + "\n");
    }

    // Radialgeschwindigkeit/Umlaufgeschwindigkeit/(Durchschnitts-Radialgeschwindigkeit)
    addGeschwindigkeit(psObjekt, textArea);

    // Farbindex B-V (und Durchschnitt bei Sternhaufen, Galaxien und Nebeln)
    addBV(psObjekt, textArea);

    // Metallizitaet (und Durchschnitt bei Sternhaufen/Nebeln/Galaxien)
    addMetallizitaet(psObjekt, textArea);

    // Entstehung (bei Sternen)
    if (!psObjekt.isSternentstehungUnbekannt()) {
      // Shown as a localised integer, unlike the other numeric values, which are localised
      // doubles.
      textArea.append(i18n.getString("db_m122") + ": " + i18n.toLocalisedInt(psObjekt.getSternentstehung()) + "\n");
    }

    // Rotverschiebung (bei Galaxien)
    if (!psObjekt.isRotverschiebungUnbekannt()) {
      textArea.append(i18n.getString("db_m123") + ": " + i18n.toLocalisedDouble(psObjekt.getRotverschiebung()) + "\n");
    }

    // Alter des Objekts in Mrd. Jahren oder Jahren
    addObjektalter(psObjekt, textArea);

    // print gaia parameter: ss properties of single star
    addGaiaData(psObjekt, textArea);

    // Fluchtgeschwindigkeit, habitable Zone und ESI bei Planeten
    if (ObjektKategorie.PLANETEN.equals(objektkategorie)) {
      // These three lines only run for the planet parameter category. Each helper checks its own
      // inputs and appends nothing when they are missing.
      addEscapeVelocity(psObjekt, textArea);
      addHabitableZoneInfo(psObjekt, textArea);
      addEarthSimilarityIndex(psObjekt, textArea);
    }

    // Entdecker und Info zur Entdeckung
    zeigeEntdeckerInfos.addEntdeckerInfo(psObjekt, textArea, objektkategorie);

    // Namen und Katalogbezeichnungen
    textArea.append("\n");
    // Lists every entry of getObjektNamen one per line under heading db_m129.
    addNamenUndKatalogbezeichnungen(psObjekt, textArea);

    String[] alternativeNamenArray = null;

    // Uses the object's own category. Thanks to short-circuiting, alternativeNamen is only
    // dereferenced for stars, and an empty string adds neither the section nor array entries.
    if (psObjekt.getCategory().equals(ObjektKategorie.STERNE) && !alternativeNamen.isEmpty()) {
      textArea.append("\n" + i18n.getString("db_m130") + ":\n");
      textArea.append(alternativeNamen);
      textArea.append("\n");
      // Splitting on commas keeps surrounding spaces; they are removed only when the parts are
      // copied into the name array below.
      alternativeNamenArray = alternativeNamen.split(",");
    }

    // Wird umkreist von ...
    int objektNamenGroesse = psObjekt.getWirdUmkreistVonNamen().size();

    if (!psObjekt.getUmkreistObjekt().isEmpty()) {
      objektNamenGroesse++;
    }

    if (alternativeNamenArray != null) {
      objektNamenGroesse += alternativeNamenArray.length;
    }

    // The array holds the alternative names first, then the satellite names, then the parent in
    // the last slot. With 2 alternative names, 3 satellites and a parent, its size is 6:
    // alternatives at 0 and 1, satellites at 2 to 4, parent at 5.
    final Object[] objektNamenArray = new Object[objektNamenGroesse];

    // Mauszeiger eventuell aendern
    if (objektNamenGroesse == 0) {
      // No alternative names, no satellites and no parent.
      textArea.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    } else {
      // At least one entry exists, so the hand cursor is shown.
      textArea.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    /* Alternative Namen am Anfang des Arrays eintragen */
    int index = 0;
    // After this loop, index points to the first free slot, which addWirdUmkreistVon fills with
    // the satellite names.
    if (alternativeNamenArray != null) {
      for (final String ns : alternativeNamenArray) {
        objektNamenArray[index] = ns.trim();
        index++;
      }
    }

    /*
     * Umkreistes Objekt an letzter Stelle eintragen
     */
    if (!psObjekt.getUmkreistObjekt().isEmpty()) {
      // The last slot is reserved by the size count above, so it cannot collide with the satellite
      // names as long as both lists stay unchanged during the call.
      objektNamenArray[objektNamenArray.length - 1] = psObjekt.getUmkreistObjekt();
    }

    // The index is passed by value. The helper's own increments do not change the local index
    // here.
    addWirdUmkreistVon(psObjekt, objektkategorie, objektNamenArray, index, textArea);

    // Notizen
    addNotizen(psObjekt, textArea);

    // Autor, Zeitstempel
    textArea.append("\n\n");
    textArea.append(i18n.getString("db_m138") + ": " + psObjekt.getAutor() + "\n");
    textArea.append(i18n.getString("db_m139", psObjekt.getStamp()) + "\n");
    // Moves the caret to the start so the view shows the top of the freshly built text.
    textArea.setCaretPosition(0);

  }

  /**
   * Picks the sentence form and unit by category. An empty parent name means the object has no
   * parent, and nothing is appended when the distance is unknown.
   */
  private void addDistanceAndParentObject(IElrovanObjekt psObjekt, ObjektKategorie objektkategorie,
      JTextArea textArea, String objektNamen) {
    // Entfernung (bei Planeten und Braunen Zwergen auch Name des umkreisten Sterns)
    if (!psObjekt.isEntfernungUnbekannt()) {
      if (ObjektKategorie.PLANETEN.equals(objektkategorie)) {
        if ("".equals(psObjekt.getUmkreistObjekt())) {
          textArea.append(i18n.getString("db_m82") + ": " + i18n.toLocalisedDouble(
              psObjekt.getEntfernung()) + " " + i18n.getString("db_m83") + "\n");
        } else {
          textArea.append(
              objektNamen + " " + i18n.getString("db_m84") + " " + psObjekt.getUmkreistObjekt() + "\n" + i18n.getString(
                  "db_m85") + " " + i18n.toLocalisedDouble(psObjekt.getEntfernung()) + " " + i18n.getString(
                  "db_m83") + " (" + i18n.getString("db_m86") + ").\n");
        }
        // For planets the eccentricity lines follow in both cases, with and without a parent.
        appendExzentritaet(psObjekt, textArea);

      } else if (objektkategorie.equals(ObjektKategorie.BR_ZWERGE)) {
        if ("".equals(psObjekt.getUmkreistObjekt())) {
          // The unit "ly" is a literal here, not a translated string.
          textArea.append(i18n.getString("db_m89") + ": " + i18n.toLocalisedDouble(psObjekt.getEntfernung()) + " ly\n");
        } else {
          // Name des umkreisten Objekts eintragen
          textArea.append(
              objektNamen + " " + i18n.getString("db_m90") + " " + psObjekt.getUmkreistObjekt() + "\n" + i18n.getString(
                  "db_m85") + " " + i18n.toLocalisedDouble(psObjekt.getEntfernung()) + " " + i18n.getString(
                  "db_m83") + " (" + i18n.getString("db_m86") + ").\n");
          // For brown dwarfs the eccentricity lines appear only when a parent is named.
          appendExzentritaet(psObjekt, textArea);
        }

      } else if (objektkategorie.equals(ObjektKategorie.MONDE)) {
        if ("".equals(psObjekt.getUmkreistObjekt())) {
          textArea.append(i18n.getString("db_m91") + ": " + i18n.toLocalisedDouble(psObjekt.getEntfernung()) + " km\n");
        } else {
          // Name des umkreisten Objekts eintragen
          textArea.append(
              objektNamen + " " + i18n.getString("db_m92") + " " + psObjekt.getUmkreistObjekt() + "\n" + i18n.getString(
                  "db_m85") + " " + i18n.toLocalisedDouble(psObjekt.getEntfernung()) + " km.\n");
        }

        if (!psObjekt.isExzentritaetUnbekannt()) {
          // Moons compute the deviation inline with unit km. For distance 1000 and eccentricity
          // 0.1 the deviation is 100, giving lines of 1100 km (db_m93) and 900 km (db_m94).
          final double abweichung = psObjekt.getEntfernung() * psObjekt.getExzentritaet();

          textArea.append("\n" + i18n.getString("db_m93") + ": " + i18n.toLocalisedDouble(
              psObjekt.getEntfernung() + abweichung) + " km\n");
          textArea.append(i18n.getString("db_m94") + ": " + i18n.toLocalisedDouble(
              psObjekt.getEntfernung() - abweichung) + " km\n");
        }

      } else if (objektkategorie.equals(ObjektKategorie.ASTEROIDEN)
          || objektkategorie.equals(ObjektKategorie.KOMETEN)) {
        // objektNamen, das umkreist wird, in die Naehe des objektnamens schreiben
        textArea.append(objektNamen + " " + i18n.getString("db_m95").replaceAll("<html>", "").replaceAll("</html>", "").
            replaceAll("<br>", "\n") + " " + i18n.toLocalisedDouble(psObjekt.getEntfernung()) + " " + i18n.getString(
            "db_m83") + " (" + i18n.getString("db_m86") + ").\n");
        // The sentence before this call takes db_m95 with its html tags removed and each <br>
        // turned into a line break. As for planets, the two eccentricity lines follow when the
        // eccentricity is known.
        appendExzentritaet(psObjekt, textArea);

      } else {
        // alle anderen Objekte
        textArea.append(i18n.getString("db_m96") + ": " + i18n.toLocalisedDouble(
            psObjekt.getEntfernung()) + " ly\n");
      }
    }
  }

  /**
   * Builds the sentence about constellation and coordinates. Only stars, nebulae and galaxies,
   * clusters, galaxy clusters, "other" objects and brown dwarfs get text. For other categories the
   * constellation lookup and coordinate formatting still run, but nothing is appended.
   */
  private void addConstellationInfo(IElrovanObjekt psObjekt, ObjektKategorie objektkategorie,
      JTextArea textArea, String objektNamen) throws SQLException, IOException {
    final String sternbildBezeichnung = constellationService.getSternbildbezeichnung(psObjekt);
    // A new converter is built per call. RA and Dec must be set before the two toString calls.
    final KoordinatenKonverter koordinatenKonverter = new KoordinatenKonverter(i18n);

    koordinatenKonverter.setRa(psObjekt.getRA());
    koordinatenKonverter.setDecl(psObjekt.getDECL());
    final String rektaszension = koordinatenKonverter.toRaString(koordinatenFormat, KoordinatenFormatI18n.NORMAL);
    final String deklination = koordinatenKonverter.toDeclString(koordinatenFormat, KoordinatenFormatI18n.NORMAL);

    String info = "";

    final String otherEn = i18n.getString("db_m76");
    final String infoGal = i18n.getString("db_m78");

    final String isLocatedIn = i18n.getString("db_m80");
    final String withRekt = i18n.getString("db_m81");

    if (ObjektKategorie.STERNE.equals(objektkategorie)
        || ObjektKategorie.GALAXIE_NEBEL.equals(objektkategorie)
        || ObjektKategorie.STERNHAUFEN.equals(objektkategorie)
        || ObjektKategorie.GALAXIENHAUFEN.equals(objektkategorie)
        || ObjektKategorie.SONSTIGES.equals(objektkategorie)) {
      // Only non-empty parent names add the parenthesised note with the parent's type, which is
      // read from the object-type repository.
      if (!("".equals(psObjekt.getUmkreistObjekt()))) {
        info = "\n(" + i18n.getString("db_m75") + " " + objekttypenRepository.getObjekttypFuerObjekt(
            psObjekt.getUmkreistObjekt()) + " '" + psObjekt.getUmkreistObjekt() + "')";
      }

      // Three cases: unknown coordinates show just the constellation name, an unknown
      // constellation shows RA and Dec only, and otherwise both are shown. An unknown
      // constellation is recognised only by the exact strings "unbekannt" or "unknown".
      if (psObjekt.isKoordinatenUnbekannt()) {
        // = unbekannte Koordinaten
        textArea.append(objektNamen + " " + isLocatedIn + " " + sternbildBezeichnung + info + ".\n\n");

      } else if ("unbekannt".equals(sternbildBezeichnung) || "unknown".equals(sternbildBezeichnung)) {
        // = bekannte Koordinaten und unbekanntes Sternbild
        textArea.append(
            objektNamen + " " + otherEn + " " + rektaszension + "\n" + infoGal + " " + deklination + info + ".\n\n");

      } else {
        // = bekannte Koordinaten und bekanntes Sternbild
        textArea.append(
            objektNamen + " " + isLocatedIn + " " + sternbildBezeichnung + info + ",\n" + withRekt + " " + rektaszension
                + "\n" + infoGal + " " + deklination + ".\n\n");
      }

    } else if (ObjektKategorie.BR_ZWERGE.equals(objektkategorie)) {
      // Same three cases as above, but brown dwarfs never get the parent note.
      if (psObjekt.isKoordinatenUnbekannt()) {
        // = unbekannte Koordinaten
        textArea.append(objektNamen + " " + isLocatedIn + " " + sternbildBezeichnung + ".\n\n");

      } else if ("unbekannt".equals(sternbildBezeichnung) || "unknown".equals(sternbildBezeichnung)) {
        // = bekannte Koordinaten aber unbekanntes Sternbild
        textArea.append(
            objektNamen + " " + otherEn + " " + rektaszension + "\n" + infoGal + " " + deklination + ".\n\n");

      } else {
        // = bekannte Koordinaten und bekanntes Sternbild
        textArea.append(
            objektNamen + " " + isLocatedIn + " " + sternbildBezeichnung + ",\n" + withRekt + " " + rektaszension + "\n"
                + infoGal + " " + deklination + ".\n\n");
      }
      // Only brown dwarfs get these extra blank lines after the sentence.
      textArea.append("\n\n");
    }
  }

  /**
   * Appends the object's own velocity and, for clusters, nebulae and galaxies, the average radial
   * velocity of the listed member objects.
   */
  private void addGeschwindigkeit(IElrovanObjekt psObjekt, JTextArea textArea)
      throws IOException, SQLException {

    // fehlende Geschwindigkeit von Monden berechnen
    if (psObjekt.getCategory().equals(ObjektKategorie.MONDE) && psObjekt.isGeschwindigkeitUnbekannt()) {
      // For moons with no velocity this computation runs on the object first. The unknown check
      // below is evaluated afterwards, so any value filled in by it is shown.
      final PsObjektService psObjektService = new PsObjektService(false);
      psObjektService.starteBerechnung(psObjekt);
    }

    if (!psObjekt.isGeschwindigkeitUnbekannt()) {
      // Stars and galaxies or nebulae use label db_m116 and every other category uses db_m117 for
      // the same value.
      if (!psObjekt.getCategory().equals(ObjektKategorie.STERNE) && !psObjekt.getCategory().equals(
          ObjektKategorie.GALAXIE_NEBEL)) {
        textArea.append(i18n.getString("db_m117") + ": " + i18n.toLocalisedDouble(
            psObjekt.getGeschwindigkeit()) + " km/s\n");

      } else {
        textArea.append(i18n.getString("db_m116") + ": " + i18n.toLocalisedDouble(
            psObjekt.getGeschwindigkeit()) + " km/s\n");
      }
    }

    if (psObjekt.getCategory().equals(ObjektKategorie.STERNHAUFEN) || psObjekt.getCategory().equals(
        ObjektKategorie.GALAXIE_NEBEL)) {
      // Durchschnittliche Radialgeschwindigkeit bei Haufen/Nebel/Galaxien
      final double durchschnittlicheRadialgeschwindigkeit = berechnungDurchschnittDAO.berechneDurchschnittRadialgeschwindigkeit(
          psObjekt.getWirdUmkreistVonIDs());
      // Exactly -100 is the DAO's "no value" marker. Any other result, including negative
      // velocities, is shown.
      if (durchschnittlicheRadialgeschwindigkeit != -100) {
        textArea.append(i18n.getString("db_m118") + ": " + i18n.toLocalisedDouble(
            durchschnittlicheRadialgeschwindigkeit) + " km/s\n");
      }
    }
  }

  /**
   * The object's value and the member average both carry the literal unit "Fe/H".
   */
  private void addMetallizitaet(IElrovanObjekt psObjekt, JTextArea textArea) {
    if (!psObjekt.isMetallizitaetUnbekannt()) {
      textArea.append(i18n.getString("db_m120") + ": " + i18n.toLocalisedDouble(psObjekt.getMetallizitaet()) + " "
          + "Fe/H" + "\n");
    }

    if (psObjekt.getCategory().equals(ObjektKategorie.STERNHAUFEN) || psObjekt.getCategory().equals(
        ObjektKategorie.GALAXIE_NEBEL)) {
      // Durchschnittliche Metallizitaet bei Haufen/Nebel/Galaxien
      final double durchschnittlicheMetallizitaet = berechnungDurchschnittDAO.berechneDurchschnittMetal(
          psObjekt.getWirdUmkreistVonIDs());

      // Only the exact marker -100 suppresses the average line.
      if (durchschnittlicheMetallizitaet != -100) {
        textArea.append(i18n.getString("db_m121") + ": " + i18n.toLocalisedDouble(
            durchschnittlicheMetallizitaet) + " " + "Fe/H" + "\n");
      }
    }
  }

  /**
   * The object's own B-V appears under a fixed "B-V" label, while the average uses translated
   * label db_m119.
   */
  private void addBV(IElrovanObjekt psObjekt, JTextArea textArea) {
    // Farbindex
    if (!psObjekt.isBVUnbekannt()) {
      textArea.append("B-V" + ": " + i18n.toLocalisedDouble(psObjekt.getBV()
      ) + "\n");
    }

    if (psObjekt.getCategory().equals(ObjektKategorie.STERNHAUFEN) || psObjekt.getCategory().equals(
        ObjektKategorie.GALAXIE_NEBEL)) {
      // Durchschnittliche Farbe bei Haufen/Nebel/Galaxien
      final double durchschnittlicheBV = berechnungDurchschnittDAO.berechneDurchschnittBV(
          psObjekt.getWirdUmkreistVonIDs());

      // Only the exact marker -100 suppresses the average line.
      if (durchschnittlicheBV != -100) {
        textArea.append(i18n.getString("db_m119") + ": " + i18n.toLocalisedDouble(durchschnittlicheBV) + "\n");
      }
    }
  }

  /**
   * Both the object's age and the member average use unit label db_m125.
   */
  private void addObjektalter(IElrovanObjekt psObjekt, JTextArea textArea) {
    if (!psObjekt.isAlterInMrdJahreUnbekannt()) {
      textArea.append(i18n.getString("db_m124") + ": " + i18n.toLocalisedDouble(psObjekt.getAlterInMrdJahre()) + " "
          + i18n.getString("db_m125") + "\n");
    }

    if (psObjekt.getCategory().equals(ObjektKategorie.STERNHAUFEN) || psObjekt.getCategory().equals(
        ObjektKategorie.GALAXIE_NEBEL)) {
      // Durchschnittliches Objektalter bei Haufen/Nebel/Galaxien
      final double durchschnittlichesObjektalter = berechnungDurchschnittDAO.berechneDurchschnittsAlter(
          psObjekt.getWirdUmkreistVonIDs());

      // Unlike the other averages, this one is shown only when it is above 0, so a zero or
      // negative result is hidden.
      if (durchschnittlichesObjektalter > 0) {
        textArea.append(i18n.getString("db_m410") + ": " + i18n.toLocalisedDouble(durchschnittlichesObjektalter)
            + " " + i18n.getString("db_m125") + "\n");
      }
    }
  }

  /**
   * Appends density and surface gravity. Both need a known diameter and a known mass.
   */
  private void berechneDichteUndGravitationsbeschleunigung(IElrovanObjekt psObjekt, JTextArea textArea) {
    if (psObjekt.isDurchmesserUnbekannt() || psObjekt.isMasseUnbekannt()) {
      return;
    }

    final ObjektKategorie objektkategorie = psObjekt.getCategory();

    // Both conversions return 0 for categories other than stars, planets, brown dwarfs, asteroids
    // and moons, which then skip the whole block through the check below.
    final double masseKg = getMasseInKg(objektkategorie, psObjekt.getMasse());
    final double durchmesserMeter = getDurchmesserInMeter(objektkategorie, psObjekt.getDurchmesser());

    if (masseKg > 0 && durchmesserMeter > 0) {
      // Density is computed by DensityCalculator from the object itself, not from the converted
      // values. An empty result leaves out only the density line.
      final Optional<Double> densityInGcmCubic = DensityCalculator.calcDensityInGcmCubic(psObjekt);
      if (densityInGcmCubic.isPresent()) {
        // Rounds to four decimals: 5.51349 becomes 55134.9, is rounded to 55135 and then divided
        // back to 5.5135.
        final double dichte = (Math.round(densityInGcmCubic.get() * 10000)) / 10000.0;
        textArea.append(i18n.getString("db_m106") + ": " + i18n.toLocalisedDouble(dichte) + " g/cm\u00B3\n");
      }
      // Gravitationsbeschleunigung
      final double gravitationsbeschleunigung = this.getGravitationsbeschleunigung(masseKg, durchmesserMeter);
      // For a planet with mass 1 and diameter 1 the inputs are 1.898E27 kg and 1.42984E8 m, which
      // gives about 24.785 m/s². A result that rounds to 0 is not shown.
      if (gravitationsbeschleunigung > 0) {
        textArea.append(i18n.getString("db_m440") + ": " + i18n.toLocalisedDouble(
            gravitationsbeschleunigung) + " m/s\u00B2\n");
      }
    }
  }

  /**
   * Each name is appended without formatting, in list order.
   */
  private void addNamenUndKatalogbezeichnungen(IElrovanObjekt psObjekt, JTextArea textArea) {
    textArea.append("\n" + i18n.getString("db_m129") + ":\n");
    for (final String objektName : psObjekt.getObjektNamen()) {
      textArea.append(objektName + "\n");
    }
    textArea.append("\n");
  }

  /**
   * The object's own note text only acts as a gate. The text that is shown comes from the notes
   * service, looked up by data id.
   */
  private void addNotizen(IElrovanObjekt psObjekt, JTextArea textArea) throws IOException {
    if (psObjekt.getNotiz().isEmpty()) {
      return;
    }

    // An empty or null lookup result writes a debug message naming the object's first name and
    // adds nothing. This needs at least one object name.
    final String notiz = notizenService.getByDatenid(psObjekt.getDatenid());
    if (notiz == null || notiz.isEmpty()) {
      logger.debug("keine Notiz f\u00fcr '" + psObjekt.getObjektNamen().get(0) + "' gefunden");
      return;
    }

    textArea.append("\n\n" + i18n.getString("db_m137") + ":\n");
    // Stored <br> markers become line breaks, and surrounding whitespace is trimmed first.
    textArea.append(notiz.trim().replaceAll("<br>", "\n") + "\n");
  }

  /**
   * Shows distance times (1 + e) and distance times (1 - e) with unit label db_m83. Distance 1.0
   * and eccentricity 0.2 give 1.2 (db_m87) and 0.8 (db_m88).
   */
  private void appendExzentritaet(IElrovanObjekt psObjekt, JTextArea textArea) {
    if (!psObjekt.isExzentritaetUnbekannt()) {
      final double abweichung = psObjekt.getEntfernung() * psObjekt.getExzentritaet();

      textArea.append("\n" + i18n.getString("db_m87") + ": " + i18n.toLocalisedDouble(
          psObjekt.getEntfernung() + abweichung) + " " + i18n.getString("db_m83") + "\n");
      textArea.append(i18n.getString("db_m88") + ": " + i18n.toLocalisedDouble(
          psObjekt.getEntfernung() - abweichung) + " " + i18n.getString("db_m83") + "\n");
    }
  }

  /**
   * Appends the satellite or member section and copies the names into the shared array from the
   * given index onward. The array must have room for all names from that index.
   */
  private void addWirdUmkreistVon(IElrovanObjekt psObjekt, ObjektKategorie objektkategorie,
      Object[] objektNamenArray, int index, JTextArea textArea) {
    // Wird umkreist von ...
    if (!psObjekt.getWirdUmkreistVonNamen().isEmpty()) {
      if (objektkategorie.equals(ObjektKategorie.STERNHAUFEN) || objektkategorie.equals(
          ObjektKategorie.GALAXIE_NEBEL) || objektkategorie.equals(ObjektKategorie.GALAXIENHAUFEN)) {
        // The count shown is the size of the ID list, while the names listed below come from the
        // names list. The headline is chosen by category with db_m414 or db_m415 and uses the
        // first object name.
        textArea.append("\n\n" + i18n.getString("db_m414") + " " + psObjekt.getObjektNamen().get(
            0) + ": " + psObjekt.getWirdUmkreistVonIDs().size());

      } else {
        textArea.append("\n\n" + i18n.getString("db_m415") + " " + psObjekt.getObjektNamen().get(
            0) + ": " + psObjekt.getWirdUmkreistVonIDs().size());
      }

      // The list heading depends on the parameter category. Each category not matched here gets
      // db_m136.
      if (objektkategorie.equals(ObjektKategorie.STERNE)) {
        textArea.append("\n\n" + i18n.getString("db_m131") + ":\n");
      } else if (objektkategorie.equals(ObjektKategorie.PLANETEN)) {
        textArea.append("\n\n" + i18n.getString("db_m132") + ":\n");
      } else if (objektkategorie.equals(ObjektKategorie.BR_ZWERGE)) {
        textArea.append("\n\n" + i18n.getString("db_m133") + ":\n");
      } else if (objektkategorie.equals(ObjektKategorie.GALAXIENHAUFEN)) {
        textArea.append("\n\n" + i18n.getString("db_m134") + ":\n");
      } else if (objektkategorie.equals(ObjektKategorie.STERNHAUFEN)) {
        textArea.append("\n\n" + i18n.getString("db_m135") + ":\n");
      } else {
        textArea.append("\n\n" + i18n.getString("db_m136") + ":\n");
      }

      // die Objektnamen passend zur Breite des Textbereichs anzeigen
      for (final String eintrag : PsObjektService.getWirdUmkreistVonNamen(textArea.getWidth(),
          new ArrayList<>(psObjekt.getWirdUmkreistVonNamen()))) {
        // The entries come from PsObjektService.getWirdUmkreistVonNamen, which gets the text
        // area's current width and a copy of the names list.
        textArea.append(eintrag + "\n");
      }

      // Kopie als Object-Array erstellen
      for (final String objektNamenEntry : psObjekt.getWirdUmkreistVonNamen()) {
        // These writes continue the alternative-name slots in the caller's array. Only this
        // helper's local copy of the index advances.
        objektNamenArray[index] = objektNamenEntry;
        index++;
      }
    }
  }

  /**
   * Needs a parent id and a known diameter; otherwise nothing is appended.
   */
  private void addEarthSimilarityIndex(IElrovanObjekt psObjekt, JTextArea ergebnis) {
    if (psObjekt.getUmkreistDatenId() == null
        || psObjekt.isDurchmesserUnbekannt()) {
      return;
    }
    try {
      Optional<Double> esi = Optional.empty();
      // The parent is read before the name checks, so a failed read also suppresses the fixed
      // value for "Erde".
      final IElrovanObjekt parent = elrovanRepo.read(psObjekt.getUmkreistDatenId());
      // An object named "Erde" always gets 1.0 without any calculation.
      if (psObjekt.getObjektNamen().contains("Erde")) {
        esi = Optional.of(1.0);
      } else if (parent.getObjektNamen().contains("Sonne")) {
        if (!psObjekt.isMasseUnbekannt() && !psObjekt.isTemperaturUnbekannt()) {
          esi = esiSolCalculator.calcESI(psObjekt.getDurchmesser(), psObjekt.getMasse(), psObjekt.getTemperatur());
        }
      } else {
        // All other parents use the exoplanet formula, which gets both the parent and the planet.
        esi = esiExoplanetCalculator.calcESI(parent, psObjekt);
      }

      if (esi.isPresent()) {
        ergebnis.append(i18n.getString("db_m494") + ": " + i18n.toLocalisedDouble(esi.get()) + "\n");
      }
    } catch (SQLException | IllegalArgumentException e) {
      // Read or argument errors are logged with the parent and the first planet name, and the ESI
      // line is simply left out.
      logger.error("fail to read parent object '" + psObjekt.getUmkreistObjekt() + "' for planet " + psObjekt.getObjektNamen().get(0), e);
    }
  }

  private void addEscapeVelocity(IElrovanObjekt psObjekt, JTextArea textArea) {
    // Mass and diameter are passed without checking the unknown flags. Whether a line appears
    // depends only on the Optional returned by the calculator.
    final Optional<Double> vE = escapeVelocityCalculator.calculateSecondCosmicVelocity(psObjekt.getMasse(), psObjekt.getDurchmesser());
    if (vE.isPresent()) {
      textArea.append(i18n.getString("db_m497", vE.get()) + "\n");
    }
  }

  private void addHabitableZoneInfo(IElrovanObjekt psObjekt, JTextArea ergebnis) {
    // calculate habitable zone for star
    if (psObjekt.getUmkreistDatenId() == null
        || (psObjekt.isEntfernungUnbekannt() && psObjekt.isUmlaufszeitUnbekannt())) {
      return;
    }
    // Inner and outer borders are looked up for the parent's data id. No stored borders means no
    // line.
    final Optional<Pair<Double, Double>> hzBorders = hzRepo.getInnerAndOuterHZ(psObjekt.getUmkreistDatenId());
    if (hzBorders.isPresent()) {
      try {
        // Both distance and period are passed, since only one of them has to be known to pass the
        // guard above. The message key depends on the result, and the same border values are
        // inserted into either message.
        if (hzCalculator.isPlanetInHz(hzBorders.get().getLeft(), hzBorders.get().getRight(), psObjekt.getEntfernung(),
            psObjekt.getUmlaufszeit())) {
          ergebnis.append(i18n.getString("db_m495", i18n.toLocalisedDouble(hzBorders.get().getLeft()),
                  i18n.toLocalisedDouble(hzBorders.get().getRight())) + "\n");
        } else {
          ergebnis.append(i18n.getString("db_m496", i18n.toLocalisedDouble(hzBorders.get().getLeft()),
                  i18n.toLocalisedDouble(hzBorders.get().getRight())) + "\n");
        }
      } catch (IllegalArgumentException e) {
        // An argument error from the calculator is logged as a warning with the parent name and
        // leaves out the line.
        logger.warn("problem with HZ of star '" + psObjekt.getUmkreistObjekt() + "'", e);
      }
    }
  }

  /**
   * Rechnet den Durchmesser in einer bekannten Einheit in Meter um.
   */
  protected double getDurchmesserInMeter(final ObjektKategorie objektkategorie, final double durchmesser) {
    // Stars: for example 1.0 gives 1.0 * 696392 * 2 * 1000 = 1,392,784,000 m.
    if (objektkategorie.equals(ObjektKategorie.STERNE)) {
      return durchmesser * 696392.0 * 2.0 * 1000.0;
    } else if (objektkategorie.equals(ObjektKategorie.PLANETEN)
        || objektkategorie.equals(ObjektKategorie.BR_ZWERGE)) {
      // Planets and brown dwarfs share one factor: 1.0 gives 142,984,000 m.
      return durchmesser * 142984.0 * 1000.0;
    } else if (objektkategorie.equals(ObjektKategorie.ASTEROIDEN)
        || objektkategorie.equals(ObjektKategorie.MONDE)) {
      // Asteroid and moon values are multiplied by 1000 only.
      return durchmesser * 1000.0;
    }

    // 0 for every other category makes the density block skip those objects.
    return 0.0;
  }

  /**
   * Rechnet die Masse in einer bekannten Einheit in kg um.
   */
  protected double getMasseInKg(final ObjektKategorie objektkategorie, final double masse) {
    // Stars: for example 2.0 gives 3.982E30 kg.
    if (objektkategorie.equals(ObjektKategorie.STERNE)) {
      return masse * 1.991E30;

    } else if (objektkategorie.equals(ObjektKategorie.PLANETEN)
        || objektkategorie.equals(ObjektKategorie.BR_ZWERGE)) {
      return masse * 1.898E27;

    } else if (objektkategorie.equals(ObjektKategorie.ASTEROIDEN)
        || objektkategorie.equals(ObjektKategorie.MONDE)) {
      // Asteroid and moon masses are returned unchanged.
      return masse;
    }

    // 0 for other categories, matching the diameter conversion.
    return 0.0;
  }

  /**
   * Berechnet die Gravitationsbeschleunigung aus der Masse und dem Durchmesser.
   */
  protected double getGravitationsbeschleunigung(final double masseKg, final double durchmesserMeter) {
    // Formel: a=G*M(kg)/r(m)^2, auf drei Nachkommastellen gerundet
    return Math.rint(masseKg * 6.6742e-11 / java.lang.Math.pow(durchmesserMeter / 2.0, 2.0) * 1000.0) / 1000.0;
  }

  /**
   * Gaia parameters:
   */
  private void addGaiaData(IElrovanObjekt psObjekt, JTextArea textArea) {
    // single star? ss properties
    if (ObjektKategorie.STERNE.equals(psObjekt.getCategory())) {
      // Only stars get these lines, and each of the four values is shown only when it is known.
      // Each value is inserted into its message as a format argument.
      if (!psObjekt.isGaiaNonSingleUnbekannt()) {
        textArea.append(i18n.getString("db_m501", psObjekt.getGaiaNonSingle().toReadableString()) + "\n");
      }
      if (!psObjekt.isGaiaRuweUnbekannt()) {
        textArea.append(i18n.getString("db_m502", psObjekt.getGaiaRuwe()) + "\n");
      }
      if (!psObjekt.isGaiaAstroExNoiseSigUnbekannt()) {
        textArea.append(i18n.getString("db_m503", psObjekt.getGaiaAstroExNoiseSig()) + "\n");
      }
      if (!psObjekt.isGaiaRvErrorUnbekannt()) {
        textArea.append(i18n.getString("db_m504", psObjekt.getGaiaRvError()) + "\n");
      }
    }
  }

}
