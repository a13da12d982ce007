/*
 * Fills a SourceItemTTPod from queue XML with SAX callbacks, in the same way as the Pandora
 * handler but for the common fields only: Name, Source, SearchUrl, Quality, UpdateTime,
 * LastPlayIndex and TrackNumber. startElement records the opened element's name, characters
 * collects text for those elements into one shared buffer, and endElement stores the trimmed text
 * into the item and starts a new buffer.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.ttpod;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.SimpleTotalQueueParseHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TTPodHandler extends SimpleTotalQueueParseHandler
{

	
	/**
	 * Last opened element. It is not reset on end tags, so text following a closing tag counts
	 * toward it until the next opening tag.
	 */
	String currentElement = null;
	/**
	 * Null until the first text of a tracked element, then replaced, never set back to null, after
	 * each stored value.
	 */
	StringBuffer textBuffer = null;
	
	public TTPodHandler(String source)
	{
		super(source);
		sourceItem = new SourceItemTTPod();
	}
	
	/**
	 * Appends rather than assigns because SAX may split one element's text across several calls.
	 * Text under ListInfo or unlisted elements is dropped.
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
			else
			{
				// not care element
				return;
			}
			// Leading whitespace carried over from between tags is removed by the trim in
			// endElement.
			textBuffer.append(value);
		}
	}

	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}


	/**
	 * While the buffer is still null, a closing tracked element leaves its field untouched. After
	 * that, an empty element stores an empty string.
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
		// Matching uses the qualified name only, so a prefixed name such as ns:Name is not
		// recognised.
		currentElement = qName;
	}

	
	
}
