package com.zentalia.statisticslibrary.bean;

/**
 * Reply to the device registration: {"result":"success","api":{"data":{"status":1,"appLevel":"[\"INFO\"]"}}}.
 */
public class DeviceBackData {
    /**
     * Gson fills these private fields from the reply; there are no setters.
     */
    private String result;
    private ApiBean api;

    public String getResult() {
        return result;
    }

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            /** 1 allows reporting. */
            private int status;
            /** JSON array of the levels whose events are sent. */
            private String appLevel;

            public int getStatus() {
                return status;
            }

            /**
             * This stays a string because it is itself a JSON array: ToolUtils.saveAppLevel stores
             * it as is and getAppLevels parses it.
             */
            public String getAppLevel() {
                return appLevel;
            }
        }
    }
}
