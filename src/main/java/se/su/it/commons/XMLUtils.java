/*
 * Applies an XSLT stylesheet to a JavaBean. beanSource turns the bean's readable properties into a
 * small DOM tree. rewrite compiles a Transformer from the stylesheet stream, feeds it that tree
 * and returns the output bytes.
 */
package se.su.it.commons;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.beanutils.BeanUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtils {
    
    public static byte[] rewrite(InputStream xslt, Object bean) throws Exception {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer(new StreamSource(xslt));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Result result = new StreamResult(baos);
        transformer.transform(beanSource(bean), result);

        // The encoding and format of these bytes come from the stylesheet's xsl:output settings.
        return baos.toByteArray();
        
    }
    
    private static Source beanSource(Object bean) throws Exception {
        DOMSource ds = new DOMSource();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = db.newDocument();
        // describe maps each property name to its value as a String, which is why both casts below
        // hold.
        Map beanDescription = BeanUtils.describe(bean);
        Element root = document.createElement("bean");
        document.appendChild(root);
        
        // A bean with uid "abc" and cn "x" gives <bean><uid>abc</uid><cn>x</cn></bean>, with
        // children in the map's iteration order.
        for (Iterator it = beanDescription.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
                // Each property becomes an element named after it under the root element bean, so
                // property names must be valid XML names or createElement throws.
                Element property = document.createElement((String) entry.getKey());
                property.appendChild(document.createTextNode((String) entry.getValue()));
                root.appendChild(property);
                
        }
        
        ds.setNode(document.getDocumentElement());
        return ds;
    }
}
