/*
 * Reports an installation count to "/installation-count" on the configured host and returns the
 * server's boolean answer. The constructor passes "installer" to the base class, which getUserName
 * reads back as the Basic-auth user name. save checks the DTO, posts it as JSON through a fresh
 * client from HttpClientFactory, and reads the reply body as a JSON boolean. Every failure after
 * validation is logged and returned as false, so callers never see an exception except for invalid
 * input.
 */
package de.elrovan.web.connector.install;

import com.fasterxml.jackson.databind.json.JsonMapper;

import de.elrovan.core.Check;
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

public final class InstallationCountClientService extends AbstractRestClient
{
    private final ILogging logger = LoggingFactory.getLoggerForClass( this.getClass() );

    private final String baseUrl;

    private final JsonMapper objectMapper;

    public InstallationCountClientService( final KonfigurationDTO dto )
    {
        // Fixes the sslProvider characters, and thus the Basic-auth user name, to "installer".
        super( "installer".toCharArray() );
        this.baseUrl = "https://" + dto.getHomepageHostname() + ":" + dto.getPort() + "/installation-count";
        this.objectMapper = new JsonMapper();
    }

    /**
     * Returns true only if the server replies 2xx with a body that parses to true; an invalid DTO
     * throws IllegalArgumentException before any request is made.
     */
    @RemoteEchoHelper
    public boolean save( final InstallationCountDtoV1 dto )
    {
        // An empty Elrovan version is rejected exactly like a null DTO and gets the same message.
        if( ( dto == null ) || Check.isEmpty( dto.getElrovanVersion() ) )
        {
            throw new IllegalArgumentException( "dto is null" );
        }

        try
        {
            final String json = this.objectMapper.writeValueAsString( dto );
            final HttpRequest request = HttpRequest.newBuilder().uri( new URI( this.baseUrl ) ).header( "Authorization", this.getAuthHeader() ).header( "Content-Type", "application/json" )
                    .header( "Accept", "application/json" ).POST( HttpRequest.BodyPublishers.ofString( json, StandardCharsets.UTF_8 ) ).build();
            final HttpResponse< String > response = HttpClientFactory.create().send( request, HttpResponse.BodyHandlers.ofString( StandardCharsets.UTF_8 ) );
            // The body must be non-blank as well, because the result is read from it; a 204 with
            // no body therefore returns false.
            if( ( response.statusCode() < 200 ) || ( response.statusCode() >= 300 ) || ( response.body() == null ) || response.body().isBlank() )
            {
                // Logged as a warning and not an error, and the body is included to help diagnose
                // the refusal.
                this.logger.warn( "Senden der Installationszählung fehlgeschlagen mit HTTP Status Code " + response.statusCode() + " und Body " + response.body() );
                return false;
            }

            // The body must be JSON such as "true" or "false"; a literal "null" maps to a null
            // Boolean, which the equals check below turns into false, and unparseable text ends up
            // in the catch block.
            final Boolean result = this.objectMapper.readValue( response.body(), Boolean.class );
            return Boolean.TRUE.equals( result );
        }
        catch( final Exception e )
        {
            this.logger.error( "Senden der Installationszählung fehlgeschlagen", e );
            return false;
        }
    }

    private String getAuthHeader()
    {
        // Joined as "user:password" and Base64 encoded per the Basic scheme.
        final String userPass = this.getUserName() + ":" + this.getPassword();

        return "Basic " + Base64.getEncoder().encodeToString( userPass.getBytes( StandardCharsets.UTF_8 ) );
    }

    private String getUserName()
    {
        // Given the constructor, this always yields "installer".
        return this.arrayToString( this.sslProvider );
    }

    private String getPassword()
    {
        return "PASSWORD_PLACEHOLDER";
    }
}
