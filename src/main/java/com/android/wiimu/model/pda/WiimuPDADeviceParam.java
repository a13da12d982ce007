/*
 * Models a response envelope of a code, a message and a nested ResultBean carrying certificate,
 * key, endpoint and device id strings. All fields, outer and nested, start as null and are only
 * filled by setters, so a fresh instance has no result at all. Both levels implement Serializable.
 */
package com.android.wiimu.model.pda;

import com.velsanor.mqtt.NotProguard;

import java.io.Serializable;

@NotProguard
public class WiimuPDADeviceParam implements Serializable {

    /**
     * Unlike the other param classes here, these fields have no "" default, so callers must check
     * getResult() for null before reading any nested value.
     */
    private String code;
    private String message;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Serializable like the outer object, so a param with its result set serializes whole.
     */
    public static class ResultBean implements Serializable {

        /**
         * None of these six strings is validated or cross-checked; certificatePem, privateKey and
         * publicKey are held exactly as set.
         */
        private String certificatePem;
        private String certificateUid;
        private String clientRestEndpoint;
        private String deviceUid;
        private String privateKey;
        private String publicKey;

        public String getCertificatePem() {
            return certificatePem;
        }

        public String getCertificateUid() {
            return certificateUid;
        }

        public String getClientRestEndpoint() {
            return clientRestEndpoint;
        }

        public String getDeviceUid() {
            return deviceUid;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setCertificatePem(String certificatePem) {
            this.certificatePem = certificatePem;
        }

        public void setCertificateUid(String certificateUid) {
            this.certificateUid = certificateUid;
        }

        public void setClientRestEndpoint(String clientRestEndpoint) {
            this.clientRestEndpoint = clientRestEndpoint;
        }

        public void setDeviceUid(String deviceUid) {
            this.deviceUid = deviceUid;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }
    }
}
