/*
 * SAX handler that fills a SpotifyQueueItem with five fields from one list's XML: PresetName,
 * Source, PresetKey, PressType and Volume. The start, characters and end callbacks share the
 * current element name and one text buffer in the same way as the iHeartRadio handler; all other
 * elements are ignored.
 */
package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.XMLUtil;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SimpleTotalQueueParseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SpotifyQueueHandler extends SimpleTotalQueueParseHandler {
	String qName = null;
	StringBuffer sb = null;

	public SpotifyQueueHandler(String xmlContent) {
		super(xmlContent);
		// The Volume cast in endElement relies on this SpotifyQueueItem.
		sourceItem = new SpotifyQueueItem();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		this.qName = qName;
	}
	
	/**
	 * 收集当前节点的文本内容
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// qName keeps the last opened name after its close tag, so whitespace between tags is
		// appended to the buffer and later removed by trim.
		if (null != qName) {
			String tempContent = new String(ch, start, length);
			if(qName.equals("PresetName")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				//对子节点的值进行XML解释
				sb.append(XMLUtil.Decode(tempContent));
			}else if(qName.equals("Source")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			} else if(qName.equals("PresetKey")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("PressType")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("Volume")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	/**
	 * 结束ITEM一组的解析
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (null != qName) {
			if(qName.equals("PresetName")){
				// With no buffer yet, endElement returns and PresetName keeps its default.
				if (null == sb) {
					return;
				}
				// PresetName goes through XMLUtil.Decode twice: each chunk as it arrives, and then
				// the joined, trimmed text here.
				sourceItem.PresetName = XMLUtil.Decode(sb.toString().trim());
				sb = new StringBuffer();
			}else if(qName.equals("PresetKey")){
				if (null == sb) {
					return;
				}
				sourceItem.PresetKey = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("Source")){
				if (null == sb) {
					return;
				}
				sourceItem.Source = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("PressType")){
				if (null == sb) {
					return;
				}
				sourceItem.PressType = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("Volume")){
				if (null == sb) {
					return;
				}
				((SpotifyQueueItem)sourceItem).Volume = sb.toString().trim();
				sb = new StringBuffer();
			}
		}
	}

		
}
