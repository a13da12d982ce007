/*
 * Parses one ListRoot XML fragment into an AlbumInfo using SAX. startElement records the open
 * element's name, and characters adds text to the URL, Metadata or Source buffer that matches it.
 * When ListRoot closes, endElement decodes the Metadata text, fills the AlbumInfo from it, then
 * sets playUri and sourceType. parse() feeds the source string to the parser with this object as
 * handler and returns the AlbumInfo made in the constructor, even when parsing throws. After each
 * ListRoot the buffers are cleared, so each fragment starts with empty buffers.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import com.android.wiimu.model.AlbumInfo;
import com.android.wiimu.model.cling_callback.playqueue.AlbumInfoXmlParse;
import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumHandler extends DefaultHandler {
	
	StringBuffer sbURL = null;
	StringBuffer sbSource = null;
	StringBuffer sbMetadata = null;
	String qName = null;
	StringBuffer sb = null;
	String source;
	AlbumInfo sourceItem;

	public AlbumHandler(String source) {
		this.source = source;
		sourceItem = new AlbumInfo();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text goes to the buffer of the open element; text between elements is dropped. SAX may
		// deliver one element's text in several chunks, so the buffers append rather than assign.
		if (this.qName == null)
			return;

		String content = new String(ch, start, length);
		
		if (qName.equals("URL")) {
			if (sbURL == null) {
				sbURL = new StringBuffer();
			}
			sbURL.append(content);
		}
		else if (qName.equals("Metadata")) {
			if (sbMetadata == null) {
				sbMetadata = new StringBuffer();
			}
			sbMetadata.append(content);
		}
		else if (qName.equals("Source")) {
			if (sbSource == null) {
				sbSource = new StringBuffer();
			}
			sbSource.append(content);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.qName = null;
		// The condition reduces to qName not equal to "ListRoot", so only the ListRoot end tag
		// fills the AlbumInfo.
		if ((qName == null) || !((qName != null) && (qName.equals("ListRoot")))) {
			return;
		}

		// If no Metadata element was read, sbMetadata is null and the NullPointerException is
		// caught here, so playUri and sourceType are still set below.
		try {
			AlbumInfo albumInfo = AlbumInfoXmlParse.convert2AlbumInfo(XmlUtilPlayQueue
					.Decode(sbMetadata.toString()));

			sourceItem.parse(albumInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// playUri is set outside the try, so it is assigned even when decoding the metadata
		// failed.
		sourceItem.playUri = sbURL.toString();
		
		 // sourceType keeps its existing value when the fragment had no Source element.
		 if (sbSource != null)
			 sourceItem.sourceType = sbSource.toString();

		// The buffers are cleared so a later ListRoot in the same input does not add to the text
		// of this one.
		sbMetadata = null;
		sbSource = null;
		sbURL = null;
	}

	public AlbumInfo parse() {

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
			e.printStackTrace();
		}
		// Parse errors are only printed, so the caller may get a partly filled AlbumInfo;
		// CurrentQueueController drops it when playUri is empty.
		return sourceItem;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Only the innermost open element is kept; a nested start tag replaces it until the next
		// end tag clears it.
		this.qName = qName;
	}

}
