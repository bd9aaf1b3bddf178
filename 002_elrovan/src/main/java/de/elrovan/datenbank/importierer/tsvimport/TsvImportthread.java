/*
 * Runs a TSV import on its own thread. run drives importiere, which first reads the column schema
 * from a fixed file into the fields trenner, ignorieren, kategorie, autor and spalten, then reads
 * the data file and hands each row to verarbeiteZeile. That method gathers the row's names, finds
 * an existing object through the name repository or starts a new one, and applies one command per
 * typed column built by erzeugeKommando. It then stores the result through the object repository
 * according to the dialog's checkboxes. The dialog receives progress, messages and button and
 * cursor state throughout, and the schema must be read before any row is processed.
 */
package de.elrovan.datenbank.importierer.tsvimport;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.importierer.api.IImportDialog;
import de.elrovan.datenbank.importierer.api.TSVSpaltenTyp;
import de.elrovan.datenbank.importierer.helfer.KorrigiereSpektraltyp;
import de.elrovan.datenbank.importierer.tsvimport.api.ITsvCommand;
import de.elrovan.datenbank.importierer.tsvimport.api.ImportOption;
import de.elrovan.datenbank.importierer.tsvimport.api.ImportOptionHelper;
import de.elrovan.datenbank.importierer.tsvimport.commands.entfernungen.EntfernungPcCommand;
import de.elrovan.datenbank.importierer.tsvimport.commands.entfernungen.ParallaxeBogensekundenCommand;
import de.elrovan.datenbank.importierer.tsvimport.commands.entfernungen.ParallaxeCommand;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.KategorieCommand;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BedeckungsveraenderlicherKandidatMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BedeckungsveraenderlicherMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BraunerZwergMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.DoppelOderMehrfachsternMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.NeutronensternMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.NovaMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.PulsarMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.SimbadObjektTypMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.SternUnmapbarMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.VeraenderlicherHalbregelmaessigMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.VeraenderlicherKurzperiodischMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.VeraenderlicherLangperiodischMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.VeraenderlicherUnbekannterTypMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.VeraenderlicherUnregelmaessigMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.WeisserZwergMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.WolfRayetSternMapper;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Liest eine TSV/CSV-Datei (z.B. aus VizieR oder SIMBAD) nach dem im TSV-Schema-Dialog
 * gespeicherten Schema (temp/csv_schema.txt) ein: je Spalte ein Kommando, das den Zellwert in das
 * Objekt uebertraegt. Objekte werden ueber ihre Namen (Katalognummer oder Objektname) gefunden
 * oder neu angelegt.
 */
public final class TsvImportthread extends Thread {

  /**
   * Path relative to the working directory; each line has the form key=:=value and is parsed by
   * leseSchema.
   */
  private static final File SCHEMA = new File("temp" + File.separator + "csv_schema.txt");

  /** SIMBAD-Objekttypen; der erste zustaendige Mapper gewinnt */
  private static final List<SimbadObjektTypMapper> SIMBAD_MAPPER = List.of(new BedeckungsveraenderlicherMapper(),
      new BedeckungsveraenderlicherKandidatMapper(), new BraunerZwergMapper(), new WeisserZwergMapper(), new NeutronensternMapper(),
      new PulsarMapper(), new NovaMapper(), new WolfRayetSternMapper(), new DoppelOderMehrfachsternMapper(),
      new VeraenderlicherKurzperiodischMapper(), new VeraenderlicherLangperiodischMapper(), new VeraenderlicherHalbregelmaessigMapper(),
      new VeraenderlicherUnregelmaessigMapper(), new VeraenderlicherUnbekannterTypMapper(), new SternUnmapbarMapper());

  private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
  private final File datei;
  private final IImportDialog dialog;
  private final InjectionDto injectionDto;
  private final IElrovanObjektRepository elrovanObjektRepository;
  private final IObjektnamenRepository objektnamenRepository;

  /**
   * Defaults, replaced by whatever leseSchema finds; spalten stays empty until an "anzahl" line
   * sizes it, so rows are ignored without a schema.
   */
  private String trenner = "\t";
  private String ignorieren = "#";
  private String kategorie;
  private String autor;
  private String[] spalten = new String[0];

