package se.su.it.commons;

/**
 * E.164 utilities.
 *
 */
public class E164Utils {

    /**
     * Normalize a E.164 number by adding leading "+".
     *
     * @param number Number to normalize.
     * @return Normalized E.164 number.
     * @throws java.lang.IllegalArgumentException Number is to long or to short.
     */
    public static String normalize(String number) throws IllegalArgumentException {
        // A leading "+" is not counted. The characters themselves are not checked here.
        int size = number.length() - (number.indexOf("+") == 0 ? 1 : 0);
        if (size < 5 || size > 15) {
            throw new IllegalArgumentException("Illegal E.164 number size: " + number);
        }

        // Adds "+" only when it is not already the first character.
        return number.indexOf("+") == 0 ? number : "+" + number;
    }

    /**
     * Get long value of E.164 number.
     *
     * @param number Number to get decimal value for.
     * @return Long value.
     * @throws java.lang.Exception
     */
    public static long longValue(String number) throws Exception {
        // Parses the digits after the "+". Any non-digit throws NumberFormatException.
        return Long.parseLong(normalize(number).substring(1));
    }

    /**
     * Get internal E.164 extension of a number.
     *
     * @param number Number to extract extension from.
     * @param length Length of extension.
     * @return Integer value of extension.
     * @throws java.lang.Exception
     */
    public static int extensionOf(String number, int length) throws Exception {
        String nn = normalize(number);
        // Takes the last length characters, e.g. "+46812345678" with length 4 gives 5678. Leading
        // zeros are lost: "0012" gives 12.
        return Integer.parseInt(nn.substring(nn.length() - length));
    }

    /**
     * Get internal E.164 extension of a number.
     *
     * @param number Number to extract extension from.
     * @param length Length of extension.
     * @return Integer value of extension.
     * @throws java.lang.Exception
     */
    public static int extensionOf(long number, int length) throws Exception {
        // The Long's string has no "+", so normalize adds one before the length check.
        return extensionOf(Long.toString(number), length);
    }
}
