package com.elnolor.ecosphere.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlUtil {

    // Callers cut the text after "UTF-8" plus 3 characters, or after "?>", so the declaration is
    // written here exactly as below rather than left to the transformer (which may add standalone).
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * The document as one XML text with the declaration in front; null when it cannot be written.
     */
    public static String doc2String(Document doc) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return XML_HEADER + writer.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
            return null;
        }
    }
}
