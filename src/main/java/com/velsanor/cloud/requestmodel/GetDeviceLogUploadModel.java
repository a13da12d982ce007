/*
 * Serializable request body for a device log upload: activation code, uid, version, operation time
 * and origin, plus nested operation content with its own origin and a set value holding a
 * percentage. Only getters and setters; nothing is checked, and unset string and object fields
 * stay null.
 */
package com.velsanor.cloud.requestmodel;

import java.io.Serializable;

public class GetDeviceLogUploadModel implements Serializable {
    private String activationCode;
    private String deviceUid;
    private String deviceVersion;
    private OperationContentBean operationContent;
    /**
     * Kept as a string, so its format is whatever the caller supplies.
     */
    private String operationTime;
    private String origin;

    public String getActivationCode() {
        return activationCode;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public OperationContentBean getOperationContent() {
        return operationContent;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public String getOrigin() {
        return origin;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setOperationContent(OperationContentBean operationContent) {
        this.operationContent = operationContent;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Its origin is separate from the outer model's origin; setting one does not set the other.
     */
    public static class OperationContentBean {
        private String origin;
        private SetBean set;

        public String getOrigin() {
            return origin;
        }

        public SetBean getSet() {
            return set;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setSet(SetBean set) {
            this.set = set;
        }

        /**
         * Wraps the value applied by the operation; a null set means no percentage is sent.
         */
        public static class SetBean {
            /**
             * A primitive int, so an unset percentage is 0, not absent.
             */
            private int percentage;

            public int getPercentage() {
                return percentage;
            }

            public void setPercentage(int percentage) {
                this.percentage = percentage;
            }
        }
    }
}
