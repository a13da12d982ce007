package com.zentalia.statisticslibrary.bean;

/**
 * A log upload of tb_uploadnew: the zip to send and the request parameters as JSON.
 */
public class UploadLogData {
    private String content;
    /**
     * content is a JSON string that this class does not parse; upload_file_path is a path on the
     * phone.
     */
    private String upload_file_path;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpload_file_path() {
        return upload_file_path;
    }

    public void setUpload_file_path(String upload_file_path) {
        this.upload_file_path = upload_file_path;
    }
}
