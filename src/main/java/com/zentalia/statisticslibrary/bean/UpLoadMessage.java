/*
 * Mirrors the nested reply of a log upload request. Under api.data it holds temporary S3
 * credentials (key id, secret and session token), the bucket and object key the zip goes to, a
 * download link and the metadata names for the mail. StatisticModel fills it with Gson, so any
 * level can be null when the reply lacks that part.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * Reply to the log upload request: S3 session credentials and where the file goes.
 */
public class UpLoadMessage {
    private ApiBean api;

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String accessKeyId;
            private String secretAccessKey;
            private String sessionToken;
            private String bucket;
            /**
             * Object key inside bucket; together the two name where the zip is put.
             */
            private String fileKey;
            private String downloadUrl;
            /** Metadata names for the mail content, subject and recipients, in that order. */
            private List<String> metadataKeys;

            public String getAccessKeyId() {
                return accessKeyId;
            }

            public String getSecretAccessKey() {
                return secretAccessKey;
            }

            public String getSessionToken() {
                return sessionToken;
            }

            public String getBucket() {
                return bucket;
            }

            public String getFileKey() {
                return fileKey;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public List<String> getMetadataKeys() {
                return metadataKeys;
            }
        }
    }
}
