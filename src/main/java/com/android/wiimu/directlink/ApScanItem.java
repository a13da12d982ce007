package com.android.wiimu.directlink;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the speaker's wlanGetApListEx "aplist", read with Gson. SSID is the hex of the
 * network name's bytes (ByteIntConverter.convertHex2GBK gives the text) and goes back to the
 * speaker as it is; Encry "NONE" marks an open network.
 */
public class ApScanItem {
    @SerializedName(value = "ssid", alternate = "SSID")
    public String SSID = "";
    @SerializedName(value = "channel", alternate = "Channel")
    public String Channel = "";
    @SerializedName(value = "auth", alternate = "Auth")
    public String Auth = "";
    @SerializedName(value = "encry", alternate = "Encry")
    public String Encry = "";
}
