/*
 * Integration tests against a Heimdal realm that realm.sh starts once for the class under
 * target/realm and stops afterwards. The kadmin tests create, reset and delete a principal,
 * confirm each password with a real kinit, and log kadmin's arguments through a wrapper script.
 * The Negotiate test runs an in-process HTTP server that accepts the client's token with the JVM's
 * acceptor credentials and records the client's name.
 */
package se.su.it.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.MalformedChallengeException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Kadmin and Negotiate against the tests' own Heimdal realm (src/test/kerberos/realm.sh), which
 * KRB5_CONFIG and the JVM's Kerberos properties point at.
 */
public class KerberosTest {

    private static final String REALM_SCRIPT = "src/test/kerberos/realm.sh";
    private static final String REALM_DIR = "target/realm";

    @BeforeClass
    public static void startRealm() throws Exception {
        // Run through ExecUtils.exec, so a failing start raises IOException and no test in the
        // class runs.
        ExecUtils.exec("sh", new String[]{REALM_SCRIPT, "start", REALM_DIR});
    }

    @AfterClass
    public static void stopRealm() throws Exception {
        ExecUtils.exec("sh", new String[]{REALM_SCRIPT, "stop", REALM_DIR});
    }

    /** Whether a Kerberos login of uid with pw gets a ticket. */
    private static boolean kinit(String uid, String pw) throws Exception {
        // The password is read from stdin and not from the command line. Tickets go to their own
        // cache file in the realm directory.
        Process p = new ProcessBuilder("kinit.heimdal", "--password-file=STDIN",
                "-c", "FILE:" + REALM_DIR + "/ccache.test", uid + "@COMMONS.TEST").start();
        OutputStream in = p.getOutputStream();
        // The newline ends the password, and closing the stream ends kinit's input.
        in.write((pw + "\n").getBytes("UTF-8"));
        in.close();
        // Exit status 0 is taken to mean a ticket was obtained.
        return p.waitFor() == 0;
    }

    /** The settings of kadmin.properties, with kadmin run through a script that logs its arguments. */
    private static Kadmin loggedKadmin(File log) throws Exception {
        Properties p = new Properties();
        // Loads the same kadmin.properties from the test classpath that the no-argument
        // newInstance uses, then takes the real kadmin path from its "kadmin" key.
        p.load(KerberosTest.class.getResourceAsStream("/kadmin.properties"));
        File script = new File(REALM_DIR, "kadmin-logged");
        // The wrapper appends its arguments to the log, then execs the real kadmin with them
        // unchanged. Behaviour stays the same, but every command line is recorded.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" >> " + log.getAbsolutePath()
                + "\nexec " + p.getProperty("kadmin") + " \"$@\"\n").getBytes("UTF-8"));
        script.setExecutable(true);
        p.setProperty("kadmin", script.getAbsolutePath());
        return Kadmin.newInstance(p);
    }

    @Test
    public void kadminResetsAndDeletesPrincipals() throws Exception {
        // A freshly started realm has no "kim".
        assertFalse(Kadmin.newInstance().principalExists("kim"));
        File log = new File(REALM_DIR, "kadmin-args.log");
        Kadmin kadmin = loggedKadmin(log);

        String first = kadmin.resetOrCreatePrincipal("kim");
        // The generated password has 10 characters.
        assertEquals(10, first.length());
        assertTrue(kadmin.principalExists("kim"));
        assertTrue(kinit("kim", first));

        // Resetting an existing principal yields a new password, and the old one stops working.
        String second = kadmin.resetOrCreatePrincipal("kim");
        assertNotEquals(first, second);
        assertTrue(kinit("kim", second));
        assertFalse(kinit("kim", first));

        kadmin.deletePrincipal("kim");
        assertFalse(kadmin.principalExists("kim"));
        // The passwords stay out of kadmin's command lines, which every local user can read.
        String args = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // The logged delete shows the realm appended to the bare name.
        assertTrue(args.contains("delete kim@COMMONS.TEST"));
        assertFalse(args.contains(first));
        assertFalse(args.contains(second));
    }

    @Test
    public void kadminNeedsItsSettings() {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A class loader that finds no resources.
        thread.setContextClassLoader(new ClassLoader(null) {
        });
        try {
            Kadmin.newInstance();
            fail("no exception");
        } catch (IllegalArgumentException ex) {
            assertTrue(ex.getMessage().contains("kadmin.properties"));
        } finally {
            // Restored in finally so later tests in the same thread load resources normally.
            thread.setContextClassLoader(loader);
        }
    }

    @Test
    public void negotiateAuthenticatesTheClient() throws Exception {
        final String[] seen = {null};
        // Port 0 picks a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String auth = exchange.getRequestHeaders().getFirst("Authorization");
                    // A request without a Negotiate header gets a 401 with a bare "Negotiate"
                    // challenge, which makes NegotiateScheme start a new context.
                    if (auth == null || !auth.startsWith("Negotiate ")) {
                        exchange.getResponseHeaders().add("WWW-Authenticate", "Negotiate");
                        exchange.sendResponseHeaders(401, -1);
                        return;
                    }
                    // The null credential makes the server accept with the JVM's default Kerberos
                    // credentials.
                    GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
                    // Skips the 10 characters of "Negotiate ".
                    byte[] token = Base64.getDecoder().decode(auth.substring(10));
                    byte[] reply = context.acceptSecContext(token, 0, token.length);
                    // Records the authenticated client principal for the main thread to assert on.
                    seen[0] = context.getSrcName().toString();
                    // Any reply token goes back with the 200 for the client's mutual
                    // authentication.
                    if (reply != null) {
                        exchange.getResponseHeaders().add("WWW-Authenticate",
                                "Negotiate " + Base64.getEncoder().encodeToString(reply));
                    }
                    exchange.sendResponseHeaders(200, -1);
                } catch (Exception ex) {
                    // Exceptions are only printed. The test then fails on the status code or on
                    // seen staying null.
                    ex.printStackTrace();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        try {
            // Makes httpclient use NegotiateScheme when a server offers Negotiate.
            NegotiateAuthUtils.registerNegotiateHttpAuthScheme();
            HttpClient client = new HttpClient();
            // HttpClient asks for credentials; the tickets come from the JVM's Kerberos login.
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("any", "any"));
            GetMethod get = new GetMethod("http://localhost:" + server.getAddress().getPort() + "/");
            assertEquals(200, client.executeMethod(get));
            assertEquals("client@COMMONS.TEST", seen[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test(expected = MalformedChallengeException.class)
    public void negotiateRefusesOtherChallenges() throws Exception {
        new NegotiateScheme().processChallenge("Basic realm=\"x\"");
    }
}
