/*
 * Parses queue XML into a single source item.
 */
package com.android.wiimu.model.cling_callback.playqueue.doubanradio;

import com.android.wiimu.model.cling_callback.playqueue.browsequeue.douban.DoubanHandler;
import com.android.wiimu.model.cling_callback.playqueue.browsequeue.douban.SourceItemDouban;

public class DoubanQueueController {

	public static SourceItemDouban withXmlConvert(String xml) {
		DoubanHandler handler = new DoubanHandler(xml);
		// parse() returns a general type, so this cast throws ClassCastException if the handler
		// yields any other item type.
		return (SourceItemDouban) handler.parse();
	}

}
