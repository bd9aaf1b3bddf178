/*
 * Performs blocking URL GETs with the application's User-Agent and returns the body either as one
 * StringBuilder or as a list of lines. Requests whose URL contains the TAPVizier host share a
 * static two-permit semaphore, so at most two run at once across all threads, and only they are
 * retried. Each public method takes the permit, delegates to its retry loop and releases the
 * permit in finally, so a thrown exception never keeps one. Failing HTTP statuses surface as
 * VizierHttpException, which isHttp5xx looks for in cause chains.
 */
package de.elrovan.datenbank.vizier;

import de.elrovan.datenbank.util.UserAgentFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public final class UrlQueryUtil {
    /**
     * Both public methods share this semaphore, so string and list queries to TAPVizier count
     * against the same two permits.
     */
    private static final Semaphore TAPVIZIER_SEMAPHORE = new Semaphore(2);
    /**
     * Total attempts for TAPVizier URLs, including the first one; other URLs get exactly one.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Base back-off unit: the wait before retry n is RETRY_DELAY_MS times n.
     */
    private static final long RETRY_DELAY_MS = 250;

    private UrlQueryUtil() {
        // static utility
    }

    /**
     * Creates a single URL call and reads the data
     *
     * @param urlStr the URL to query
     * @param timeOutInMs connect and read timeout in milliseconds
     * @return the response lines concatenated
     * @throws IOException if the query fails
     */
    public static StringBuilder getResponseFromUrlQuery(String urlStr, int timeOutInMs) throws IOException {
        boolean needsSemaphore = urlStr != null && urlStr.contains("tapvizier.cds.unistra.fr");
        
        if (needsSemaphore) {
            // Waits without reacting to interruption; an interrupt that arrives during the wait
            // stays pending on the thread.
            TAPVIZIER_SEMAPHORE.acquireUninterruptibly();
        }
        
        try {
            return executeQueryWithRetry(urlStr, timeOutInMs);
        } finally {
            if (needsSemaphore) {
                TAPVIZIER_SEMAPHORE.release();
            }
        }
    }

    public static List<String> getListResponseFromUrlQuery(String urlStr, int timeOutInMs) throws IOException {
        boolean needsSemaphore = urlStr != null && urlStr.contains("tapvizier.cds.unistra.fr");
        
        if (needsSemaphore) {
            TAPVIZIER_SEMAPHORE.acquireUninterruptibly();
        }
        
        try {
            return executeListQueryWithRetry(urlStr, timeOutInMs);
        } finally {
            if (needsSemaphore) {
                TAPVIZIER_SEMAPHORE.release();
            }
        }
    }

    private static StringBuilder executeQueryWithRetry(String urlStr, int timeOutInMs) throws IOException {
        boolean isTapVizier = urlStr != null && urlStr.contains("tapvizier.cds.unistra.fr");
        // Example: a TAPVizier URL gets 3 attempts, with waits of 250 ms and then 500 ms between
        // them, while any other URL gets 1 attempt and no wait.
        int attempts = isTapVizier ? MAX_RETRIES : 1;
        IOException lastException = null;

        for (int attempt = 0; attempt < attempts; attempt++) {
            // A new connection is opened on every attempt. IOExceptions from opening, connecting
            // or reading propagate at once and are not retried; only non-200 statuses are.
            final URL url = URI.create(urlStr).toURL();
            final URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("User-Agent", getUserAgent());
            urlConnection.setConnectTimeout(timeOutInMs);
            urlConnection.setReadTimeout(timeOutInMs);
            // Disable caching to ensure fresh data
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);

            // Non-HTTP connections, such as file URLs, have no status code and are read directly.
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
                int responseCode = httpConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return readString(httpConnection.getInputStream());
                } else {
                    // Each non-200 status replaces the previous exception, so the caller sees the
                    // status of the last attempt made.
                    lastException = new VizierHttpException(responseCode, urlStr);
                    // Only 400, 429 and 503 are retried, and only while attempts remain; any other
                    // status, or a failure on the final attempt, ends the loop and throws.
                    if ((responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                            || responseCode == 429
                            || responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
                            && attempt < attempts - 1) {
                        sleepQuietly(RETRY_DELAY_MS * (attempt + 1));
                    } else {
                        break;
                    }
                }
            } else {
                return readString(urlConnection.getInputStream());
            }
        }

        if (lastException != null) {
            throw lastException;
        }
        throw new IOException("Failed to query URL: " + urlStr);
    }

    /**
     * Same control flow as executeQueryWithRetry; the only difference is that the body is kept as
     * separate lines.
     */
    private static List<String> executeListQueryWithRetry(String urlStr, int timeOutInMs) throws IOException {
        boolean isTapVizier = urlStr != null && urlStr.contains("tapvizier.cds.unistra.fr");
        int attempts = isTapVizier ? MAX_RETRIES : 1;
        IOException lastException = null;

        for (int attempt = 0; attempt < attempts; attempt++) {
            final URL url = URI.create(urlStr).toURL();
            final URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty("User-Agent", getUserAgent());
            urlConnection.setConnectTimeout(timeOutInMs);
            urlConnection.setReadTimeout(timeOutInMs);
            // Disable caching to ensure fresh data
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);

            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
                int responseCode = httpConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return readLines(httpConnection.getInputStream());
                } else {
                    lastException = new VizierHttpException(responseCode, urlStr);
                    if ((responseCode == HttpURLConnection.HTTP_BAD_REQUEST
                            || responseCode == 429
                            || responseCode == HttpURLConnection.HTTP_UNAVAILABLE)
                            && attempt < attempts - 1) {
                        sleepQuietly(RETRY_DELAY_MS * (attempt + 1));
                    } else {
                        break;
                    }
                }
            } else {
                return readLines(urlConnection.getInputStream());
            }
        }

        if (lastException != null) {
            throw lastException;
        }
        throw new IOException("Failed to query URL: " + urlStr);
    }

    /**
     * Joins lines without separators, so a body "a\nb" becomes "ab". The reader decodes with the
     * platform default charset, and closing it also closes the stream.
     */
    private static StringBuilder readString(InputStream inputStream) throws IOException {
        final StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader urlInput = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = urlInput.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder;
    }

    /**
     * Keeps each line as its own element with the line terminator removed, decoding with the
     * platform default charset.
     */
    private static List<String> readLines(InputStream inputStream) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader urlInput = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = urlInput.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Prüft, ob die Ausnahme oder eine ihrer Ursachen eine HTTP-5xx-Antwort des Servers meldet.
     *
     * @param throwable Ausnahme einer Abfrage, darf null sein
     * @return true bei einer {@link VizierHttpException} mit Status 500 bis 599 in der Kette
     */
    public static boolean isHttp5xx(Throwable throwable) {
        // A null input, or a chain without a matching exception, returns false; at most 20 links
        // are inspected.
        Throwable current = throwable;
        // the depth limit ends cyclic cause chains
        for (int depth = 0; current != null && depth < 20; depth++) {
            if (current instanceof VizierHttpException httpException && httpException.is5xxServerError()) {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps the interruption visible to callers, while the
            // retry loop itself goes on with its next attempt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Package-private indirection to UserAgentFactory, which reads the configurator on each call,
     * so every attempt builds the header anew.
     */
    static String getUserAgent() {
        return UserAgentFactory.getUserAgent();
    }
}
