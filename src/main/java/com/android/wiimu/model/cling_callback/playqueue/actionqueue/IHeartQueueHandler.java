/*
 * SAX handler that fills an IHeartQueueItem from the XML of one list. startElement records the
 * name of the element just opened, and characters appends text to one shared buffer while that
 * name is one of the known fields. endElement copies the trimmed buffer into the matching field
 * and starts a fresh buffer. Elements with other names, such as Name or the ListRoot wrapper, are
 * read but stored nowhere.
 */
package com.android.wiimu.model.cling_callback.playqueue.actionqueue;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SimpleTotalQueueParseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IHeartQueueHandler extends SimpleTotalQueueParseHandler {
	/**
	 * Name of the last opened element; it is not cleared on close, so text that follows a closing
	 * tag is still credited to that element.
	 */
	String qName = null;
	/**
	 * One buffer shared by all fields; it is null until the first known element yields text, then
	 * replaced after each stored field.
	 */
	StringBuffer sb = null;

	public IHeartQueueHandler(String xmlContent) {
		super(xmlContent);
		// Every cast in endElement relies on sourceItem being this IHeartQueueItem.
		sourceItem = new IHeartQueueItem();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Characters arriving before the next start tag, including whitespace after a close tag,
		// are judged by this name.
		this.qName = qName;
	}
	
	/**
	 * 收集当前节点的文本内容
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Null only before the first start tag. SAX may split one text node into several calls,
		// which is why text is appended rather than assigned.
		if (null != qName) {
			String tempContent = new String(ch, start, length);
			// Every listed name gets the same treatment; a name missing from this chain never
			// reaches the buffer, even if endElement handles it.
			if(qName.equals("PresetName")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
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
			}else if(qName.equals("SearchUrl")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("Login_username")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("StationID")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("Group_name")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("SrcParent")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("AutoGenerate")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("StationLimit")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("MarkSearch")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("Quality")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("UpdateTime")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("LastPlayIndex")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("RealIndex")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("TrackNumber")){
				if (null == sb) {
					sb = new StringBuffer();
				}
				sb.append(tempContent);
			}else if(qName.equals("SwitchPageMode")){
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
			// Whitespace between tags lands in the buffer too: for
			// "<PresetName>A</PresetName>\n<Source>X</Source>", the newline is appended under
			// PresetName after this reset. Source's buffer then holds "\nX", and trim yields "X".
			if(qName.equals("PresetName")){
				if (null == sb) {
					// A null buffer means no known element has produced text yet; this returns
					// from endElement only, leaving the field at its default, and parsing
					// continues.
					return;
				}
				sourceItem.PresetName = sb.toString().trim();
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
				((IHeartQueueItem)sourceItem).Volume = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("SearchUrl")){
				if (null == sb) {
					return;
				}
				sourceItem.SearchUrl = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("Login_username")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).Login_username = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("StationID")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).StationID = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("Group_name")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).Group_name = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("SrcParent")){
				if (null == sb) {
					return;
				}
				sourceItem.SrcParent = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("AutoGenerate")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).AutoGenerate = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("StationLimit")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).StationLimit = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("MarkSearch")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).MarkSearch = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("Quality")){
				if (null == sb) {
					return;
				}
				sourceItem.Quality = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("UpdateTime")){
				if (null == sb) {
					return;
				}
				sourceItem.UpdateTime = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("LastPlayIndex")){
				if (null == sb) {
					return;
				}
				sourceItem.LastPlayIndex = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("RealIndex")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).RealIndex = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("TrackNumber")){
				if (null == sb) {
					return;
				}
				sourceItem.TrackNumber = sb.toString().trim();
				sb = new StringBuffer();
			}else if(qName.equals("SwitchPageMode")){
				if (null == sb) {
					return;
				}
				((IHeartQueueItem)sourceItem).SwitchPageMode = sb.toString().trim();
				sb = new StringBuffer();
			}
		}
	}

		
}
