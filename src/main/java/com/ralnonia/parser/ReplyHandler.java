package com.ralnonia.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the reply parsers: collects each element's text and hands the subclass the element's
 * local name and its trimmed text.
 */
abstract class ReplyHandler extends DefaultHandler {
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start and end, so an outer element's text holds only what follows its
		// last child.
		text.setLength(0);
		// Names are matched by localName, which SAX fills only when the parser is namespace-aware.
		start(localName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Trimmed, so "  12 \n" becomes "12"; text is never null.
		end(localName, text.toString().trim());
		text.setLength(0);
	}

	void start(String name) {
	}

	abstract void end(String name, String text);

	/** Empty or not a number gives 0. */
	static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int toInt(String s) {
		// Truncates towards zero, "12.7" -> 12 and "-3.9" -> -3; values beyond the int range
		// clamp, "1e10" -> 2147483647.
		return (int) toDouble(s);
	}
}
