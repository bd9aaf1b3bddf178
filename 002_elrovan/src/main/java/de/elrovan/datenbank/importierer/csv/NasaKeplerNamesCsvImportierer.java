/*
 * Imports the NASA Kepler name table by turning the CSV into one DTO per row and then storing a
 * star and its planet for each row. Names are corrected and deduplicated, and the repository's
 * count of known names decides how each object is stored. The planet is created only after its
 * star was stored, because it takes the star's orbit IDs and data ID. Failed names collect in the
 * inherited nichtEingefuegteObjekte list, and progress is reported after every row. When the
 * dialog redirects into XML, the objects collected for the XML file are handed to the export
 * dialog at the end.
 */
package de.elrovan.datenbank.importierer.csv;

import com.querydsl.core.QueryException;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.api.ImportController;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.nasa.NasaKeplerNamesCsvZuDtoKonverter;
import de.elrovan.datenbank.importierer.merge.PsObjectMergeException;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Imports the NASA Kepler name table. Empty overrides leave RA, declination, spectral type and
 * discoverers unset from this file.
 */
public final class NasaKeplerNamesCsvImportierer extends AbstractCsvImportierer {
   /**
    * Takes the XML file and the dialog from the controller and passes everything else straight to
    * the superclass constructor, which may throw IOException.
    */
   public NasaKeplerNamesCsvImportierer(final File csvDatei, final ImportController importController, final ParameterDto parameterDto,
                                    final InjectionDto dto, final Katalogerkenner katalogerkenner, KonfigurationDTO konfigurationDTO)
           throws IOException {
      super(csvDatei, importController.getXMLDatei(), importController.getDialog(), parameterDto, dto, katalogerkenner, konfigurationDTO);
   }

   @Override
   public boolean importiereCsvDatei() throws IOException {
      // All rows are read into memory before any is stored, so the total row count is known before
      // progress reporting starts.
      final List<CsvDto> nasaKeplerKatalog = new NasaKeplerNamesCsvZuDtoKonverter().leseDtos(csvDatei);

      // gesamteObjektanzahl holds the row count, and verarbeiteteObjektanzahl is reset and then
      // raised before each progress update.
      gesamteObjektanzahl = nasaKeplerKatalog.size();
      verarbeiteteObjektanzahl = 0;

      // One start time serves the whole loop and is passed to every progress update as the start
      // of this phase.
      final long zeitpunktPhase = System.currentTimeMillis();

      for (CsvDto csvDto : nasaKeplerKatalog) {
         // An interrupt is checked only between rows, so a row already started is finished and
         // rows stored before it stay stored.
         if (isInterrupted()) {
            break;
         }
         // verarbeiteDto catches the exceptions it lists itself, so a bad row is recorded and the
         // loop goes on with the next one.
         verarbeiteDto(csvDto);
         verarbeiteteObjektanzahl++;

         aktualisiereFortschrittsbalken(zeitpunktPhase);
      }

      // The inherited list is copied element by element into an array for the export dialog. When
      // it is empty, two localized messages are written to the dialog instead.
      if (importDialog.umleitungInXML()) {
         if (!psobjekteFuerXMLDatei.isEmpty()) {
            final IElrovanObjekt[] daten = new IElrovanObjekt[psobjekteFuerXMLDatei.size()];
            for (int i = 0; i < psobjekteFuerXMLDatei.size(); i++) {
               daten[i] = psobjekteFuerXMLDatei.get(i);
            }
            this.oeffneExportDialog(daten);
         } else {

            importDialog.appendOutput(i18n.getString("db_f44"));
            importDialog.appendOutput(i18n.getString("db_f45"));
         }
      }
      // Returns true in every case, also after an interrupt or when rows failed.
      return true;
   }

