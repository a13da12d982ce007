/*
 * Base for SAX handlers that each parse the one XML string held in source into a SourceItemBase,
 * which sourceItem holds and starts as null.
 */
package com.android.wiimu.model.cling_callback.playqueue.browsequeue;

import org.xml.sax.helpers.DefaultHandler;

public abstract class AbsTotalQueueParseHandler extends DefaultHandler {
	protected SourceItemBase sourceItem = null;
	protected String source;

	public AbsTotalQueueParseHandler(String source) {
		this.source = source;
	}

	public abstract SourceItemBase parse();

}
