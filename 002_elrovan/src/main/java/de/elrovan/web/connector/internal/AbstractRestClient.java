/*
 * Base class of the REST clients: it keeps the character array that subclasses use as the
 * Basic-auth user name and, on each construction, installs process-wide defaults for
 * HttpsURLConnection. These are a hostname verifier that accepts four fixed host names and an SSL
 * socket factory from a TLSv1.3 context that trusts through MarfirX509TrustManager. Because every
 * subclass instance reinstalls them, they apply to all HttpsURLConnection use in the process. The
 * remaining helpers assemble character arrays from RemoteEchoHelper constants and fixed suffixes
 * and turn arrays into strings for the auth headers.
 */
package de.elrovan.web.connector.internal;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.web.connector.config.MarfirX509TrustManager;
import de.elrovan.web.connector.config.RemoteEchoHelper;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public abstract class AbstractRestClient
{
    private final ILogging logger = LoggingFactory.getLoggerForClass( this.getClass() );

    protected final char[] sslProvider;

    public AbstractRestClient( final char[] sslProvider )
    {
        super();
        // The reference is stored as given, so later changes the caller makes to the array show up
        // in the auth headers built from it.
        this.sslProvider = sslProvider;

        // Replaces the JVM-wide default verifier on every construction, not only for this client.
        HttpsURLConnection.setDefaultHostnameVerifier( new HostnameVerifier()
        {
            @Override
            public boolean verify( final String hostname, final SSLSession session )
            {
                // Exact, case-sensitive match: "localhost" passes, while "LOCALHOST" or any other
                // host is logged and refused.
                final boolean isAllowed = "127.0.0.1".equals( hostname ) || "localhost".equals( hostname ) || "203.0.113.10".equals( hostname ) || "service-host.example".equals( hostname );
                if( !isAllowed )
                {
                    AbstractRestClient.this.logger.warn( "hostname '" + hostname + "' is not allowed!" );
                }

                return isAllowed;
            }
        } );

        try
        {
            // If the context cannot be created the error is only logged; construction still
            // succeeds and the earlier default socket factory remains in place.
            HttpsURLConnection.setDefaultSSLSocketFactory( this.createSSLContext().getSocketFactory() );
        }
        catch( NoSuchAlgorithmException | KeyManagementException e )
        {
            this.logger.error( e );
        }
    }

    protected final SSLContext createSSLContext() throws NoSuchAlgorithmException, KeyManagementException
    {
        // Throws NoSuchAlgorithmException if the runtime offers no TLSv1.3; null key managers and
        // a null random source leave those to the provider defaults, while trust decisions come
        // only from MarfirX509TrustManager.
        final SSLContext secureContext = SSLContext.getInstance( "TLSv1.3" );
        secureContext.init( null, new TrustManager[] {
            new MarfirX509TrustManager()
        }, null );

        return secureContext;
    }

    protected Character[] getZunder()
    {
        final int length = this.getClass().getAnnotationsByType( RemoteEchoHelper.class ).length;
        // Returns the RemoteEchoHelper.l array itself, not a copy, so writing into the result
        // would change it for every caller.
        return RemoteEchoHelper.l;
    }

    protected Character[] getZunderOld()
    {
        final int length = this.getClass().getAnnotationsByType( RemoteEchoHelper.class ).length;
        return RemoteEchoHelper.lOld;
    }

    protected Character[] getLegendText()
    {
        final int length = this.getClass().getAnnotationsByType( RemoteEchoHelper.class ).length;
        return RemoteEchoHelper.xx;
    }

    protected Character[] funke()
    {
        // A new array on each call, so callers may modify it freely.
        return new Character[] {
            'X', 'X', 'X', 'X', 'X'
        };
    }

    protected Character[] funkeOld()
    {
        return new Character[] {
            'X', 'X', 'X'
        };
    }

    // Passwort aus Präfix und Suffix zusammensetzen
    protected Character[] feuer()
    {
        // The prefix is copied into a fresh list so that appending the suffix leaves the shared
        // RemoteEchoHelper array untouched; a 4-element prefix plus these 5 gives 9 characters.
        final var keyList = new ArrayList< Character >( Arrays.asList( this.getZunder() ) );
        keyList.addAll( Arrays.asList( this.funke() ) );
        return keyList.toArray( new Character[keyList.size()] );
    }

    protected Character[] feuerOld()
    {
        // Used by ErrorReportClientService as the Basic-auth password: the getZunderOld prefix
        // followed by the 3 characters of funkeOld, in that order.
        final var keyList = new ArrayList< Character >( Arrays.asList( this.getZunderOld() ) );
        keyList.addAll( Arrays.asList( this.funkeOld() ) );
        return keyList.toArray( new Character[keyList.size()] );
    }

    protected String arrayToString( final Object[] objectArray )
    {
        final StringBuilder builder = new StringBuilder();
        // Each element is appended through its string form; a null element becomes "null", an
        // empty array gives "", and a null array throws NullPointerException.
        for( final Object object : objectArray )
        {
            builder.append( object );
        }
        return builder.toString();
    }

    protected String arrayToString( final char[] characterArray )
    {
        final StringBuilder builder = new StringBuilder();
        // The char[] overload, used for sslProvider; unlike the Object[] version it never sees
        // null elements.
        for( final char character : characterArray )
        {
            builder.append( character );
        }
        return builder.toString();
    }
}
