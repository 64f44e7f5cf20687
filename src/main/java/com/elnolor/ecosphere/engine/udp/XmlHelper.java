/*
 * Wraps one JAXP DocumentBuilder and one Transformer, built once in the constructor and reused by
 * every call, to build, parse, split and serialize the small XML messages UdpConnection exchanges.
 * Incoming text goes through createDocument(String). getCtlDoc, getCtlsFromDoc and getQueryDoc
 * then copy matching elements into new Documents of their own. Outgoing messages are built with
 * createDocument(), createRootElement and the element helpers, then turned into text by
 * transformDomToString.
 */
package com.elnolor.ecosphere.engine.udp;

import android.util.Log;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 简单的xml生成和解析
 * 
 * 
 */
public class XmlHelper {
	private final String LOG_TAG = "hjy-XMLHandler";
	/**
	 * Parser and serializer state shared by all methods; the constructor either fills all four or
	 * throws.
	 */
	DocumentBuilderFactory dbf;
	DocumentBuilder db;
	TransformerFactory tf;
	Transformer transformer;

	/**
	 * 
	 * 
	 * @throws TransformerConfigurationException
	 * @throws ParserConfigurationException
	 */
	public XmlHelper() throws ParserConfigurationException,
			TransformerConfigurationException {
		dbf = DocumentBuilderFactory.newInstance();
		db = dbf.newDocumentBuilder();
		// 外部实体一律解析为空
		db.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		tf = TransformerFactory.newInstance();
		transformer = tf.newTransformer();
		// 设置“略过xml版本”，默认不会转换为xml文档(just a string)
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	}

	// =============generate Element=============
	public Document createDocument() throws ParserConfigurationException {
		Document doc = db.newDocument();
		return doc;
	}

	/**
	 * 从String类型的xml创建dom对象
	 * 
	 * @param xml
	 * @return
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public Document createDocument(String xml)
			throws ParserConfigurationException, SAXException, IOException {
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(xml));
		// Parses with the shared builder, so the entity resolver set in the constructor applies;
		// malformed text throws SAXException to the caller.
		return db.parse(is);
	}

	public Element createTodoElement(Document doc, String todoValue) {
		Element todoNode = doc.createElement("todo");
		todoNode.appendChild(doc.createTextNode(todoValue));
		return todoNode;
	}

	public Element createSimpleElement(Document doc, String tagName,
			String value) {
		Element el = doc.createElement(tagName);
		el.appendChild(doc.createTextNode(value));
		return el;
	}

	/**
	 * 
	 * 将Dom类型的xml转为xmlString
	 * 
	 * @param doc
	 * @return 去掉xml版本号的结果(using transformer.transform())
	 * @throws TransformerException
	 */
	public String transformDomToString(Document doc)
			throws TransformerException {
		if (doc == null) {
			Log.e(LOG_TAG, "########transformDomToString null doc");
			return "";
		}
		// 将dom文档转换成字符串
		DOMSource source = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		Result resultStr = new StreamResult(writer);
		if (transformer != null) {
			transformer.transform(source, resultStr);
		} else {
			Log.e(LOG_TAG, "null transformer!");
		}
		return writer.toString();
	}

	// =============getAttribte=============

	/**
	 * 获取TodoNode中的值
	 * 
	 * @param doc
	 * @return
	 */
	public String getCommand(Document doc) {

		String result = null;
		NodeList nodes = doc.getElementsByTagName("todo");
		if (nodes.getLength() > 0) {
			result = nodes.item(0).getTextContent();
		}

		return result;
	}

	/**
	 * 从指定的收包获取ctrlDoc
	 * 
	 * @param doc
	 * @return
	 */
	public Document getCtlDoc(Document doc) {
		NodeList nodes = doc.getElementsByTagName("ctl");

		Document docToConvert = null;

		// Only the first ctl element is used. The deep clone, adopted into a fresh document, gives
		// a standalone copy whose root is that element, so changes to it leave the received
		// document alone. The result is null when there is no ctl or the builder fails.
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			try {
				docToConvert = createDocument();
				docToConvert.appendChild(docToConvert.adoptNode(node
						.cloneNode(true)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				docToConvert = null;
			}
		}

		return docToConvert;
	}

	/**
	 * 从指定的收包Doc获取ctrlDocs
	 * 
	 * @param doc
	 * @return
	 */
	public Document[] getCtlsFromDoc(Document doc) {
		// Returns null for a null document, for one with no ctl element, and when any copy fails,
		// which drops the copies already made. Otherwise the array has one standalone document per
		// ctl, in document order.
		if (doc == null) {
			Log.e("hjy-XMLHandler", "get null CtlsDoc!");
			return null;
		}
		NodeList nodes = doc.getElementsByTagName("ctl");

		Document[] docsToConvert = null;

		int count = nodes.getLength();
		if (count > 0) {
			docsToConvert = new Document[count];
			for (int i = 0; i < count; i++) {
				Node node = nodes.item(i);
				try {
					docsToConvert[i] = createDocument();
					docsToConvert[i].appendChild(docsToConvert[i]
							.adoptNode(node.cloneNode(true)));
					Log.i(LOG_TAG,
							"docToConvert="
									+ docsToConvert[i].adoptNode(node
											.cloneNode(true)));
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		return docsToConvert;
	}

	/**
	 * 从指定的收包获取queryDoc
	 * 
	 * @param doc
	 * @return
	 */
	public Document getQueryDoc(Document doc) {
		NodeList nodes = doc.getElementsByTagName("query");

		Document docToConvert = null;

		// Same as getCtlDoc but for the first query element.
		if (nodes.getLength() > 0) {
			Node node = nodes.item(0);
			try {
				docToConvert = createDocument();
				docToConvert.appendChild(docToConvert.adoptNode(node
						.cloneNode(true)));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				docToConvert = null;
			}
		}

		return docToConvert;
	}

	/**
	 * 通用
	 * 
	 * @param doc
	 * @param user
	 * @return
	 */
	public Element createRootElement(Document doc, String user) {
		// The root is created but not attached; the caller must append it to doc. xmlns is set as
		// a plain attribute with the value com:ctl, so it appears on su when serialized.
		Element root = doc.createElement("su");
		root.setAttribute("from", user);
		root.setAttribute("xmlns", "com:ctl");
		return root;

	}
}