  /**
   * Both repositories are taken from injectionDto once; the DAO and the Katalogerkenner are
   * fetched from it later, per row.
   */
  public TsvImportthread(final File datei, final IImportDialog dialog, final InjectionDto injectionDto) {
    this.datei = datei;
    this.dialog = dialog;
    this.injectionDto = injectionDto;
    this.elrovanObjektRepository = injectionDto.getElrovanObjektRepository();
    this.objektnamenRepository = injectionDto.getObjektnamenRepository();
  }

  @Override
  public void run() {
    // The start button and wait cursor are switched for the whole import and restored after the
    // catch, so a failed import also re-enables the button.
    dialog.setStartButtonEnabled(false);
    dialog.setCursurWait(true);
    try {
      // The output reads "saved count / file name", e.g. "12 / stars.tsv"; status 100 is set only
      // when importiere returns normally.
      dialog.appendOutput(importiere() + " / " + datei.getName());
      dialog.setStatus(100);
    } catch (final IOException | RuntimeException e) {
      logger.error(e);
      dialog.appendOutput(e.toString());
    }
    dialog.setCursurWait(false);
    dialog.setStartButtonEnabled(true);
  }

  /**
   * @return Anzahl der gespeicherten Objekte
   * @throws IOException wenn Schema oder Datei nicht gelesen werden koennen
   */
  public int importiere() throws IOException {
    leseSchema();
    // The "ergänzen" checkbox selects NUR_UNBEKANNTE_ERGAENZEN, anything else UEBERSCHREIBEN; the
    // option is handed to every command built for the rows.
    final ImportOption option = dialog.objekteErgaenzen() ? ImportOption.NUR_UNBEKANNTE_ERGAENZEN : ImportOption.UEBERSCHREIBEN;
    // The whole file is read as UTF-8 up front; the line count is needed for the progress
    // percentage.
    final List<String> zeilen = Files.readAllLines(datei.toPath(), StandardCharsets.UTF_8);
    int gespeichert = 0;
    int nummer = 0;
    for (final String zeile : zeilen) {
      nummer++;
      // Interruption is checked before each line; the loop stops and the count of objects saved so
      // far is returned.
      if (isInterrupted()) {
        break;
      }
      // Blank lines and lines starting with the comment prefix ("#" by default) are skipped
      // without a progress update.
      if (zeile.isBlank() || (Check.isFilled(ignorieren) && zeile.startsWith(ignorieren))) {
        continue;
      }
      try {
        // Pattern.quote makes the separator literal, so "." or "+" are not read as regex; limit -1
        // keeps trailing empty cells, so "a\t\t" gives three cells and columns stay aligned.
        if (verarbeiteZeile(zeile.split(Pattern.quote(trenner), -1), option)) {
          gespeichert++;
        }
      } catch (final SQLException | IOException | RuntimeException e) {
        logger.warn("Zeile " + nummer + " fehlerhaft: " + zeile, e);
        dialog.appendOutput("Zeile " + nummer + ": " + e.getMessage());
      }
      dialog.setStatus(nummer * 100 / zeilen.size());
    }
    return gespeichert;
  }

  /**
   * Each line is split at the first "=:=" only, so values may contain it; lines without it are
   * ignored. "version" is read but unused, and "anzahl" allocates a new column array, discarding
   * columns read before it. Any other key must be a one-based column number, so "3=:=PARALLAXE"
   * goes to spalten[2]; a non-numeric key or a number beyond "anzahl" throws a RuntimeException
   * that run reports. The separator may be written as "<TAB>" or a literal backslash-t, and the
   * "|" check runs only after the whole file is read.
   */
  private void leseSchema() throws IOException {
    for (final String zeile : Files.readAllLines(SCHEMA.toPath(), StandardCharsets.UTF_8)) {
      final String[] werte = zeile.split("=:=", 2);
      if (werte.length < 2) {
        continue;
      }
      switch (werte[0]) {
      case "version":
        break;
      case "anzahl":
        spalten = new String[Integer.parseInt(werte[1].trim())];
        break;
      case "trenner":
        trenner = "<TAB>".equals(werte[1]) || "\\t".equals(werte[1]) ? "\t" : werte[1];
        break;
      case "ignorieren":
        ignorieren = werte[1];
        break;
      case "kategorie":
        kategorie = werte[1];
        break;
      case "autor":
        autor = werte[1];
        break;
      default:
        spalten[Integer.parseInt(werte[0].trim()) - 1] = werte[1];
        break;
      }
    }
    if ("|".equals(trenner)) {
      throw new IllegalArgumentException("separator '|' is not supported");
    }
  }

