/*
 * Parses Pandora queue XML with PandoraHandler and casts the parse result to SourceItemPandora.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue.pandora;

public class PandoraQueueController 
{
	public static SourceItemPandora withXmlConvert(String xml)
	{
		return (SourceItemPandora)(new PandoraHandler(xml)).parse();
	}

}
