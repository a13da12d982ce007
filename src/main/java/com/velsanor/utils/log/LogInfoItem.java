/*
 * Serializable holder for one log report. In the shown code, only CrashHandler.sendTestReport
 * fills it (appName, subject, email, desc, bOnlyCrash) before passing it to
 * LogSendServerRequest.sendLog.
 */
package com.velsanor.utils.log;

import java.io.Serializable;

public class LogInfoItem implements Serializable {
	public String project = "";
	public String confirmID = "";
	public String zipFileName = "";
	public String issueType;
	public String musicService;
	public String appName;
	public String appNameES;
	public String name;
	public String email;
	public String desc;
	public String comment;

	public String subject;

	/**只传crash日志*/
	public boolean bOnlyCrash = false;
}
