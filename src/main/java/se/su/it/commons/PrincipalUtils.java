package se.su.it.commons;

import java.util.Random;

import org.apache.commons.collections.Predicate;

/**
 * Utility class for LDAP principals.
 */
public class PrincipalUtils {

    private static final String FROM = "\u00e5\u00e4\u00f6"; // Swedish characters
    private static final String TO = "aao";

    /**
     * Get username of an principal identity. A username has no trailing <code>@DOMAIN</code>.
     *
     * @param p Principal to get user name from.
     * @return Username of principal.
     */
    public static String getLocalPart(String p) {

        if (p == null) {
            return null;
        }

        // Splits at the first "@". A string without one is returned whole.
        int i = p.indexOf("@");
        if (i == -1) {
            return p;
        }

        return p.substring(0, i);
    }

    /**
     * Maps character i of from to character i of to, so to must be at least as long as from. Only
     * lowercase å, ä and ö are listed, so callers lowercase first.
     */
    private static String _tr(String x, CharSequence from, CharSequence to) {

        for (int i = 0; i < from.length(); i++) {
            char fc = from.charAt(i);
            char tc = to.charAt(i);

            x = x.replace(fc, tc);
        }

        return x;
    }

    private static String _touidcset(String x) {
        // Drops digits, spaces, hyphens and every other character outside a-z.
        return x.replaceAll("[^a-z]", "");
    }

    private static String suniqueUID(String givenName, int gnl, String sn, int snl, Predicate ok) {
        Random rnd = new Random();
        // Seeded from thread id and time, so concurrent callers are unlikely to share a sequence.
        rnd.setSeed(Thread.currentThread().getId() * System.currentTimeMillis());

        // A name shorter than its part of this mix gives no uid, so the caller tries the next mix.
        if (givenName.length() < gnl || sn.length() < snl) {
            return null;
        }

        for (int i = 0; i < 500; i++) {
            // Letters plus four zero-padded digits, e.g. "asa", 2, "oberg", 2 can give "asob0042".
            String uid = String.format("%s%s%04d", givenName.substring(0, gnl), sn.substring(0, snl), rnd.nextInt(10000));
            if (ok.evaluate(uid)) {
                return uid;
            }
        }

        return null;
    }

    /**
     * Try to create a unique user identity, or a username (uid) from a given name and a surname.
     *
     * @param givenName Name given.
     * @param sn Surname.
     * @param p Predicate which must return <code>true</code> if uid is unique/OK.
     * @return A unique uid.
     * @throws java.lang.IllegalArgumentException unable to allocate a uid.
     */
    public static String suniqueUID(String givenName, String sn, Predicate p) {

        // Transliterate Swedish characters and drop everything outside a-z.
        givenName = _touidcset(_tr(givenName.toLowerCase(), FROM, TO));
        sn = _touidcset(_tr(sn.toLowerCase(), FROM, TO));

        // First try with two characters each from given name and surname.
        String uid = suniqueUID(givenName, 2, sn, 2, p);

        // If we dont get in, we tries with a different sub-group mix.
        if (uid == null) {
            // Every mix yields four letters and four digits, eight characters in all. Up to 2500
            // predicate calls happen before giving up.
            uid = suniqueUID(givenName, 1, sn, 3, p);
        }

        if (uid == null) {
            uid = suniqueUID(givenName, 3, sn, 1, p);
        }

        if (uid == null) {
            uid = suniqueUID(givenName, 0, sn, 4, p);
        }

        if (uid == null) {
            uid = suniqueUID(givenName, 4, sn, 0, p);
        }

        if (uid == null) {
            throw new IllegalArgumentException(
                    "Unable to allocate a uid for " + givenName + " " + sn);
        }

        return uid;
    }
}
