/*
 * Tests the small static helpers one area at a time. UPPER and NOT_B are shared
 * commons-collections callbacks for the array helpers, and ok(taken) builds the uid-acceptance
 * predicates that suniqueUID consults. Each test states a fixed input and its exact expected
 * output, so the assertions double as worked examples.
 */
package se.su.it.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The small helpers: arrays, retries, dates, E.164 numbers, files, passwords, uids and SSNs.
 */
public class HelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Goes through toString, so it works for any non-null element.
     */
    private static final Transformer UPPER = new Transformer() {
        public Object transform(Object o) {
            return o.toString().toUpperCase();
        }
    };

    /**
     * Uses "b".equals(o), so a null element passes the filter.
     */
    private static final Predicate NOT_B = new Predicate() {
        public boolean evaluate(Object o) {
            return !"b".equals(o);
        }
    };

    @Test
    public void arrayUtils() {
        String[] a = {"a", "b", "c"};
        // Order is kept throughout: filter keeps the accepted elements, and find returns the first
        // accepted one, "a".
        assertEquals(Arrays.asList("A", "B", "C"), ArrayUtils.toCollection(a, UPPER));
        assertArrayEquals(new String[]{"a", "c"}, ArrayUtils.filter(a, String.class, NOT_B));
        assertArrayEquals(a, ArrayUtils.toArray(Arrays.asList(a), String.class));
        assertArrayEquals(new String[]{"A", "B", "C"}, ArrayUtils.collect(a, String.class, UPPER));
        assertEquals("a", ArrayUtils.find(a, NOT_B));
        assertEquals("a, b, c", ArrayUtils.join(a, ", "));
        // The range is start inclusive and end exclusive: indices 1 and 2 give "b-c".
        assertEquals("b-c", ArrayUtils.join(a, "-", 1, 3));
        assertEquals("", ArrayUtils.join(new String[0], ", "));
    }

    @Test
    public void retrySucceedsAfterFailures() throws Exception {
        // A one-element array, because the anonymous Task cannot assign a local variable of the
        // method.
        final int[] runs = {0};
        // The task fails on runs 1 and 2 and succeeds on run 3, which the controller's limit of 3
        // allows.
        RetryUtils.retry(new Task() {
            public void run() throws Exception {
                if (++runs[0] < 3) {
                    throw new Exception("not yet");
                }
            }
        }, new ConstantRetryController(3, 1));
        assertEquals(3, runs[0]);
    }

    @Test
    public void retryGivesUpWithTheTasksException() throws Exception {
        final int[] runs = {0};
        final Exception failure = new IllegalStateException("down");
        try {
            // With ConstantRetryController(2, 1), the task runs three times: once, then two
            // retries. After that the task's own exception object is rethrown unwrapped, which
            // assertSame checks.
            RetryUtils.retry(new Task() {
                public void run() throws Exception {
                    runs[0]++;
                    throw failure;
                }
            }, new ConstantRetryController(2, 1));
            fail("no exception");
        } catch (IllegalStateException ex) {
            assertSame(failure, ex);
        }
        assertEquals(3, runs[0]);
    }

    @Test
    public void x208DateIsInUtc() {
        // 2020-01-02 03:04:59 UTC
        assertEquals("202001020304Z", DateAndTimeUtils.translateTox208(new Date(1577934299000L)));
    }

    @Test
    public void e164() throws Exception {
        // Bare digits get a leading +, and an already prefixed number is kept. Of the cases here,
        // 5 and 11 digits pass, while 4 and 16 digits fail with the input in the message.
        assertEquals("+46812345678", E164Utils.normalize("46812345678"));
        assertEquals("+46812", E164Utils.normalize("+46812"));
        assertEquals(46812345678L, E164Utils.longValue("+46812345678"));
        // The extension is the last 4 digits of 46812345678, which is 5678.
        assertEquals(5678, E164Utils.extensionOf(46812345678L, 4));
        for (String bad : new String[]{"1234", "1234567890123456"}) {
            try {
                E164Utils.normalize(bad);
                fail("no exception for " + bad);
            } catch (IllegalArgumentException ex) {
                assertTrue(ex.getMessage().contains(bad));
            }
        }
    }

    @Test
    public void fileUtils() throws Exception {
        assertEquals(new File("/"), FileUtils.getRoot(new File("/a/b/c")));

        File root = tmp.newFolder("root");
        new File(root, "keep/deep").mkdirs();
        new File(root, "skip/hidden").mkdirs();
        new File(root, "keep/f.txt").createNewFile();
        final List<String> seen = new ArrayList<String>();
        // Returning false for "skip" keeps find out of that directory, so "hidden" is never
        // reported. The five entries are root, keep, deep, skip and f.txt, and a parent is
        // reported before its child.
        FindFilter filter = new FindFilter() {
            public boolean directory(File directory) {
                seen.add("d:" + directory.getName());
                return !directory.getName().equals("skip");
            }

            public void file(File file) {
                seen.add("f:" + file.getName());
            }
        };
        FileUtils.find(root, filter);
        assertEquals(5, seen.size());
        assertTrue(seen.containsAll(Arrays.asList("d:root", "d:keep", "d:deep", "d:skip", "f:f.txt")));
        assertTrue(seen.indexOf("d:keep") < seen.indexOf("d:deep"));
        try {
            // A missing start directory raises IOException naming the path.
            FileUtils.find(new File(root, "missing"), filter);
            fail("no exception");
        } catch (IOException ex) {
            assertTrue(ex.getMessage().contains("missing"));
        }
    }

    @Test
    public void passwords() throws Exception {
        // Arguments are the count, the minimum and maximum length, and the alphabet: 20 words of 8
        // to 12 characters drawn from a and b. With equal bounds, genRandomPassword gives exactly
        // 10 characters.
        String[] words = PasswordUtils.genRandomPasswords(20, 8, 12, "ab".toCharArray());
        assertEquals(20, words.length);
        for (String w : words) {
            assertTrue(w, w.matches("[ab]{8,12}"));
        }
        assertEquals(10, PasswordUtils.genRandomPassword(10, 10).length());
    }

    @Test
    public void principals() {
        // The realm after @ is stripped, a name without @ is returned as is, and null passes
        // through.
        assertEquals("alice", PrincipalUtils.getLocalPart("alice@EXAMPLE.ORG"));
        assertEquals("alice", PrincipalUtils.getLocalPart("alice"));
        assertNull(PrincipalUtils.getLocalPart(null));
    }

    @Test
    public void suniqueUIDFallsBackToTheNextMix() {
        // Letters are lowercased and lose their diacritics: Märta and Öberg give "ma" and "ob",
        // then four digits.
        assertTrue(PrincipalUtils.suniqueUID("Märta", "Öberg-Ek", ok(null)).matches("maob[0-9]{4}"));
        // Every uid of the first mix is taken, so the second (one and three letters) is used.
        assertTrue(PrincipalUtils.suniqueUID("Märta", "Öberg", ok("maob")).matches("mobe[0-9]{4}"));
        try {
            // ok("") rejects every uid, since each string starts with "". The error names the
            // normalized "marta oberg".
            PrincipalUtils.suniqueUID("Märta", "Öberg", ok(""));
            fail("no exception");
        } catch (IllegalArgumentException ex) {
            assertTrue(ex.getMessage().contains("marta oberg"));
        }
        // A surname of two letters has none of the mixes that take three or four of it.
        assertTrue(PrincipalUtils.suniqueUID("Åsa", "Li", ok("asli")).matches("asal[0-9]{4}"));
        try {
            // Cyrillic names are refused even though every uid would be accepted.
            PrincipalUtils.suniqueUID("Иван", "Петров", ok(null));
            fail("no exception");
        } catch (IllegalArgumentException ex) {
        }
    }

    /** A predicate that takes every uid but those that start with taken. */
    private static Predicate ok(final String taken) {
        return new Predicate() {
            public boolean evaluate(Object uid) {
                // ok(null) accepts everything; otherwise any uid starting with taken is rejected.
                return taken == null || !((String) uid).startsWith(taken);
            }
        };
    }

    @Test
    public void ssn() {
        // A 10-digit number with the flag false passes validation without an exception.
        SSNUtils.validate("7001011234", false);
        // The short form drops the century: 197001011234 becomes 7001011234, and a number already
        // 10 digits long is unchanged.
        assertEquals("7001011234", SSNUtils.toShort("197001011234"));
        assertEquals("7001011234", SSNUtils.toShort("7001011234"));
        try {
            // Eleven digits is rejected, and the message is compared verbatim.
            SSNUtils.toShort("19700101123");
            fail("no exception");
        } catch (IllegalArgumentException ex) {
            assertEquals("Felaktigt personnummer", ex.getMessage());
        }
    }
}
