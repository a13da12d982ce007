/*
 * Runs a SAX parse of source with this object as handler and returns sourceItem. This class
 * overrides no SAX callbacks, so parsing here does not assign sourceItem, and parse() returns
 * whatever value the base class field holds.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SimpleTotalQueueParseHandler extends AbsTotalQueueParseHandler{

	public SimpleTotalQueueParseHandler(String source) {
		super(source);
	}

	@Override
	public SourceItemBase parse() {
		try {
			InputStream sis = new ByteArrayInputStream(source.getBytes("utf-8"));
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities and the external DTD are turned off, so the parser reads only the
			// given string.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(sis, this);
			sis.close();
		} catch (Exception e) {
			// Encoding, configuration and parse errors are printed and swallowed, and the current
			// sourceItem is still returned.
			e.printStackTrace();
		}
		return sourceItem;
	}

}
