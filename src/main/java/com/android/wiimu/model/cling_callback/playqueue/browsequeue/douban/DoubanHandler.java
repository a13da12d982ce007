/*
 * Turns a SAX event stream into one SourceItemDouban, the item the constructor puts in the
 * inherited sourceItem field. The events must come in a set order: startElement records the
 * element name in the qName field, characters appends that element's text to the shared buffer sb,
 * and endElement trims the buffer and writes it into the field named by the closing tag. Each
 * recognized end tag then swaps in a fresh buffer. Elements not in the name chains are skipped in
 * both methods and add no text.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.douban;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SimpleTotalQueueParseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoubanHandler extends SimpleTotalQueueParseHandler {
	
	/**
	 * Name passed to the most recent startElement. It is never cleared, so it still names the last
	 * opened element after that element has closed. characters reads this field, while
	 * endElement's parameter of the same name shadows it.
	 */
	String qName = null;
	/**
	 * One buffer shared by all recognized elements. It is null until the first characters call for
	 * a recognized name. After that, each recognized end tag replaces it with a fresh empty
	 * buffer, so it never returns to null.
	 */
	StringBuffer sb = null;

	/**
	 * Replaces the inherited sourceItem with a SourceItemDouban, which the casts in endElement
	 * rely on. Douban-only values start at the defaults declared on that class until a matching
	 * end tag overwrites them.
	 */
	public DoubanHandler(String source) {
		super(source);
		sourceItem = new SourceItemDouban();
	}
	
	
	/**
	 * SAX may split one element's text across several calls, so each call appends to sb rather
	 * than assigning.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Before the first startElement the field is null, so any text arriving that early is
		// ignored.
		if(qName != null ){
			String val = new String( ch, start, length);
			// Every branch does the same thing: create the buffer lazily, then append. Text that
			// arrives after an end tag but before the next start tag, such as an indentation
			// newline, is still appended, because qName keeps the last opened name. The trim in
			// endElement strips that whitespace.
			if( qName.equals("Name")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			} else if(qName.equals("Source")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}  else if(qName.equals("SearchUrl")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}  else if(qName.equals("PicUrl")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);			}  else if(qName.equals("Quality")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}   else if(qName.equals("UpdateTime")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}    else if(qName.equals("LastPlayIndex")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}     else if(qName.equals("TrackNumber")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}     else if(qName.equals("Login_username")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}      else if(qName.equals("Login_password")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}       else if(qName.equals("AutoGenerate")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}      else if(qName.equals("StationLimit")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}      else if(qName.equals("MarkSearch")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}     else if(qName.equals("StationID")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}
			else if(qName.equals("Description")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}
			else if(qName.equals("Group_name")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}
			else if(qName.equals("Collected")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}
			else if(qName.equals("MaxTrackNumber")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}
			else if(qName.equals("CurrentPage")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);
			}
			else if(qName.equals("TotalPages")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("Tracks")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("Icon")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("UserID")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("LikeNum")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("BannedNum")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("PlayedNum")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("ProStatus")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}
			else if(qName.equals("ProExprieDate")){
				if(sb == null){
					sb = new StringBuffer();
				}
				sb.append(val);	
			}

			else {
				// Text of unrecognized elements is dropped, and sb is left untouched.
				return;
			}
		}
	}


	/**
	 * Only delegates, so the item is complete once the last recognized end tag has been handled.
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}


	/**
	 * Dispatches on the closing tag's name, not on the field. Worked example: "  My Station \n"
	 * delivered as "  My St" and "ation \n" builds a buffer that trims to "My Station" for Name.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		super.endElement(uri, localName, qName);

		if( qName != null ){
			
			if( qName.equals("Name")){
				// Reached only if no recognized text has been buffered since construction. The
				// field then keeps its default, and sb stays null for the next element.
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				// Name, Source, SearchUrl, Quality, UpdateTime, LastPlayIndex and TrackNumber are
				// written directly on sourceItem. Every other name below is written through a
				// SourceItemDouban cast.
				sourceItem.Name =text.trim();
				// A fresh buffer keeps this element's text out of the next field.
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Source")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				sourceItem.Source =text.trim();
				sb = new StringBuffer();
			}
			
			else if( qName.equals("SearchUrl")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				sourceItem.SearchUrl = text.trim();
				sb = new StringBuffer();
			}
			
			else if( qName.equals("PicUrl")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				// The constructor installs a SourceItemDouban, so this guard passes unless
				// sourceItem is reassigned elsewhere. If it fails, the buffer is still reset
				// below, and the text is lost.
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.PicUrl =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Quality")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				sourceItem.Quality = text.trim();
				sb = new StringBuffer();
			}
			
			else if( qName.equals("UpdateTime")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				sourceItem.UpdateTime = text.trim();
				sb = new StringBuffer();
			}
			
			else if( qName.equals("LastPlayIndex")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				sourceItem.LastPlayIndex = text.trim();
				sb = new StringBuffer();
			}
			
			else if( qName.equals("TrackNumber")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				sourceItem.TrackNumber = text.trim();
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Login_username")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Login_username =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Login_password")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Login_password =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("AutoGenerate")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.AutoGenerate =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("StationLimit")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.StationLimit =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("MarkSearch")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.MarkSearch =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("StationID")){
				// Once sb exists, an empty element such as <StationID></StationID> leaves the
				// buffer empty or holding whitespace. The field is then set to "", replacing its
				// default "0".
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.StationID =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Description")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Description =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Group_name")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Group_name =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Collected")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Collected =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("MaxTrackNumber")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.MaxTrackNumber =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("CurrentPage")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.CurrentPage =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("TotalPages")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.TotalPages =text.trim();
				}
				sb = new StringBuffer();
			}
			
			
			else if( qName.equals("Tracks")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Tracks =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("Icon")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.Icon =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("UserID")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.UserID =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("LikeNum")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.LikeNum =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("BannedNum")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.BannedNum =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("PlayedNum")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.PlayedNum =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("ProStatus")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.ProStatus =text.trim();
				}
				sb = new StringBuffer();
			}
			
			else if( qName.equals("ProExprieDate")){
				if(sb == null ){
					return;
				}
				String text = sb.toString();
				if( sourceItem instanceof SourceItemDouban){
					SourceItemDouban douban = (SourceItemDouban)sourceItem;
					douban.ProExprieDate =text.trim();
				}
				sb = new StringBuffer();
			}

			else {
				// The buffer is not reset here. It only ever holds text gathered for recognized
				// names since the last recognized end tag.
				return;
			}
		}
	}


	/**
	 * No buffer reset happens here; clearing is done at recognized end tags instead.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Later characters calls use this name to decide whether to buffer text.
		this.qName = qName;
	}
}
