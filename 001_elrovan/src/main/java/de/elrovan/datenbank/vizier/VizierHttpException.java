/*
 * An IOException that keeps the HTTP status code and URL of a failed request and can classify the
 * code as a client (4xx) or server (5xx) error.
 */
package de.elrovan.datenbank.vizier;

import java.io.IOException;

public class VizierHttpException extends IOException {
    private final int statusCode;
    private final String url;

    public VizierHttpException(int statusCode, String url) {
        super("Server returned HTTP response code: " + statusCode + " for URL: " + url);
        this.statusCode = statusCode;
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The range is half-open, so 500 through 599 count and 600 does not.
     */
    public boolean is5xxServerError() {
        return statusCode >= 500 && statusCode < 600;
    }

    public boolean is4xxClientError() {
        return statusCode >= 400 && statusCode < 500;
    }
}
