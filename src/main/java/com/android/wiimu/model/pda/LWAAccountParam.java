/*
 * Holds six string settings for an account connection: client id, endpoint, certificate, private
 * key and two zentalia values, each read and written through its own getter and setter. Every
 * field starts as an empty string, so a getter returns null only after its setter has been passed
 * null. The class does no checking or parsing of any value.
 */
package com.android.wiimu.model.pda;

public class LWAAccountParam {
    /**
     * Package-private fields with no default constructor logic: the initial "" is the only
     * default, and same-package code can write these fields directly, bypassing the setters.
     */
    String clientId = "";
    String endPoint = "";
    String certificateCrt = "";
    String privateKey = "";
    String zentalia_account_info= "";
    String zentaliaHostInfo = "";

    public String getCertificateCrt() {
        return certificateCrt;
    }

    public String getClientId() {
        return clientId;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getZentaliaHostInfo() {
        return zentaliaHostInfo;
    }

    public String getZentalia_account_info() {
        return zentalia_account_info;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setCertificateCrt(String certificateCrt) {
        this.certificateCrt = certificateCrt;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setZentaliaHostInfo(String zentaliaHostInfo) {
        this.zentaliaHostInfo = zentaliaHostInfo;
    }

    public void setZentalia_account_info(String zentalia_account_info) {
        this.zentalia_account_info = zentalia_account_info;
    }

    /**
     * Stores the key exactly as given; masking happens only in the string form below, not in what
     * getPrivateKey returns.
     */
    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, each value wrapped in single quotes; the private
        // key is masked, so the string form can be logged.
        return "LWAAccountParam{" +
                "clientId='" + clientId + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", certificateCrt='" + certificateCrt + '\'' +
                ", privateKey='***'" +
                ", zentalia_account_info='" + zentalia_account_info + '\'' +
                ", zentaliaHostInfo='" + zentaliaHostInfo + '\'' +
                '}';
    }
}
