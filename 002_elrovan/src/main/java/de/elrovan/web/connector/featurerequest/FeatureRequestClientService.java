/*
 * Posts a feature-request DTO as JSON to "/feature-request" on the configured host over HTTPS. The
 * constructor passes "feature" to the base class, and getUserName reads it back from sslProvider
 * as the Basic-auth user, with getPassword supplying the password. save validates the DTO,
 * serializes it, sends one POST through a fresh client from HttpClientFactory, and turns every
 * failure into a logged FeatureRequestSaveFailedException.
 */
package de.elrovan.web.connector.featurerequest;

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

public final class FeatureRequestClientService extends AbstractRestClient
{
    private final ILogging logger = LoggingFactory.getLoggerForClass( this.getClass() );

    private final String baseUrl;

    private final JsonMapper objectMapper;

    public FeatureRequestClientService( final KonfigurationDTO dto )
    {
        // Fixes the sslProvider characters, and therefore the Basic-auth user name, to "feature"
        // for every instance.
        super( "feature".toCharArray() );
        this.baseUrl = "https://" + dto.getHomepageHostname() + ":" + dto.getPort() + "/feature-request";
        this.objectMapper = new JsonMapper();
    }

    /**
     * Requires a non-null DTO with a non-empty Elrovan version. Both violations give the
     * same "dto is null" message. Only HTTP 200 counts as success; any other status, including
     * other 2xx codes, raises FeatureRequestSaveFailedException.
     */
    @RemoteEchoHelper
    public void save( final FeatureRequestDtoV1 dto ) throws FeatureRequestSaveFailedException
    {
        // Checked outside the try, so the IllegalArgumentException reaches the caller unchanged
        // instead of being turned into FeatureRequestSaveFailedException.
        if( ( dto == null ) || Check.isEmpty( dto.getElrovanVersion() ) )
        {
            throw new IllegalArgumentException( "dto is null" );
        }

        try
        {
            final String json = this.objectMapper.writeValueAsString( dto );
            final HttpRequest request = HttpRequest.newBuilder().uri( new URI( this.baseUrl ) ).header( "Authorization", this.getAuthHeader() ).header( "Content-Type", "application/json" )
                    .POST( HttpRequest.BodyPublishers.ofString( json, StandardCharsets.UTF_8 ) ).build();
            final HttpResponse< String > response = HttpClientFactory.create().send( request, HttpResponse.BodyHandlers.ofString( StandardCharsets.UTF_8 ) );
            if( response.statusCode() != 200 )
            {
                // The exception is created first so the log entry carries a stack trace for the
                // failed status.
                final FeatureRequestSaveFailedException e = new FeatureRequestSaveFailedException();
                this.logger.error( "Senden der Feature Anfrage fehlgeschlagen (http code " + response.statusCode() + "): " + dto.toString(), e );
                throw e;
            }
        }
        catch( final FeatureRequestSaveFailedException e )
        {
            throw e;
        }
        catch( final Exception e )
        {
            this.logger.error( "Senden der Feature Anfrage fehlgeschlagen: " + dto.toString(), e );
            // The new exception has no cause attached; the original error survives only in the log
            // entry above.
            throw new FeatureRequestSaveFailedException();
        }
    }

    private String getAuthHeader()
    {
        // Joined as "user:password" before Base64 encoding, as the Basic scheme requires.
        final String userPass = this.getUserName() + ":" + this.getPassword();

        return "Basic " + Base64.getEncoder().encodeToString( userPass.getBytes( StandardCharsets.UTF_8 ) );
    }

    private String getUserName()
    {
        // Given the constructor, this always yields "feature".
        return this.arrayToString( this.sslProvider );
    }

    private String getPassword()
    {
        return "PASSWORD_PLACEHOLDER";
    }
}
