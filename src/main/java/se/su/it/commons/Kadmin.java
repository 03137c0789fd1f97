package se.su.it.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * For creating principals in a Kerberos 5 realm using the kadmin command.
 *
 *
 */
public class Kadmin {

    /**
     * Keys read: kadmin (the command, default "kadmin"), admin, keytab and realm.
     */
    private Properties cfg;

    /**
     * Create a Kadmin instance.
     *
     * @param p Properties used as configuration. In addition, property <code>kadmin</code> is the path to the kadmin command.
     * @return New Kadmin instance.
     */
    public static Kadmin newInstance(Properties p) {
        if (p == null) {
            p = new Properties();

            // Loaded through the context class loader. A missing or unreadable file surfaces as
            // IllegalArgumentException.
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("kadmin.properties");
            if (in == null) {
                throw new IllegalArgumentException("Missing kadmin.properties in CLASSPATH - please provide settings for " + Kadmin.class.getName());
            }

            try (InputStream stream = in) {
                p.load(stream);
            } catch (IOException ex) {
                throw new IllegalArgumentException(ex);
            }

        }

        return new Kadmin(p);
    }

    /**
     * See {@link #newInstance(Properties) newInstance}.
     *
     * @return new intance.
     */
    public static Kadmin newInstance() {
        return newInstance(null);
    }

    /**
     * Constructor.
     *
     * @param p Properties used as configuration.
     */
    protected Kadmin(Properties p) {
        cfg = p;
    }

    private String _c(String key, String dflt) {
        return cfg.getProperty(key, dflt);
    }

    private String _c(String key) {
        return _c(key, null);
    }

    private String _p(String uid) {
        return uid + "@" + _c("realm");
    }

    /**
     * Quotes s as one word of a kadmin command line.
     */
    private String _q(String s) {
        // A line break would end the command, and kadmin would run the rest as a command of its own.
        if (s.indexOf('\n') != -1) {
            throw new IllegalArgumentException("Line break in kadmin argument");
        }
        return "\"" + s.replaceAll("[\\\\\"]", "\\\\$0") + "\"";
    }

    /**
     * Check if user exists.
     *
     * @param uid Username.
     * @return <code>true</code> if user exists.
     */
    public boolean principalExists(String uid) {
        try {
            // admin serves both as the kadmin principal (-p) and as the identity the command runs
            // as.
            String out = ExecUtils.exec(
                    _c("kadmin", "kadmin"), new String[]{
                        "-p", _c("admin"),
                        "-K", _c("keytab"),
                        "get",
                        "-t",
                        _p(uid)
                    }, _c("admin"));

            // This relies on kadmin's message text. Any other output counts as the principal
            // existing.
            if (out.contains("Principal does not exist")) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            // Any failure, including a nonzero exit, reads as "does not exist", so
            // resetOrCreatePrincipal will then try to create the principal.
            return false;
        }
    }

    /**
     * Create a principal for a specific user.
     *
     * @param uid User id of user to create.
     * @throws java.lang.Exception
     */
    public void createPrincipal(String uid) throws Exception {
        // -r gives the new principal a random key, which setPassword later replaces. Tickets, the
        // principal and the password are all set never to expire.
        ExecUtils.exec(_c("kadmin", "kadmin"), new String[]{
            "-p", _c("admin"),
            "-K", _c("keytab"),
            "add",
            "-r",
            "--max-ticket-life=unlimited",
            "--max-renewable-life=unlimited",
            "--expiration-time=never",
            "--pw-expiration-time=never",
            "--attributes=", _p(uid)
        }, _c("admin"));
    }

    /**
     * Delete a user.
     *
     * @param uid User id of user to delete.
     * @throws java.lang.Exception
     */
    public void deletePrincipal(String uid) throws Exception {
        ExecUtils.exec(_c("kadmin", "kadmin"), new String[]{
            "-p", _c("admin"),
            "-K", _c("keytab"),
            "delete",
            _p(uid)
        }, _c("admin"));
    }

    /**
     * Set password for a user.
     *
     * @param uid Username.
     * @param pw Password used.
     * @throws java.lang.Exception
     */
    public void setPassword(String uid, String pw) throws Exception {
        // The command goes to kadmin on stdin, so the password does not show in the process list.
        String cpw = "cpw " + _q("--password=" + pw) + " " + _q(_p(uid)) + "\n";
        Process p = ExecUtils.runCmd(_c("kadmin", "kadmin"), new String[]{
            "-p", _c("admin"),
            "-K", _c("keytab")
        }, _c("admin"));
        Writer in = new OutputStreamWriter(p.getOutputStream());
        in.write(cpw);
        in.close();
        ExecUtils.processOutputToString(p);
    }

    /**
     * Generates a new random password, creates the principal if it doesnt exist, and sets new password for the principal.
     *
     * @param uid Username.
     * @return Password.
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.naming.NamingException
     * @throws java.lang.Exception
     */
    public String resetOrCreatePrincipal(String uid)
            throws NoSuchAlgorithmException, NamingException, Exception {

        // Create a password for the new user
        String pw = PasswordUtils.genRandomPassword(10, 10);

        // Check if the user already exists in Kerberos
        if (!principalExists(uid)) {
            // Create the Kerberos principal
            createPrincipal(uid);
        }

        // Set the Kerberos password
        setPassword(uid, pw);

        // Returned in clear. Min and max of 10 give exactly ten characters from VOCABULARY.
        return pw;
    }
}
