/*
 * Parses an XML string with DOM into a flat map from tag-derived keys to text, read back through
 * get. Leaves two levels below the root are keyed by their tag name, and deeper leaves by tag plus
 * parent tag. Repeated keys get numeric suffixes from uniqueKey. Parse errors are printed, leaving
 * the map empty or partial so get returns null.
 */
package com.valletro.android;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlValueMap {

	private HashMap<String, String> values;

	public XmlValueMap(String xml) {
		// xml parser
		values = new HashMap<String, String>();
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the platform parser does not support these features
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			parseDocument(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the suffix that makes the key unused: "" if it is free, otherwise the first free
	 * number. With price and price1 taken, i=0 and i=1 recurse and "2" is returned.
	 */
	private String uniqueKey(String key, int i) {
		if (i == 0 && values.containsKey(key) || values.containsKey(key + i)) {
			return uniqueKey(key, i + 1);
		}
		return (i == 0) ? "" : i + "";
	}

	private void parseDocument(Document doc) {
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Skips child nodes that are not Elements, such as whitespace text between tags.
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			Element element = (Element) nodes.item(i);
			NodeList nList = element.getChildNodes();
			for (int j = 0; j < nList.getLength(); ++j) {
				if (!(nList.item(j) instanceof Element)) {
					continue;
				}
				Element e = (Element) nList.item(j);
				// An element with no children, or whose first child has none, counts as a leaf;
				// parseElement uses a different test.
				if (!e.hasChildNodes() || !e.getChildNodes().item(0).hasChildNodes()) {
					String key = e.getTagName() + uniqueKey(e.getTagName(), 0);
					values.put(key, e.getTextContent());
				} else {
					parseElement(e);
				}
			}
		}
	}

	private void parseElement(Element elm) {
		String elmName = elm.getTagName();
		NodeList nodes = elm.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			Element child = (Element) nodes.item(i);
			if (!child.hasChildNodes() || child.getChildNodes().getLength() <= 1) {
				// For example, a bid leaf inside quote is stored as bidquote.
				String key = child.getTagName() + elmName;
				key += uniqueKey(key, 0);
				values.put(key, child.getTextContent());
			} else {
				parseElement(child);
			}
		}
	}

	public String get(String key) {
		return values.get(key);
	}

}
