package se.su.it.commons;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Utility class for passwords.
 *
 */
public class PasswordUtils {

    /**
     * <p>Known vocabulary to use when generating passwords. Lowercase letters are written out twice, giving
     * them a higher weight. Easily confused characters are left out.</p>
     */
    final static char[] VOCABULARY =
            ("abcdefghjkmnopqrstuvxyz"
            + "abcdefghjkmnopqrstuvxyz"
            + "ABCDEFGHJKMNPQRSTUVXYZ"
            + "123456789#%+?-=!").toCharArray();

    /**
     * Generate random password(s) from a vocabulary of characters.
     * 
     * @param nwords Number of passwords to generate.
     * @param minSize Minimum size of password(s).
     * @param maxSize Maximum size of password(s).
     * @param vocabulary Vocabulary to use for selecting characters.
     * @return Random password(s).
     * @throws java.security.NoSuchAlgorithmException Unable to locate correct algorithm for random generator.
     */
    public static String[] genRandomPasswords(
            int nwords,
            int minSize,
            int maxSize,
            char[] vocabulary)
            throws NoSuchAlgorithmException {
        // A new SecureRandom is created for each call.
        return genRandomPasswords(nwords, minSize, maxSize, vocabulary, new SecureRandom());
    }

    /**
     * Generate random password(s) from a vocabulary of characters.
     *
     * @param nwords Number of passwords to generate.
     * @param minSize Minimum size of password(s).
     * @param maxSize Maximum size of password(s).
     * @param vocabulary Vocabulary to use for selecting characters.
     * @param rand Random generator to use for selecting vocabulary.
     * @return Random password(s).
     * @throws java.security.NoSuchAlgorithmException
     */
    public static String[] genRandomPasswords(
            int nwords,
            int minSize,
            int maxSize,
            char[] vocabulary,
            Random rand)
            throws NoSuchAlgorithmException {

        // An empty vocabulary makes nextInt(0) throw IllegalArgumentException. VOCABULARY holds 46
        // lowercase entries (23 letters twice), 22 uppercase, 9 digits and 7 symbols, 84 in all,
        // so a lowercase letter is drawn about 55% of the time.
        int vsize = vocabulary.length;
        // A spread of 0 or less fixes the length at minSize, e.g. (10, 10) yields exactly 10
        // characters.
        int spread = maxSize - minSize;
        // nwords of 0 returns an empty array.
        String[] words = new String[ nwords ];

        for (int w = 0; w < nwords; w++) {

            // Get a random size for the password.
            int length = (spread > 0 ? rand.nextInt(spread + 1) : 0) + minSize;

            char[] password = new char[ length ];

            for (int x = 0; x < length; x++) {
                // Draws are independent, so characters may repeat.
                int rp = rand.nextInt(vsize);
                password[ x ] = vocabulary[ rp ];
            }

            words[ w ] = String.valueOf(password);
        }

        return words;
    }

    /**
     * Generate a random password from a vocabulary of characters.
     *
     * @param minSize Minimum size of password.
     * @param maxSize Maximum size of password.
     * @param vocabulary Vocabulary to use for selecting characters.
     * @return Random password.
     * @throws java.security.NoSuchAlgorithmException Unable to locate correct algorithm for random generator.
     */
    public static String genRandomPassword(
            int minSize,
            int maxSize,
            char[] vocabulary)
            throws NoSuchAlgorithmException {
        String[] words = genRandomPasswords(1, minSize, maxSize, vocabulary);
        return words[0];
    }

    /**
     * Generate a random password from a vocabulary.
     *
     * {@link #VOCABULARY} is being used as vocabulary.
     *
     * @param minSize Minimum size of password.
     * @param maxSize Maximum size of password.
     * @return Random password
     * @throws java.security.NoSuchAlgorithmException Unable to locate correct algorithm for random generator.
     */
    public static String genRandomPassword(
            int minSize,
            int maxSize)
            throws NoSuchAlgorithmException {
        return genRandomPassword(minSize, maxSize, VOCABULARY);
    }
}
