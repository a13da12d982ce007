/*
 * Fills a SourceItemPandora from queue XML through SAX callbacks. startElement records the name of
 * the element just opened. characters appends text into one shared buffer while that name is a
 * tracked element. endElement copies the trimmed buffer into the matching field and starts a fresh
 * buffer. Each callback first passes the event on to SimpleTotalQueueParseHandler, and the buffer
 * and current element name are the only state kept between callbacks.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.pandora;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SimpleTotalQueueParseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PandoraHandler extends SimpleTotalQueueParseHandler
{

	
	/**
	 * Name of the most recently opened element. It is not cleared at end tags, so text between a
	 * closing tag and the next opening tag still counts toward the last opened element.
	 */
	String currentElement = null;
	/**
	 * Single buffer shared by all tracked elements. It is null until the first text inside a
	 * tracked element; after that it is always a buffer, because end tags replace it rather than
	 * setting it back to null.
	 */
	StringBuffer textBuffer = null;
	
	public PandoraHandler(String source)
	{
		super(source);
		// Replaces the item chosen by the superclass constructor, so endElement's instanceof
		// checks pass and the Pandora-only fields get filled.
		sourceItem = new SourceItemPandora(); 
	}
	
	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended and a field
	 * is written only when its end tag arrives. Text under ListInfo or under any element not
	 * listed here is dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException 
	{
		super.characters(ch, start, length);
		if (null != currentElement)
		{
			String value = new String(ch, start, length);
			if (currentElement.equals("Name"))
			{
				if (null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("ListName"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("ListInfo"))
			{
				return;
			}
			else if(currentElement.equals("Source"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("SearchUrl"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("Quality"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("UpdateTime"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("LastPlayIndex"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("TrackNumber"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("Http_proxy"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("Login_username"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("Login_password"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("StationID"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("MarkSearch"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else if(currentElement.equals("PicUrl"))
			{
				if(null == textBuffer)
				{
					textBuffer = new StringBuffer();
				}
			}
			else
			{
				// not care element
				return;
			}
			// Reached only for tracked elements. Whitespace left from before the element, such as
			// indentation after a previous closing tag, also lands here, and the trim in
			// endElement removes it.
			textBuffer.append(value);
		}
		
	}

	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}


	/**
	 * For each tracked element, stores the trimmed buffer into its field and swaps in a new buffer
	 * so the next element starts empty. If no tracked text has been seen yet, the buffer is null
	 * and the field keeps its constructor default. Later on, an empty element such as <Quality/>
	 * sets its field to an empty string.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		super.endElement(uri, localName, qName);
		if (null != qName)
		{
			if (qName.equals("Name"))
			{
				if (null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.Name = textBuffer.toString().trim();
					// A fresh buffer keeps this value's text out of the next tracked element's
					// value.
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("ListName"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					// ListName also writes Name, so whichever of the two closes last sets the
					// stored value. For example, <Name>A</Name><ListName>B</ListName> leaves Name
					// as B.
					sourceItem.Name = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("ListInfo"))
			{
			}
			else if(qName.equals("Source"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.Source = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("SearchUrl"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.SearchUrl = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("Quality"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.Quality = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("UpdateTime"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.UpdateTime = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("LastPlayIndex"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.LastPlayIndex = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("TrackNumber"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					sourceItem.TrackNumber = textBuffer.toString().trim();
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("Http_proxy"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					// The item's declared type is the base class, so the Pandora-only fields need
					// this check and cast. With the item set in the constructor, the check passes.
					if (sourceItem instanceof SourceItemPandora)
					{
						((SourceItemPandora)sourceItem).Http_proxy = textBuffer.toString().trim();
					}
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("Login_username"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					if (sourceItem instanceof SourceItemPandora)
					{
						((SourceItemPandora)sourceItem).Login_username = textBuffer.toString().trim();
					}
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("Login_password"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					if (sourceItem instanceof SourceItemPandora)
					{
						((SourceItemPandora)sourceItem).Login_password = textBuffer.toString().trim();
					}
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("StationID"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					if (sourceItem instanceof SourceItemPandora)
					{
						((SourceItemPandora)sourceItem).StationID = textBuffer.toString().trim();
					}
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("MarkSearch"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					if (sourceItem instanceof SourceItemPandora)
					{
						((SourceItemPandora)sourceItem).MarkSearch = textBuffer.toString().trim();
					}
					textBuffer = new StringBuffer();
				}
			}
			else if(qName.equals("PicUrl"))
			{
				if(null == textBuffer)
				{
					return;
				}
				else
				{
					if (sourceItem instanceof SourceItemPandora)
					{
						((SourceItemPandora)sourceItem).PicUrl = textBuffer.toString().trim();
					}
					textBuffer = new StringBuffer();
				}
			}
			else
			{
				// not care element
				return;
			}
		}
		else
		{
			return;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, qName, attributes);
		// Only the qualified name is kept; namespace URI and local name are ignored, so a prefixed
		// name such as ns:Name would not match any branch.
		currentElement = qName;
	}

	
	
}
