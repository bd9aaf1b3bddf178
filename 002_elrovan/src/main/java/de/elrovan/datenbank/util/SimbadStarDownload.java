/*
 * Looks up a star's spectral type by object name in SIMBAD's plain-text identifier query.
 * getSptypFromSimbad sends the request and checks the HTTP status. extractFromResponse then finds
 * the spectral-type line, and extractFromSptypLine takes its first token. Every failure, whether a
 * bad status or an exception, ends as an empty Optional instead of a thrown error.
 */
package de.elrovan.datenbank.util;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Optional;

public class SimbadStarDownload {
    private final ILogging logger;
    private final HttpClient httpClient;

    public SimbadStarDownload() {
        this.logger = LoggingFactory.getLoggerForClass(SimbadStarDownload.class);
        this.httpClient = de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build());
    }

    public Optional<String> getSptypFromSimbad(String objectName) {
        try {
            // URLEncoder uses form encoding, which turns spaces into '+'. Swapping them for %20
            // keeps the name literal, so "alf Cen" becomes "alf%20Cen".
            String encodedObjectName = URLEncoder.encode(objectName, StandardCharsets.UTF_8).replace("+", "%20");
            String url = "https://simbad.u-strasbg.fr/simbad/sim-id?output.format=ASCII&Ident=" + encodedObjectName;
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

            // A 400 is treated as an expected miss and logged at debug level only, while other
            // non-2xx statuses below are logged as errors.
            if (response.statusCode() == 400) {
                logger.debug("Simbad returned HTTP 400 (Bad Request) for object: " + objectName);
                return Optional.empty();
            }
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                logger.error("Simbad query failed with HTTP status: " + response.statusCode(), null);
                return Optional.empty();
            }
            logger.debug("Simbad successfully queried");
            return extractFromResponse(response.body());
        } catch (Exception e) {
            logger.error(e);
            return Optional.empty();
        }
    }

    Optional<String> extractFromResponse(String responseBody) {
        // Only the first line starting with "Spectral type:" is used, and a body without one gives
        // an empty result.
        String[] lines = responseBody.split("\n");
        for (String currentLine : lines) {
            if (currentLine.startsWith("Spectral type:")) {
                return extractFromSptypLine(currentLine);
            }
        }
        return Optional.empty();
    }

    Optional<String> extractFromSptypLine(String sptypLine) {
        // z.B. "Spectral type: G1 V (1989ApJS...71..245H)" oder "Spectral type: B1Ibe:"
        String trimmedLine = sptypLine.substring(14).trim().split(" ")[0].trim();
        // A lone "~" token gives an empty result instead of a type.
        if (!"~".equals(trimmedLine)) {
            logger.debug("sptyp '" + trimmedLine + "' extracted from line '" + sptypLine + "'");
            return Optional.of(trimmedLine);
        } else {
            return Optional.empty();
        }
    }
}
