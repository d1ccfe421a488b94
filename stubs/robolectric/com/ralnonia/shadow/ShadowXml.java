// Robolectric shadow standing in for android.util.Xml.parse(String, ContentHandler), whose real
// code needs the native expat parser that Robolectric lacks: runs the JDK's namespace-aware SAX
// parser instead (handlers then read localName).
package com.ralnonia.shadow;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

@Implements(android.util.Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			// throws on fatal errors without printing them, like the real parser
			reader.setErrorHandler(new DefaultHandler());
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} catch (IOException e) {
			// An IOException comes out as a SAXException here; Android's Xml.parse throws
			// AssertionError instead.
			throw new SAXException(e);
		}
	}
}
