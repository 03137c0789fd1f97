package se.su.it.commons;

import java.util.ArrayList;

import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.params.DefaultHttpParams;
import org.apache.commons.httpclient.params.HttpParams;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GSS Negotiate authentication utilities.
 *
 *
 */
public class NegotiateAuthUtils {

    private static final Log log = LogFactory.getLog(NegotiateAuthUtils.class);

    /**
     * <p>Adds/Registers the Negotiate authentication scheme in Apaches HTTP Client (commons-httpclient) and adds the scheme to the default http params.</p>
     * <p>It requires Apaches Commons HTTP Client in the CLASSPATH.</p>
     */
    public static void registerNegotiateHttpAuthScheme() {

        boolean registered = false;
        try {
            // getAuthScheme throws IllegalStateException for an unregistered id, so the catch is
            // treated as not registered.
            registered = AuthPolicy.getAuthScheme("Negotiate") != null;
        } catch (IllegalStateException ex) {
            // Ignore
            registered = false;
        }

        if (!registered) {
            log.info("Registering missing Negotiate authentication scheme");

            AuthPolicy.registerAuthScheme("Negotiate", NegotiateScheme.class);
            ArrayList<String> schemes = new ArrayList<String>();
            schemes.add("Negotiate");

            HttpParams params = DefaultHttpParams.getDefaultParams();
            // This replaces the default priority list for every client built on the default
            // params, leaving Negotiate as the only listed scheme.
            params.setParameter("http.auth.scheme-priority", schemes);
        } else {
            log.info("Negotiate authentication scheme already registered");
        }
    }
}