   /**
    * Handles one row in this order: correct the names, count the known star names, build and store
    * the star, then build and store the planet. Every failure ends in nichtEingefuegteObjekte.
    */
   private void verarbeiteDto(CsvDto csvDto) {
      try {
         // Sets drop duplicate names after correction. The list order then follows HashSet
         // iteration, so which name comes first is not defined.
         final Set<String> stars = new HashSet<>();
         for (String weitereSternnamen : csvDto.getWeitereSternnamen()) {
            stars.add(fixNames.korrigiereNamen(weitereSternnamen));
         }
         stars.add(fixNames.korrigiereNamen(csvDto.getSternName()));

         final Set<String> planets = new HashSet<>();
         for (String weiterePlanetennamen : csvDto.getWeiterePlanetennamen()) {
            planets.add(fixNames.korrigiereNamen(weiterePlanetennamen));
         }
         planets.add(fixNames.korrigiereNamen(csvDto.getPlanetName()));

         // The sets are copied into lists because countNamen takes a list and because a star name
         // may be replaced below.
         final List<String> sternnamen = new ArrayList<>(stars);
         final List<String> planetennamen = new ArrayList<>(planets);

         // When none of the star names is known, one multi-star variant is tried and the names are
         // counted again.
         int anzahlDoubletten = objektnamenRepository.countNamen(sternnamen);
         // A count of zero or less means that no star name is in the repository yet, and only then
         // is the multi-star variant tried.
         if (anzahlDoubletten <= 0) {
            for (String sternname : sternnamen) {
               final String korrigierterSternname = fixNames.korrigiereNamenMehrfachstern(sternname);
               // Only a name that korrigiereNamenMehrfachstern actually changes is swapped. The
               // replacement goes to the end of the list, and the count is taken again for the new
               // list.
               if (!korrigierterSternname.equals(sternname)) {
                  sternnamen.remove(sternname);
                  sternnamen.add(korrigierterSternname);
                  anzahlDoubletten = objektnamenRepository.countNamen(sternnamen);
                  // Leaving the loop right after removing from the list prevents a
                  // ConcurrentModificationException on the next iteration.
                  break; // nur eine Umsetzung versuchen
               }
            }
         }

         // There is no star cache here, so every row creates a star object again. The duplicate
         // count decides how it is stored.
         final ElrovanObjektPruefer sternPruefer = erzeugeElrovanObjektFuerStern(anzahlDoubletten, sternnamen, "NASA");
         // Fills the star from the DTO. With the empty overrides below, RA, declination, spectral
         // type and discoverers are left untouched.
         setzteDatenFuerStern(csvDto, sternPruefer);
         final boolean speichernErfolgreich = speichereObjekt(sternPruefer, anzahlDoubletten);

         // The planet is built only for a stored star, because it needs the star's orbit IDs, data
         // ID and names.
         if (speichernErfolgreich) {
            final ElrovanObjektPruefer planetPruefer = erzeugeElrovanObjektPlanet(planetennamen, "NASA",
                    sternPruefer.getWirdUmkreistVonIDs(), sternPruefer.getDatenid(), csvDto);
            setzteDatenFuerPlanet(csvDto, planetPruefer, sternPruefer.getObjektNamen(), planetPruefer.getObjektNamen());
            // The planet's duplicate count uses the names on the planet object after
            // setzteDatenFuerPlanet, not the raw planet name list.
            final int anzahlDoublettenPlanet = objektnamenRepository.countNamen(planetPruefer.getObjektNamen());

            // If only the planet fails, just its name is recorded.
            if (!speichereObjekt(planetPruefer, anzahlDoublettenPlanet)) {
               nichtEingefuegteObjekte.add(csvDto.getPlanetName());
            }
         } else {
            // If the star was not stored, its planet was never tried, so both names are recorded.
            nichtEingefuegteObjekte.add(csvDto.getSternName());
            nichtEingefuegteObjekte.add(csvDto.getPlanetName());
         }
      } catch (InvalidCatalogException e) { // NOSONAR
         handleInvalidCatalogException(e, csvDto);
      } catch (PsObjectMergeException e) { // NOSONAR
         handleMergeException(e, csvDto);
      } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) { // NOSONAR
         logger.error(e);
         importDialog.appendOutput("Objekte fehlerhaft: " + csvDto.getSternName() + "/" + csvDto.getPlanetName());
         nichtEingefuegteObjekte.add(csvDto.getSternName());
         nichtEingefuegteObjekte.add(csvDto.getPlanetName());
      } catch (IOException | SQLException | QueryException e) { // NOSONAR
         logger.error(e);
         importDialog.appendOutput("Objekte fehlerhaft: " + csvDto.getSternName() + "/" + csvDto.getPlanetName());
         nichtEingefuegteObjekte.add(csvDto.getSternName());
         nichtEingefuegteObjekte.add(csvDto.getPlanetName());
      }
   }

   /**
    * Empty override, so no RA is taken from this file.
    */
   @Override
   void setzteSternRa(CsvDto csvDto, ElrovanObjektPruefer pruefer) throws SQLException {
   }

   @Override
   void setzteSternDecl(CsvDto csvDto, ElrovanObjektPruefer pruefer) throws SQLException {
   }

   @Override
   void setzteSternSptyp(CsvDto csvDto, ElrovanObjektPruefer pruefer) throws SQLException {
   }

   /**
    * Empty override, so no discoverers are set from this file.
    */
   @Override
   void setzeEntdecker(CsvDto csvDto, ElrovanObjektPruefer pruefer, List<String> sternnamen) throws SQLException {
   }
}
