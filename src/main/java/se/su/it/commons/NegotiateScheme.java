/*
 * Lets commons-httpclient answer Negotiate (SPNEGO) challenges. processChallenge reads each
 * WWW-Authenticate value and either resets the handshake, when the value carries no token, or
 * stores the server's decoded token. The next authenticate call builds or continues a GSS context
 * for the service HTTP@host and returns the "Negotiate <base64>" value for the Authorization
 * header. The context, the pending server token and the complete flag are shared between these
 * calls, so each authenticate relies on the challenge processed before it. The Credentials
 * argument is ignored.
 */
package se.su.it.commons;

import java.util.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthChallengeParser;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * GSS Negotiate (SPNEGO) authentication scheme for commons-httpclient.
 * <p>
 * Tickets come from the JVM's Kerberos login (JAAS entry <code>com.sun.security.jgss.initiate</code>);
 * the credentials given to HttpClient are not used.
 *
 * @see se.su.it.commons.NegotiateAuthUtils#registerNegotiateHttpAuthScheme()
 */
public class NegotiateScheme implements AuthScheme {

    /**
     * Serves both as the scheme name, matched case-insensitively against the challenge, and as the
     * prefix of the header value that authenticate returns.
     */
    private static final String NEGOTIATE = "Negotiate";
    /**
     * Mechanism OID passed to createContext.
     */
    private static final String SPNEGO_OID = "1.3.6.1.5.5.2";

    /**
     * Lives across the rounds of one handshake; null makes the next authenticate start a new
     * context.
     */
    private GSSContext context;
    /**
     * Server token from the last challenge, consumed and cleared by the next authenticate.
     */
    private byte[] token;
    /**
     * True after a challenge without a token, false after one that carried a server token.
     */
    private boolean complete;

    public void processChallenge(String challenge) throws MalformedChallengeException {
        // extractScheme takes the first word of the challenge, so "Basic realm=\"x\"" fails here,
        // as KerberosTest checks.
        if (!NEGOTIATE.equalsIgnoreCase(AuthChallengeParser.extractScheme(challenge))) {
            throw new MalformedChallengeException("Invalid Negotiate challenge: " + challenge);
        }

        // Cuts by length, not by text, so any letter case of the scheme word works: a bare
        // "Negotiate" gives "", and "Negotiate YII..." gives "YII...".
        String data = challenge.substring(NEGOTIATE.length()).trim();
        if (data.length() == 0) {
            // A challenge without a token starts a new context.
            context = null;
            token = null;
            complete = true;
        } else {
            // The server's token continues the context.
            try {
                // A value that is not valid base64 comes back as MalformedChallengeException
                // rather than IllegalArgumentException.
                token = Base64.getDecoder().decode(data);
            } catch (IllegalArgumentException ex) {
                throw new MalformedChallengeException("Invalid Negotiate token: " + data, ex);
            }
            complete = false;
        }
    }

    public String getSchemeName() {
        return NEGOTIATE;
    }

    public String getParameter(String name) {
        return null;
    }

    public String getRealm() {
        return null;
    }

    public String getID() {
        return NEGOTIATE;
    }

    /**
     * Tells httpclient the handshake state belongs to one connection.
     */
    public boolean isConnectionBased() {
        return true;
    }

    public boolean isComplete() {
        return complete;
    }

    public String authenticate(Credentials credentials, String method, String uri)
            throws AuthenticationException {
        try {
            // The URI is parsed as already escaped, and only its host is used; the method name is
            // ignored.
            return authenticate(new URI(uri, true).getHost());
        } catch (URIException ex) {
            throw new AuthenticationException(ex.getMessage(), ex);
        }
    }

    public String authenticate(Credentials credentials, HttpMethod method)
            throws AuthenticationException {
        try {
            return authenticate(method.getURI().getHost());
        } catch (URIException ex) {
            throw new AuthenticationException(ex.getMessage(), ex);
        }
    }

    /**
     * Shared by both public authenticate methods once each has reduced its request to a host name.
     */
    private String authenticate(String host) throws AuthenticationException {
        try {
            if (context == null) {
                GSSManager manager = GSSManager.getInstance();
                // A host-based service name of the form HTTP@host.
                GSSName service = manager.createName("HTTP@" + host, GSSName.NT_HOSTBASED_SERVICE);
                // The null credential lets GSS use the JVM's default Kerberos login.
                context = manager.createContext(service, new Oid(SPNEGO_OID), null, GSSContext.DEFAULT_LIFETIME);
                context.requestMutualAuth(true);
            }

            // The first round sends an empty input token. Clearing the field stops the same server
            // token from being fed in twice.
            byte[] in = token != null ? token : new byte[0];
            token = null;
            byte[] out = context.initSecContext(in, 0, in.length);
            return NEGOTIATE + " " + Base64.getEncoder().encodeToString(out);
        } catch (GSSException ex) {
            throw new AuthenticationException(ex.getMessage(), ex);
        }
    }
}
