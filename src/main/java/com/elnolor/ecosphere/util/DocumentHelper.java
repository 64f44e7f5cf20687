package com.elnolor.ecosphere.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentHelper {
	static DocumentBuilder db;
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	TransformerFactory tf;
	Transformer transformer;

	public DocumentHelper() throws ParserConfigurationException,
			TransformerConfigurationException {
		// refuse DOCTYPE declarations so parsed input cannot pull in external entities
		try {
			// Parsers that do not recognise this feature throw, and the fallback only turns off
			// entity-reference expansion.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			dbf.setExpandEntityReferences(false);
		}
		db = dbf.newDocumentBuilder();
		tf = TransformerFactory.newInstance();
		transformer = tf.newTransformer();
		// Without the declaration, the output string starts directly at the root element.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	}

	public Document createDocument() throws ParserConfigurationException {
		return db.newDocument();
	}

	public Document createDocument(String xml)
			throws ParserConfigurationException, SAXException, IOException {
		InputSource is = new InputSource();
		// A character stream is text that is already decoded, so any encoding named in the XML
		// declaration is not used to read it.
		is.setCharacterStream(new StringReader(xml));
		return db.parse(is);
	}

	public Element createTodoElement(Document doc, String todoValue) {
		// <todo>
		Element todoNode = doc.createElement("todo");
		todoNode.appendChild(doc.createTextNode(todoValue));
		return todoNode;
	}

	public Element createSimpleElement(Document doc, String tagName,
			String value) {
		// <tagName>value</tagName>
		Element el = doc.createElement(tagName);
		el.appendChild(doc.createTextNode(value));
		return el;
	}

	public String transformDomToString(Document doc)
			throws TransformerException {
		DOMSource source = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		Result resultStr = new StreamResult(writer);
		transformer.transform(source, resultStr);
		return writer.toString();
	}

	public String getCommand(Document doc) {
		NodeList nodes = doc.getElementsByTagName("todo");
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}

	public Document getCtlDoc(Document doc) {
		NodeList nodes = doc.getElementsByTagName("ctl");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			Document document = null;
			try {
				document = createDocument();
				// A node belongs to one Document, so the subtree is deep-cloned and then adopted
				// before it is appended; the source document is left unchanged.
				document.appendChild(document.adoptNode(node.cloneNode(true)));
			} catch (ParserConfigurationException e) {
				// On failure the stack trace is printed and null is returned, the same result as
				// when no ctl element exists.
				e.printStackTrace();
			}
			return document;
		}
		return null;
	}

	public Document getQueryDoc(Document doc) {
		NodeList nodes = doc.getElementsByTagName("query");
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			Document document = null;
			try {
				document = createDocument();
				// Same copying as getCtlDoc, applied to the first query element.
				document.appendChild(document.adoptNode(node.cloneNode(true)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			return document;
		}
		return null;
	}

}