  /**
   * Runs in four steps: collect the row's names, find or create the object, apply the column
   * commands, then store according to the dialog. Returns true only when create or update was
   * called.
   */
  private boolean verarbeiteZeile(final String[] zellen, final ImportOption option) throws SQLException, IOException {
    final Set<String> namen = new HashSet<>();
    // Both bounds are checked, so a short row leaves trailing columns unused and extra cells are
    // ignored.
    for (int i = 0; i < spalten.length && i < zellen.length; i++) {
      final String typ = spalten[i];
      final String wert = zellen[i].trim();
      if (typ == null || wert.isEmpty()) {
        continue;
      }
      // The text after the KATALOG_NR marker in the column type is the catalog prefix: a suffix
      // "HD" with cell "39091" yields the name "HD 39091".
      if (typ.startsWith(TSVSpaltenTyp.KATALOG_NR.toString())) {
        namen.add(typ.substring(TSVSpaltenTyp.KATALOG_NR.toString().length()) + " " + wert);
      } else if (typ.equals(TSVSpaltenTyp.OBJEKTNAME.toString())) {
        namen.add(wert);
      }
    }
    // A row without any name is never stored.
    if (namen.isEmpty()) {
      return false;
    }
    // The first name the repository knows decides the object; the HashSet has no defined order, so
    // with names of different objects the pick depends on iteration.
    Integer datenid = null;
    for (final String name : namen) {
      datenid = objektnamenRepository.readDatenid(name);
      if (datenid != null) {
        break;
      }
    }
    // A fresh ElrovanObjektPruefer is built per row; for an existing object its data is copied in
    // and its stored names are merged with the row's names.
    final ElrovanObjektPruefer objekt = new ElrovanObjektPruefer(injectionDto.getDao());
    if (datenid != null) {
      final IElrovanObjekt vorhanden = elrovanObjektRepository.read(datenid);
      objekt.setDatenVonDto(vorhanden);
      final Set<String> alleNamen = new HashSet<>(vorhanden.getObjektNamen());
      alleNamen.addAll(namen);
      objekt.setObjektNamen(alleNamen);
    } else {
      objekt.setObjektNamen(namen);
      // The schema category is compared by category name; if none matches, or none is given, the
      // category defaults to STERNE and the author to "TSV".
      if (Check.isFilled(kategorie)) {
        for (final ObjektKategorie k : ObjektKategorie.values()) {
          if (k.getKategorienName().equals(kategorie)) {
            objekt.setCategory(k);
          }
        }
      }
      if (objekt.getCategory() == null) {
        objekt.setCategory(ObjektKategorie.STERNE);
      }
      objekt.setAutor(Check.isFilled(autor) ? autor : "TSV");
    }
    // Commands run in column order and after the defaults above, so a KATEGORIE or SIMBAD type
    // column can still replace the default category. Name columns and unknown types get no
    // command, and empty cells are skipped.
    for (int i = 0; i < spalten.length && i < zellen.length; i++) {
      final ITsvCommand kommando = erzeugeKommando(spalten[i], option);
      if (kommando != null && Check.isFilled(zellen[i].trim())) {
        kommando.execute(objekt, zellen[i].trim());
      }
    }
    // In test mode the row is fully processed but neither create nor update is called, so it
    // counts as not saved.
    if (dialog.test()) {
      return false;
    }
    if (datenid != null) {
      // Existing objects are updated if any of update, replace or complement is chosen; otherwise
      // the row is dropped.
      if (dialog.objekteUpdaten() || dialog.objekteErsetzen() || dialog.objekteErgaenzen()) {
        elrovanObjektRepository.update(objekt, true, injectionDto.getKatalogerkenner());
        return true;
      }
      return false;
    }
    if (dialog.objekteHinzufuegen()) {
      // New objects are created only when adding is enabled, with "Stern" as the type if no
      // command set one.
      if (objekt.getObjekttyp() == null) {
        objekt.setObjekttyp("Stern");
      }
      elrovanObjektRepository.create(objekt, true, injectionDto.getKatalogerkenner());
      return true;
    }
    return false;
  }

