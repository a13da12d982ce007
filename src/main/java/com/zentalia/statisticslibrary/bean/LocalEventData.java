package com.zentalia.statisticslibrary.bean;

/**
 * An event row of tb_statistics: JSON content, its millisecond key and "now" or "delay".
 */
public class LocalEventData {
    private String content;
    /**
     * report_date holds milliseconds as text, the form ToolUtils.getCurrentTime returns.
     */
    private String report_date;
    private String report_type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReport_date() {
        return report_date;
    }

    public void setReport_date(String report_date) {
        this.report_date = report_date;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }
}
