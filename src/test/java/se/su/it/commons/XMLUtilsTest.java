/*
 * Checks that XMLUtils.rewrite exposes a bean's getters as child elements of a root element named
 * bean, applies the given XSLT, and returns the output as bytes.
 */
package se.su.it.commons;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XMLUtilsTest {

    /**
     * Public and static so its getters can be read from outside the test class.
     */
    public static class Person {
        public String getName() {
            return "Ada";
        }

        public int getAge() {
            return 36;
        }
    }

    @Test
    public void rewriteTransformsTheBeanProperties() throws Exception {
        // Text output gives exactly "Ada is 36", with no XML declaration or markup.
        String xslt = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:output method='text'/>"
                + "<xsl:template match='/bean'><xsl:value-of select='name'/> is <xsl:value-of select='age'/>"
                + "</xsl:template></xsl:stylesheet>";
        byte[] out = XMLUtils.rewrite(new ByteArrayInputStream(xslt.getBytes("UTF-8")), new Person());
        assertEquals("Ada is 36", new String(out, "UTF-8"));
    }
}