  /**
   * Die Kommandos der Spaltentypen; die Kommandos der Pakete commands.* haben geschuetzte
   * Konstruktoren und werden als anonyme Unterklassen erzeugt.
   */
  private ITsvCommand erzeugeKommando(final String typ, final ImportOption option) {
    if (typ == null) {
      return null;
    }
    TSVSpaltenTyp spaltenTyp = null;
    for (final TSVSpaltenTyp t : TSVSpaltenTyp.values()) {
      if (t.toString().equals(typ)) {
        spaltenTyp = t;
      }
    }
    if (spaltenTyp == null) {
      return null;
    }
    switch (spaltenTyp) {
    case PARALLAXE:
      return new ParallaxeCommand(option) { };
    case PARALLAXE_BOGENSEKUNDEN:
      return new ParallaxeBogensekundenCommand(option) { };
    case ENTFERNUNG_PC:
      return new EntfernungPcCommand(option) { };
    case KATEGORIE:
      return new KategorieCommand(option) { };
    case RA:
      return (objekt, wert) -> ImportOptionHelper.useNewData(option, objekt.isRaUnbekannt(), true) && objekt.setRA(sexagesimal(wert));
    case DEKLINATION:
      return (objekt, wert) -> ImportOptionHelper.useNewData(option, objekt.isDeclUnbekannt(), true) && objekt.setDECL(sexagesimal(wert));
    case SCHEINBARE_HELLIGKEIT:
      return (objekt, wert) -> ImportOptionHelper.useNewData(option, objekt.isScheinbareHelligkeitUnbekannt(), true)
          && objekt.setScheinbareHelligkeit(Double.parseDouble(wert));
    case SPEKTRALTYP:
      return (objekt, wert) -> {
        if (ImportOptionHelper.useNewData(option, objekt.isSpektralklasseUnbekannt(), true)) {
          // A new KorrigiereSpektraltyp is created for every spectral-type cell, and this branch
          // reports a change whenever the option allows one.
          new KorrigiereSpektraltyp(dialog, injectionDto.getDao()).speichereSptypCSVBeliebig(objekt, wert, true);
          return true;
        }
        return false;
      };
    case SIMBAD_OBJEKTTYP:
      return (objekt, wert) -> {
        // The first mapper whose istZustaendig accepts the string maps it; an unrecognized type
        // leaves the object unchanged and returns false.
        for (final SimbadObjektTypMapper mapper : SIMBAD_MAPPER) {
          if (mapper.istZustaendig(wert)) {
            mapper.mapTo(objekt, wert);
            return true;
          }
        }
        return false;
      };
    default:
      return null;
    }
  }

  /**
   * "12:30:36", "12 30 36" oder "-05 30 00" in Dezimalwerte; eine einzelne Zahl bleibt, wie sie ist.
   */
  static double sexagesimal(final String wert) {
    final String[] teile = wert.trim().split("[:\\s]+");
    if (teile.length == 1) {
      return Double.parseDouble(teile[0]);
    }
    // The sign is read from the text, not the number, so "-00 30 00" gives -0.5 although -0 parses
    // to zero; "-05 30 00" gives -5.5.
    final boolean negativ = teile[0].startsWith("-");
    double ergebnis = Math.abs(Double.parseDouble(teile[0]));
    ergebnis += Double.parseDouble(teile[1]) / 60.0;
    if (teile.length > 2) {
      ergebnis += Double.parseDouble(teile[2]) / 3600.0;
    }
    return negativ ? -ergebnis : ergebnis;
  }
}
