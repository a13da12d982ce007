/*
 * Serializable profile that AlexaLoginActivity reads from its launch intent; name, dsn, client_id
 * and url feed the authorization URL, and url also receives the authorization code.
 */
package com.velsanor.alexa.model;

import java.io.Serializable;

public class AlexaProfileInfo implements Serializable {
    public String name = "";
    public String dsn = "";
    /**
     * Decoded and used as the redirect_uri, then passed as the destination when the code is handed
     * on.
     */
    public String url = "https://a000.vendor.example:3000";
    public String client_id = "";
    public String client_secert = "";

    @Override
    public String toString() {
        return "AlexaProfileInfo{" +
                "name='" + name + '\'' +
                ", dsn='" + dsn + '\'' +
                ", url='" + url + '\'' +
                ", client_id='" + client_id + '\'' +
                ", client_secert='" + client_secert + '\'' +
                '}';
    }
}
