package se.su.it.commons;

/**
 * Identity to run a command as: a user and, optionally, a keytab to get the user's tickets from.
 *
 * @see se.su.it.commons.ExecUtils#runCmd(String, String[], ExecIdentity) runCmd
 */
public class ExecIdentity {

    private String user;
    private String keytab;

    /**
     * Constructor.
     *
     * @param user User to run as.
     */
    public ExecIdentity(String user) {
        this(user, null);
    }

    /**
     * Constructor.
     *
     * @param user User to run as.
     * @param keytab Keytab holding the user's keys, or <code>null</code>.
     */
    public ExecIdentity(String user, String keytab) {
        this.user = user;
        this.keytab = keytab;
    }

    public String getUser() {
        return user;
    }

    public String getKeytab() {
        return keytab;
    }
}
