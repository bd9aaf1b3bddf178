/*
 * Downloads the ExoFOP TOI and CTOI lists as CSV text and writes them under fixed file names into
 * a target directory, which is created when needed. A non-200 answer or an interrupt becomes an
 * IOException. With onlyToi set, CTOI rows already promoted to a TOI are removed before writing,
 * so the same candidate does not arrive through both files.
 */
package de.elrovan.datenbank.importierer.csv.exofop;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Laedt die CTOI- und die TOI-Liste von ExoFOP-TESS als CSV in ein Verzeichnis.
 */
public final class ExofopCsvDownloader {

    private static final String URL_TOI = "https://exofop.ipac.caltech.edu/tess/download_toi.php?sort=toi&output=csv";
    private static final String URL_CTOI = "https://exofop.ipac.caltech.edu/tess/download_ctoi.php?sort=ctoi&output=csv";
    private static final String DATEI_TOI = "exofop_toi.csv";
    private static final String DATEI_CTOI = "exofop_ctoi.csv";
    /**
     * Total time allowed for each request. Connecting has its own 16-second limit, set in the
     * constructor.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(60);

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final File zielverzeichnis;
    private final boolean onlyToi;
    private final HttpClient httpClient;

    /**
     * @param zielverzeichnis Verzeichnis fuer die heruntergeladenen Dateien (der Start uebergibt "temp")
     * @param onlyToi true: CTOIs, die bereits zu einem TOI wurden, bleiben aus der CTOI-Datei
     *        heraus, sie kommen nur ueber die TOI-Liste
     */
    public ExofopCsvDownloader(final String zielverzeichnis, final boolean onlyToi) {
        this.zielverzeichnis = new File(zielverzeichnis);
        this.onlyToi = onlyToi;
        // The client follows redirects in NORMAL mode and is passed through Aussenserver.umleiten
        // before it is stored.
        this.httpClient = de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(16)).followRedirects(HttpClient.Redirect.NORMAL).build());
    }

    /**
     * @return die heruntergeladene CTOI-Liste
     * @throws IOException wenn der Download fehlschlaegt
     */
    public File downloadCtoiFile() throws IOException {
        String inhalt = lade(URL_CTOI);
        if (onlyToi) {
            // Filtering runs on the downloaded text, so the CTOI file on disk is already reduced.
            inhalt = ohneBefoerderteCtois(inhalt);
        }
        return schreibe(DATEI_CTOI, inhalt);
    }

    /**
     * @return die heruntergeladene TOI-Liste
     * @throws IOException wenn der Download fehlschlaegt
     */
    public File downloadToiFile() throws IOException {
        return schreibe(DATEI_TOI, lade(URL_TOI));
    }

    private String lade(final String url) throws IOException {
        final HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
        try {
            final HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any status other than 200 fails the download, and nothing is written.
            if (response.statusCode() != 200) {
                throw new IOException("ExoFOP download " + url + " failed with HTTP " + response.statusCode());
            }
            logger.debug("ExoFOP download " + url + " ok");
            return response.body();
        } catch (final InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers can still see that the
            // thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("ExoFOP download interrupted", e);
        }
    }

    private File schreibe(final String dateiname, final String inhalt) throws IOException {
        Files.createDirectories(zielverzeichnis.toPath());
        final File datei = new File(zielverzeichnis, dateiname);
        // Files.writeString creates or truncates the file, so each download replaces the earlier
        // one.
        Files.writeString(datei.toPath(), inhalt, StandardCharsets.UTF_8);
        return datei;
    }

    /**
     * Entfernt die Zeilen, deren Spalte "TOI" gefuellt ist; Kommentare und Kopf bleiben.
     */
    private static String ohneBefoerderteCtois(final String inhalt) throws IOException {
        final List<String[]> zeilen;
        try (CSVReader reader = new CSVReaderBuilder(new StringReader(inhalt)).build()) {
            zeilen = reader.readAll();
        } catch (final CsvException e) {
            throw new IOException(e);
        }
        final List<String[]> ergebnis = new ArrayList<>();
        // Stays -1 until a row with a cell exactly "TOI" is found. Every row before that is kept
        // unchanged. Cells "CTOI" or "TOI Disposition" do not match.
        int spalteToi = -1;
        for (final String[] zeile : zeilen) {
            if (zeile.length == 0 || zeile[0].startsWith("#") || (zeile.length == 1 && zeile[0].isBlank())) {
                ergebnis.add(zeile);
            } else if (spalteToi < 0 && Arrays.asList(zeile).contains("TOI")) {
                spalteToi = Arrays.asList(zeile).indexOf("TOI");
                ergebnis.add(zeile);
            } else if (spalteToi < 0 || spalteToi >= zeile.length || zeile[spalteToi].isBlank()) {
                ergebnis.add(zeile);
            }
        }
        final java.io.StringWriter ausgabe = new java.io.StringWriter();
        // Closing the CSVWriter inside the try flushes it into the StringWriter before toString
        // reads it. The rows are written anew, so quoting and line ends may differ from the
        // download while the cell values stay.
        try (Writer w = ausgabe; CSVWriter writer = new CSVWriter(w)) {
            // false applies quotes only to cells that need them.
            writer.writeAll(ergebnis, false);
        }
        return ausgabe.toString();
    }
}
