/*
 * Base for imports that run as a Thread and can save their progress so that an interrupted import
 * of a file can resume. Subclasses move the counters forward. speichereZwischenstand writes the
 * file path, total line count, current line and elapsed time as prefixed lines to the fixed
 * relative file temp/resumepoint.dat, and ladeZwischenstand reads them back. Loading rejects a
 * saved state whose path or total differs from the current datei and gesamteZeilenanzahl, so both
 * must be set before the call. All instances share one resume file, and each save replaces its
 * earlier content.
 */
package de.elrovan.datenbank.importierer.threads;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * basis klasse fuer Importierer, die als Thread laufen und ihren Zwischenstand speichern koennen.
 * 
 */
public abstract class AbstractBasisImport extends Thread {

  /**
   * Logger
   */
  protected final ILogging logger;

  /**
   * Gesamtzahl der Zeilen der Datei.
   */
  private int gesamteZeilenanzahl;

  /**
   * Anzahl der bereits bearbeiteten Zeilen.
   */
  private int aktuelleZeile;

  /**
   * Bisher fuer den Import gebrauchte Zeit.
   */
  private long bisherGebrauchteZeit = 0;
  
  /**
   * Datei die ausgelesen wird.
   */
  private File datei;

  /**
   * File in dem der Zwischenstand gespeichert wird.
   */
  private final File zwischenstandDatei = new File("temp" + File.separator + "resumepoint.dat");

  /**
   * Line prefixes of the resume file. A saved file looks like file:=/data/a.tsv, ges:=1200,
   * akt:=300, zeit:=45000, with one entry per line.
   */
  private static final String KEY_DATEI = "file:=";
  private static final String KEY_GESAMT = "ges:=";
  private static final String KEY_AKTUELL = "akt:=";
  private static final String KEY_VERGANGENEZEIT = "zeit:=";


  public AbstractBasisImport() {
    // The logger is named after the runtime subclass, so log entries show the concrete importer.
    logger = LoggingFactory.getLoggerForClass(this.getClass());
  }

  @Override
  public void run() {
    // The base run only logs a message and does no import work itself.
    logger.info("run called");
  }


  public final boolean ladeZwischenstand() {
    // Without a resume file nothing changes and the method returns false.
    if (zwischenstandDatei.exists()) {
      try {
        final List<String> zeilen = Files.readAllLines(zwischenstandDatei.toPath(), StandardCharsets.UTF_8);
        for (final String zeile : zeilen) {
          if (zeile.startsWith(KEY_DATEI)) {
            final File tmp = new File(zeile.substring(KEY_DATEI.length(), zeile.length()));
            // Paths are compared as absolute paths, so datei must be set first. A null datei
            // throws inside the try and ends in the catch below.
            if (tmp.getAbsolutePath().equals(datei.getAbsolutePath())) {
              continue;
            } else {
              return false;
            }
          } else if (zeile.startsWith(KEY_GESAMT)) {
            // The saved total is accepted only if it equals the current count. For example,
            // ges:=1200 passes only when the total is already 1200, so the parse below writes the
            // same number back. Any other total rejects the resume.
            if (zeile.equals(KEY_GESAMT + gesamteZeilenanzahl)) {
              gesamteZeilenanzahl = Integer.parseInt(zeile.substring(KEY_GESAMT.length(), zeile.length()));
              continue;
            } else {
              return false;
            }
          } else if (zeile.startsWith(KEY_AKTUELL)) {
            // Current line and elapsed time are taken as stored. Lines with an unknown prefix are
            // skipped, and a missing key leaves its field unchanged while the method still returns
            // true.
            aktuelleZeile = Integer.parseInt(zeile.substring(KEY_AKTUELL.length(), zeile.length()));
          } else if (zeile.startsWith(KEY_VERGANGENEZEIT)) {
            bisherGebrauchteZeit = Long.parseLong(zeile.substring(KEY_VERGANGENEZEIT.length(), zeile.length()));
          }
        }
        return true;
      } catch (final Exception e) {
        // Any failure, such as an unreadable file, a non-numeric value or a null datei, resets
        // both counters to 0. bisherGebrauchteZeit keeps its value.
        logger.error(e);
        aktuelleZeile = 0;
        gesamteZeilenanzahl = 0;
        return false;
      }
    }
    return false;
  }

  public final boolean speichereZwischenstand() {
    final StringBuilder output = new StringBuilder(256);
    final String lineSeparator = System.lineSeparator();
    // The path line is written first, so on loading a mismatched file is rejected before any
    // counter is overwritten. datei must not be null, because only IOException is caught below.
    output.append(KEY_DATEI).append(datei.getAbsolutePath()).append(lineSeparator);
    output.append(KEY_GESAMT).append(gesamteZeilenanzahl).append(lineSeparator);
    output.append(KEY_AKTUELL).append(aktuelleZeile).append(lineSeparator);
    output.append(KEY_VERGANGENEZEIT).append(bisherGebrauchteZeit).append(lineSeparator);
    try {
      // The call creates or truncates the file. If the temp directory is missing the write fails,
      // and false is returned after logging.
      Files.writeString(zwischenstandDatei.toPath(), output.toString(), StandardCharsets.UTF_8);
      return true;
    } catch (final IOException e) {
      logger.error("Fehler beim Speichern des Zwischenstands in: " + zwischenstandDatei, e);
      return false;
    }
  }

  /**
   * inkrementiert die aktuelle Zeile.
   */
  public final synchronized void incrementAktuelleZeile() {
    // The method is synchronized on this instance, so concurrent calls to it do not lose
    // increments.
    ++aktuelleZeile;
  }

  /**
   * inkrementiert die gesamt zeile.
   */
  public final void incrementGesamteZeile() {
    gesamteZeilenanzahl++;
  }

  public final int getAktuelleZeile() {
    return aktuelleZeile;
  }

  public final int getGesamteZeilenanzahl() {
    return gesamteZeilenanzahl;
  }

  /**
   * @return gibt die Datei zurueck, die geladen werden soll.
   */
  public final File getDatei() {
    return datei;
  }

  /**
   * @param datei setzt die Datei, die geladen werden soll.
   */
  public final void setDatei(final File datei) {
    this.datei = datei;
  }

  public final void setGesamteZeilenanzahl(final int gesamteZeilenanzahl) {
    this.gesamteZeilenanzahl = gesamteZeilenanzahl;
  }

  public final long getBisherGebrauchteZeit() {
    return bisherGebrauchteZeit;
  }

  public final void setBisherGebrauchteZeit(final long bisherGebrauchteZeit) {
    this.bisherGebrauchteZeit = bisherGebrauchteZeit;
  }

  public final void setAktuelleZeile(final int aktuelleZeile) {
    this.aktuelleZeile = aktuelleZeile;
  }
}
