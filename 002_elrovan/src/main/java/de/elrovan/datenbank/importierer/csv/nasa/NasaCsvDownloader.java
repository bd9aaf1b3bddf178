/*
 * Downloads three CSV tables from the exoplanet archive's TAP endpoint into a temporary directory
 * and checks that each one looks complete before fetching the next. downloadFiles runs the steps
 * in a fixed order: the main planet table, then the Kepler names, then the K2 names. For each
 * table it sends a GET through executeDownload, writes the body line by line as UTF-8, and passes
 * the lines to checkCsvIntegrity. The first failed check stops the chain and shows an error
 * dialog; any exception does the same, with either a timeout message or a general one. Progress is
 * reported to the executor in steps of ten, from 0 to 90.
 */
package de.elrovan.datenbank.importierer.csv.nasa;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class NasaCsvDownloader {
    /**
     * The query asks pscomppars for 35 columns, and the header check below requires only 31 of
     * them.
     */
    private static final String URL_EXOPLANET_MAIN_COMPOSITE = "https://exoplanetarchive.ipac.caltech.edu/TAP/sync?query=select+hostname,hd_name,hip_name,tic_id,gaia_dr2_id,gaia_dr3_id,pl_letter,pl_name,ra,dec,sy_dist,sy_vmag,sy_bmag,st_teff,st_mass,st_rad,st_radv,st_spectype,st_met,st_age,sy_snum,pl_controv_flag,pl_orbper,pl_orbsmax,pl_orbeccen,pl_bmassj,pl_radj,pl_eqt,discoverymethod,disc_year,disc_pubdate,disc_refname,disc_facility,disc_telescope,disc_instrument+from+pscomppars&format=csv";
    private static final String URL_KEPLER_NAMES = "https://exoplanetarchive.ipac.caltech.edu/TAP/sync?query=select+*+from+keplernames&format=csv";
    private static final String URL_K2_NAMES = "https://exoplanetarchive.ipac.caltech.edu/TAP/sync?query=select+epic_id,k2_name,pl_name+from+k2names&format=csv";

    /**
     * Each line minimum counts every line of the split body, including the header, so the main
     * table needs at least 4999 data rows. Each column minimum is checked against the header line
     * only.
     */
    private static final int EXOPLANET_MAIN_MIN_NUMBER_OF_LINES = 5000;
    private static final int EXOPLANET_MAIN_MIN_NUMBER_OF_COLUMNS = 31;
    private static final int KEPLER_NAMES_MIN_NUMBER_OF_LINES = 2300;
    private static final int KEPLER_NAMES_MIN_NUMBER_OF_COLUMNS = 4;
    private static final int K2_NAMES_MIN_NUMBER_OF_LINES = 300;
    private static final int K2_NAMES_MIN_NUMBER_OF_COLUMNS = 3;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final String tempDir;
    private final JFrame databaseDialog;

    private final ISprachcontainer sprachcontainer;
    /**
     * Built once in the constructor and reused for all three requests, so connection settings live
     * here and only the request timeout is set per call.
     */
    private final HttpClient httpClient;

    public NasaCsvDownloader(final String tempDir, final JFrame databaseDialog) {
        this.tempDir = tempDir;
        this.databaseDialog = databaseDialog;
        sprachcontainer = SprachcontainerFabrik.getSprachcontainer();

        // The built client is passed to Aussenserver.umleiten, and whatever that returns is used.
        // The 16-second connect timeout limits only connection setup, and the NORMAL policy
        // follows redirects except from HTTPS to HTTP.
        httpClient = de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(16))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build());
    }

    /**
     * Returns true only when all three files were downloaded, written and passed their checks; on
     * false, the user has already seen a dialog. The temp directory is created first, and
     * createDirectories does nothing if it already exists.
     */
    public boolean downloadFiles(final AsyncLoadingScreenCallbackExecutor executor) {

        try {
            boolean success = true;
            Files.createDirectories(Path.of(tempDir));
            executor.setProgress(0);

            var response = executeDownload(URL_EXOPLANET_MAIN_COMPOSITE);
            logger.debug("main table status code: " + response.statusCode());
            executor.setProgress(10);

            // String.split drops trailing empty strings, so a body ending in a newline gives no
            // empty last line. Each file is written before it is checked, so a file that fails the
            // check still stays on disk.
            final List<String> lines = Arrays.asList(response.body().split("\\n"));
            Files.write(new File(tempDir + File.separator + CsvFileNames.NASA_EXOPLANETS.getFilename()).toPath(),
                    lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            logger.debug("exoplanet main table downloaded");
            executor.setProgress(20);

            // The result for the main table decides whether the other two downloads happen at all.
            success = checkCsvIntegrity(lines, EXOPLANET_MAIN_MIN_NUMBER_OF_LINES, EXOPLANET_MAIN_MIN_NUMBER_OF_COLUMNS);

            if (success) {
                executor.setProgress(30);

                response = executeDownload(URL_KEPLER_NAMES);
                logger.debug("kepler names status code: " + response.statusCode());
                executor.setProgress(40);

                final List<String> lines2 = Arrays.asList(response.body().split("\\n"));
                Files.write(new File(tempDir + File.separator + CsvFileNames.NASA_KEPLER_NAMES.getFilename()).toPath(),
                        lines2, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                logger.debug("exoplanet kepler names downloaded");
                executor.setProgress(50);

                success = checkCsvIntegrity(lines2, KEPLER_NAMES_MIN_NUMBER_OF_LINES, KEPLER_NAMES_MIN_NUMBER_OF_COLUMNS);
                if (success) {
                    executor.setProgress(60);

                    response = executeDownload(URL_K2_NAMES);
                    logger.debug("k2 names status code: " + response.statusCode());
                    executor.setProgress(70);

                    final List<String> lines3 = Arrays.asList(response.body().split("\\n"));
                    Files.write(new File(tempDir + File.separator + CsvFileNames.NASA_K2_NAMES.getFilename()).toPath(),
                            lines3, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                    logger.debug("exoplanet k2 names downloaded");
                    executor.setProgress(80);

                    success = checkCsvIntegrity(lines3, K2_NAMES_MIN_NUMBER_OF_LINES, K2_NAMES_MIN_NUMBER_OF_COLUMNS);

                    // 90 is the highest progress this method sets, and reaching it means all three
                    // checks passed.
                    if (success) {
                        executor.setProgress(90);
                    } else {
                        // All three failure branches use the same message key and differ only in
                        // the title key, which tells the user which table failed.
                        showErrorMsg("db_m464", "db_m463_titel3");
                    }
                } else {
                    showErrorMsg("db_m464", "db_m463_titel2");
                }
            } else {
                showErrorMsg("db_m464", "db_m463_titel");
            }

            return success;
        } catch (final IOException | InterruptedException | RuntimeException e) {

            // A timeout may arrive directly or wrapped in another exception, so both the caught
            // exception and its root cause are tested. HttpConnectTimeoutException extends
            // HttpTimeoutException, so a connect timeout also lands in the timeout branch.
            final Throwable rootCause = ExceptionUtils.getRootCause(e);
            final String errorMessage;
            if (e instanceof SocketTimeoutException || e instanceof HttpTimeoutException
                    || rootCause instanceof SocketTimeoutException || rootCause instanceof HttpTimeoutException) {
                errorMessage = sprachcontainer.getString("db_f120");
                logger.warn("NASA download error (Timeout)", e);
            } else {
                errorMessage = sprachcontainer.getString("db_f118");
                logger.error("NASA download error", e);
            }
            JOptionPane.showMessageDialog(databaseDialog, errorMessage, sprachcontainer.getString("db_f120_titel"),
                    JOptionPane.ERROR_MESSAGE);
            // Any exception ends the whole chain, so tables after the failing step are not fetched
            // in this call.
            return false;
        }
    }

    /**
     * Sends synchronously and blocks the calling thread until the body has been read as a UTF-8
     * string, or until the 16-second request timeout ends the call with an HttpTimeoutException.
     */
    private HttpResponse<String> executeDownload(final String url) throws IOException, InterruptedException {
        final HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(16))
                .header("Accept", "text/plain, text/csv, application/json")
                .GET()
                .build();
        return httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /**
     * Passes only for a non-empty list with at least minLines entries whose first line splits on
     * commas into at least minColumns parts. For example, the K2 query selects 3 columns, so its
     * header gives exactly 3 and meets the minimum of 3. Each failure is logged with the counts
     * found and returns false.
     */
    private boolean checkCsvIntegrity(final List<String> lines, final int minLines, final int minColumns) {
        boolean success = false;
        if (lines != null && !lines.isEmpty()) {
            if (lines.size() >= minLines) {
                final String[] columns = lines.getFirst().split(",");
                if (columns.length >= minColumns) {
                    success = true;
                } else {
                    logger.warn("file contains " + columns.length + " columns and min. " + minColumns
                            + " columns are expected");
                }
            } else {
                logger.warn("file contains " + lines.size() + " lines and min. " + minLines + " lines are expected");
            }
        } else {
            logger.error("file have no lines!", null);
        }
        return success;
    }

    /**
     * Both ids are looked up through the language container, and the dialog is modal with
     * databaseDialog as its parent.
     */
    private void showErrorMsg(final String msgId, final String titleId) {
        final String errorMessage = sprachcontainer.getString(msgId);
        final String title = sprachcontainer.getString(titleId);
        JOptionPane.showMessageDialog(databaseDialog, errorMessage, title, JOptionPane.ERROR_MESSAGE);
    }

}
