/*
 * Sends error reports to, and reads the latest report from, the "/errorReport" endpoint on the
 * configured host over HTTPS. getLast and send both start from createBaseRequestBuilder, which
 * adds a Basic Authorization header and JSON Accept and Content-Type headers, then send through a
 * fresh client from HttpClientFactory and map JSON with the shared JsonMapper. The header uses the
 * sslProvider characters as user and feuerOld() from the base class as password. Failures are
 * logged and returned as null or false; only a null content in send throws.
 */
package de.elrovan.web.connector.bugreport;

import com.fasterxml.jackson.databind.json.JsonMapper;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.web.connector.config.RemoteEchoHelper;
import de.elrovan.web.connector.internal.AbstractRestClient;
import de.elrovan.web.connector.util.HttpClientFactory;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class ErrorReportClientService extends AbstractRestClient
{

    private final ILogging logger = LoggingFactory.getLoggerForClass( this.getClass() );

    private final String reportUrl;

    private final JsonMapper objectMapper;

    public ErrorReportClientService( final char[] sslProvider, final KonfigurationDTO dto )
    {
        super( sslProvider );
        this.reportUrl = "https://" + dto.getHomepageHostname() + ":" + dto.getPort() + "/errorReport";
        this.objectMapper = new JsonMapper();
    }

    /**
     * getLast returns null for a non-2xx status, a null or blank body, or any exception (bad URI,
     * I/O, JSON mapping), so callers cannot tell "no report" apart from a failure.
     */
    @RemoteEchoHelper
    public ErrorReportDtoV1 getLast()
    {
        try
        {
            final var reportUrl = this.reportUrl + "/lastReport";
            final HttpRequest request = this.createBaseRequestBuilder( new URI( reportUrl ) ).GET().build();
            final HttpResponse< String > response = HttpClientFactory.create().send( request, HttpResponse.BodyHandlers.ofString( StandardCharsets.UTF_8 ) );
            // A 204 passes the status check but its blank body still yields null, so it is never
            // parsed.
            if( ( response.statusCode() < 200 ) || ( response.statusCode() >= 300 ) || ( response.body() == null ) || response.body().isBlank() )
            {
                return null;
            }

            return this.objectMapper.readValue( response.body(), ErrorReportDtoV1.class );
        }
        catch( final Exception e )
        {
            this.logger.error( e );
            return null;
        }
    }

    /**
     * The content check sits before the try, so the IllegalArgumentException reaches the caller
     * instead of becoming false; email may be null.
     */
    public boolean send( final String email, final String content )
    {
        if( content == null )
        {
            throw new IllegalArgumentException( "content is null" );
        }
        try
        {
            final var reportUrl = this.reportUrl + "/addReport";
            final var report = new ErrorReportDtoV1();
            report.setContent( content );
            report.setEmail( email );
            final String json = this.objectMapper.writeValueAsString( report );
            // The DTO is serialized to JSON and sent as a PUT; the shared builder supplies the
            // auth and JSON headers.
            final HttpRequest request = this.createBaseRequestBuilder( new URI( reportUrl ) ).PUT( HttpRequest.BodyPublishers.ofString( json, StandardCharsets.UTF_8 ) ).build();
            final HttpResponse< String > response = HttpClientFactory.create().send( request, HttpResponse.BodyHandlers.ofString( StandardCharsets.UTF_8 ) );
            // Any 2xx counts as success and the response body is ignored.
            if( ( response.statusCode() < 200 ) || ( response.statusCode() >= 300 ) )
            {
                // No exception exists here, so null is passed as the throwable.
                this.logger.error( "Report senden fehlgeschlagen. Server antwortete mit HTTP " + response.statusCode(), null );
                return false;
            }
            return true;
        }
        catch( final Exception e )
        {
            this.logger.error( "Report senden fehlgeschlagen", e );
            return false;
        }
    }

    private String getAuthHeader()
    {
        // Rebuilt on every request as "user:password" with the sslProvider characters as user and
        // the feuerOld() characters as password.
        final String userPass = this.arrayToString( this.sslProvider ) + ":" + this.arrayToString( this.feuerOld() );

        // Standard Basic scheme: the UTF-8 bytes of "user:password" in Base64, prefixed with
        // "Basic ".
        return "Basic " + Base64.getEncoder().encodeToString( userPass.getBytes( StandardCharsets.UTF_8 ) );
    }

    private HttpRequest.Builder createBaseRequestBuilder( final URI uri )
    {
        // The GET in getLast also carries the Content-Type header because both methods share this
        // builder.
        return HttpRequest.newBuilder().uri( uri ).header( "Authorization", this.getAuthHeader() ).header( "Accept", "application/json" ).header( "Content-Type", "application/json" );
    }

    public boolean send( final String content )
    {
        // Sends the report with no email, which send(email, content) allows.
        return this.send( null, content );
    }

}
