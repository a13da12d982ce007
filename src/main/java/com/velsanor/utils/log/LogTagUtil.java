/*
 * Holds the custom log tags that filter which log lines are kept. getTagsList gathers six of them
 * for LogsUtil.initDebugLog to hand to the logging library. The LogTag constant is also the tag
 * CrashHandler uses to report upload results.
 */
package com.velsanor.utils.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * tag类 <br>
 * 用于自定义tag，过滤日志<br>
 */
public class LogTagUtil implements Serializable {

	/**
	 * 日志过滤
	 */
	public static final boolean bFilterCustomTag = true;
	/**
	 * App运行中日志
	 */
	public static final String LOCAL_TAG = "LPRN_LOCAL_TAG";

	/**
	 * 联系人过滤TAG
	 */
	public static final String CONTACTS_TAG = "LPRN_CONTACTS_TAG";

	public static final String LWA_TAG = "LPRN_LWA_TAG";
	
	public static final String	ALEXA_TAG = "LPRN_ALEXA_TAG";

	/**
	 * rn之间服务日志
	 */
	public static final String IOT_SERVICE = "IOT_SERVICE";

	/**
	 * rn之间的logtag
	 */
	public static final String LogTag = "LogTag";
	/**
	 * 获取过滤Tag
	 *@return a list of tags.
	 */
	public static List<String> getTagsList() {
		// A fresh list is built on each call, so a caller that changes it does not affect later
		// callers.
		List<String> tags = new ArrayList<>();
		tags.add(LOCAL_TAG);
		tags.add(CONTACTS_TAG);
		tags.add(LWA_TAG);
		tags.add(ALEXA_TAG);
		tags.add(IOT_SERVICE);
		tags.add(LogTag);

		return tags;
	}
}
