/*
 * Builds and parses the XML text for a list of key mappings. Both builders put the list name and
 * maximum size under KeyList and wrap each KeyItem fragment in numbered Key1, Key2 and so on
 * elements; the no-hint variant adds ActionFlag 1. Parsing strips those numbers so one SAX handler
 * can match a plain Key element and return one KeyItem per Key.
 */
package com.android.wiimu.model.cling_callback.playqueue.keymappingqueue;

import com.android.wiimu.model.cling_callback.playqueue.xml.XmlUtilPlayQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyMappingQueueConstants {

	/**
	 * Only written into MaxNumber; neither builder limits the list to this size, so every given
	 * item is emitted.
	 */
	public static final int MaxMappingSize = 20;

	public static final String ListName = "KeyMappingQueue";

	private KeyMappingQueueConstants() {

	}

	/**
	 * Synchronized on the class, and a null QueueContext throws NullPointerException at
	 * replaceAll. The pattern takes one or two digits, so <Key12> becomes <Key> but <Key100> stays
	 * as is and its item is never collected.
	 */
	public static synchronized List<KeyItem> convertFromQueueContext(
			String QueueContext) throws IOException,
			ParserConfigurationException, SAXException {
		// 解析前先把keyX 标签换成key
		QueueContext = QueueContext.replaceAll("<Key\\d{1,2}>", "<Key>");
		QueueContext = QueueContext.replaceAll("</Key\\d{1,2}>", "</Key>");
		return parse(QueueContext);
	}

	public static String getClearMappingQueueContext() {
		// Null makes the loop emit no Key elements, leaving only ListName and MaxNumber in the
		// list.
		return getSetKeyMappingQueueContext(null);
	}

	// 默认是有hint
	public static String getSetKeyMappingQueueContext(List<KeyItem> newKeyMappings) {
		// Keys are numbered from 1, so the third item becomes <Key3>…</Key3>; an item with a blank
		// name still yields an empty Key3 element because getKeyItemXml returns an empty string.
		String xml = "";
		xml = xml + "<?xml version=\"1.0\"?>";
		xml = xml + "<KeyList> ";
		xml = xml + "<ListName>";
		xml = xml + XmlUtilPlayQueue.Encode(ListName);
		xml = xml + "</ListName>";
		xml = xml + "<MaxNumber>" + MaxMappingSize + "</MaxNumber> ";
		for (int i = 0; newKeyMappings != null && i < newKeyMappings.size(); i++) {
			xml = xml + "<Key" + (i + 1) + ">";
			xml = xml + newKeyMappings.get(i).getKeyItemXml();
			xml = xml + "</Key" + (i + 1) + ">";
		}
		xml = xml + "</KeyList>";
		return xml;
	}
	
	/**
	 * Same output as getSetKeyMappingQueueContext plus ActionFlag 1, placed after ListName and
	 * before MaxNumber.
	 */
	public static String getSetKeyMappingQueueContextNoHint(List<KeyItem> newKeyMappings) {
		String xml = "";
		xml = xml + "<?xml version=\"1.0\"?>";
		xml = xml + "<KeyList> ";
		xml = xml + "<ListName>";
		xml = xml + XmlUtilPlayQueue.Encode(ListName);
		xml = xml + "</ListName>";
		xml = xml + "<ActionFlag>1</ActionFlag>";
		xml = xml + "<MaxNumber>" + MaxMappingSize + "</MaxNumber> ";
		for (int i = 0; newKeyMappings != null && i < newKeyMappings.size(); i++) {
			xml = xml + "<Key" + (i + 1) + ">";
			xml = xml + newKeyMappings.get(i).getKeyItemXml();
			xml = xml + "</Key" + (i + 1) + ">";
		}
		xml = xml + "</KeyList>";
		return xml;
	}

	private static List<KeyItem> parse(
			String QueueContext) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// External entities are never needed for key lists
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = parserFactory.newSAXParser();
		DefaultHandlerKeyItem handler = new DefaultHandlerKeyItem();
		// getBytes() turns the text into bytes with the platform default charset.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(
				QueueContext.getBytes());
		saxParser.parse(inputStream, handler);

		return handler.getKeyItems();

	}

	/**
	 * Remembers the last started tag and appends its text to that tag's buffer; each buffer is
	 * reset at its start tag and copied into the current KeyItem at its end tag.
	 */
	static class DefaultHandlerKeyItem extends DefaultHandler {

		List<KeyItem> keyItems = new ArrayList<KeyItem>();

		/**
		 * Null outside a Key element, so child end tags seen then change nothing.
		 */
		KeyItem keyItem;

		StringBuffer sbName = new StringBuffer();

		StringBuffer sbUrl = new StringBuffer();

		StringBuffer sbPicUrl = new StringBuffer();

		StringBuffer sbMeta = new StringBuffer();

		StringBuffer sbSource = new StringBuffer();

		/**
		 * Not cleared at end tags, so text after a closing tag lands in that tag's buffer; by then
		 * the buffer was already copied, and its next start tag resets it.
		 */
		String qName = null;

		public DefaultHandlerKeyItem() {
			super();
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			// A parser may split one text run over several calls, so text is appended, not
			// assigned.
			if (qName != null) {
				String value = new String(ch, start, length);
				if (qName.equals("Name")) {
					sbName.append(value);
				} else if (qName.equals("Key")) {
					// 不append value, 该数据无效
				} else if (qName.equals("Url")) {
					sbUrl.append(value);
				} else if (qName
						.equals("Metadata")) {
					sbMeta.append(value);
				} else if (qName
						.equals("PicUrl")) {
					sbPicUrl.append(value);
				} else if (qName
						.equals("Source")) {
					sbSource.append(value);
				}
			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Here qName is the parameter, which shadows the field of the same name.
			if (qName == null || keyItem == null) {
				return;
			}

			if (qName.equals("Key")) {
				// A non-empty Url marks a radio key, so getKeyItemXml writes Url and Metadata back
				// out.
				if (keyItem.Url != null && keyItem.Url.length() > 0) {
					keyItem.isRadioKey = true;
				}
				keyItems.add(keyItem);
				keyItem = null;
			} else if (qName.equals("Name")) {
				keyItem.Name = XmlUtilPlayQueue.Decode(sbName.toString());
			} else if (qName.equals("Url")) {
				keyItem.Url = XmlUtilPlayQueue.Decode(sbUrl.toString());
			} else if (qName.equals("Metadata")) {
				// Only Name and Url are decoded; Metadata, PicUrl and Source keep the raw buffered
				// text.
				keyItem.Metadata = sbMeta.toString();
			} else if (qName.equals("PicUrl")) {
				keyItem.PicUrl = sbPicUrl.toString();
			} else if (qName.equals("Source")) {
				keyItem.Source = sbSource.toString();
			}
		}

		public List<KeyItem> getKeyItems() {
			return keyItems;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			this.qName = qName;
			if (qName == null) {
				return;
			}
			if (qName.equals("Key")) {
				keyItem = new KeyItem();
			} else if (qName.equals("Name")) {
				// Fresh buffers keep text from one key out of the next.
				sbName = new StringBuffer();
			} else if (qName.equals("Url")) {
				sbUrl = new StringBuffer();
			} else if (qName.equals("Metadata")) {
				sbMeta = new StringBuffer();
			} else if (qName.equals("PicUrl")) {
				sbPicUrl = new StringBuffer();
			} else if (qName.equals("Source")) {
				sbSource = new StringBuffer();
			}
		}

	}

}
