/*
 * Converts between a list of PrivateData and the XML text that stores them. parserPrivateData
 * first unescapes backslash-quoted quotes, then parses the text with JDOM and builds one entry per
 * child of the root element. generatePrivateDataStr writes a cloudevice root in the device:cloud
 * namespace with one device child per entry. Parse errors are printed and give an empty list
 * rather than an exception.
 */
package com.elnolor.ecosphere.engine.http.privatedata;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PrivateDataUtil {

	/**
	 * True for null, the empty string, or text made only of spaces, tabs, carriage returns and
	 * newlines; any other character, including other whitespace such as a form feed, makes it
	 * false.
	 */
	public static boolean isEmpty(String _str) {
		if ((_str == null) || ("".equals(_str))) {
			return true;
		}
		int len = _str.length();
		for (int i = 0; i < len; i++) {
			char tempChar = _str.charAt(i);
			if ((tempChar != ' ') && (tempChar != '\t') && (tempChar != '\r')
					&& (tempChar != '\n')) {
				return false;
			}
		}
		return true;
	}

	public static ArrayList<PrivateData> parserPrivateData(
			String privateDataXMPPStr) {
		ArrayList<PrivateData> privateDatas = new ArrayList<PrivateData>();

		if (!isEmpty(privateDataXMPPStr)) {
			// Turns each backslash-quote pair back into a plain quote, so text like jid=\"a1\"
			// becomes jid="a1" before parsing.
			String xmlStr = quotationRemoveConvert(privateDataXMPPStr);
			StringReader sr = new StringReader(xmlStr);
			InputSource is = new InputSource(sr);
			Document doc = null;
			try {
				SAXBuilder builder = new SAXBuilder();
				// external entities resolve to nothing
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				doc = builder.build(is);
			} catch (JDOMException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (doc != null) {
				Element rootElement = doc.getRootElement();
				// The nickname child must be in this namespace; generatePrivateDataStr puts it
				// there through the default xmlns on its root.
				Namespace nameSpace = Namespace.getNamespace("device:cloud");
				// Every child of the root is read as a device, whatever its tag. A missing jid or
				// class attribute or nickname child leaves that field null, and the online flag
				// and group device are never set here.
				List<Element> list = rootElement.getChildren();
				for (Element element : list) {
					PrivateData privateData = new PrivateData();

					privateData.setJid(element.getAttributeValue("jid"));
					privateData.setDeviceClass(element
							.getAttributeValue("class"));
					String nickname = element.getChildText("nickname",
							nameSpace);
					privateData.setNickName(nickname);
					privateDatas.add(privateData);
				}
			}
		}
		return privateDatas;
	}

	private String quotationAddConvert(String src) {
		return src.replace("\"", "\\\"");
	}

	private static String quotationRemoveConvert(String src) {
		return src.replace("\\\"", "\"");
	}

	/**
	 * Emits the same layout that parserPrivateData reads back. The nickname is escaped as XML text,
	 * other values are appended as they are, and a null field becomes the text "null".
	 */
	public static String generatePrivateDataStr(
			ArrayList<PrivateData> privateDatas) {
		StringBuilder buf = new StringBuilder();
		buf.append("<cloudevice xmlns=\"device:cloud\">");
		for (int i = 0; i < privateDatas.size(); i++) {
			buf.append("<").append("device").append(" jid=\""
					+ privateDatas.get(i).getJid() + "\"  class=\""
					+ privateDatas.get(i).getDeviceClass() + "\" ").append(">");
			buf.append("<").append("nickname").append(">");
			buf.append(TextUtils.htmlEncode(String.valueOf(privateDatas.get(i).getNickName())));
			buf.append("</nickname>");
			buf.append("</device>");
		}
		buf.append("</cloudevice>");
		return buf.toString();
	}

}
