package se.su.it.commons;

/**
 * Utility class for Swedish social security numbers.
 *
 */
public class SSNUtils {

    /**
     * Validates a Swedish social security number (SSN). A SSN is either 12 digits long, or 10 of
     * length.
     *
     * @param nin SSN to validate.
     * @param strict Currently unused.
     * @exception IllegalArgumentException If <code>nin</code> does not have a valid length.
     */
    public static void validate(String nin, boolean strict) {

        // Only the length is checked, not the digits. A null nin throws NullPointerException.
        if ((nin.length() != 12) && (nin.length() != 10)) {
            throw new IllegalArgumentException("Felaktigt personnummer");
        }
    }

    /**
     * Change SSN from 12 digits long to 10 digits long (<code>yyyymmddxxxx</code> -&gt; <code>yymmddxxxx</code>).
     *
     * @param nin SSN to translate to short format.
     * @return <code>nin</code> converted to short format.
     * @exception IllegalArgumentException if <code>nin</code> is not a valid SSN.
     */
    public static String toShort(String nin) {
        validate(nin, false);
        // Drops the two century digits, so yyyymmddxxxx becomes yymmddxxxx. A 10-character value
        // is returned unchanged.
        return nin.length() == 12 ? nin.substring(2, 12) : nin;
    }
}
