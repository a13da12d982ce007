/*
 * Holds one firmware download and write status report parsed from the device's JSON; its fields
 * are public and are set only for keys that are present.
 */
package com.android.wiimu.firmwarex;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareStatus implements Serializable {
    /*"status": 2,
                "count": 98,
                "tsize": 58192452,
                "dcount": 21,
                "dsize": 12198400,
                "csize": 11599872,
                "progress": 0,
                "name": "UP2STREAM_MAX_L_US_4.2.8784.img",
                "ver": "4.2.8784140711",
                "new_ver": "4.2.17573140711",
                "wsize": 0*/
    public int status;
    /**
     * FirmwareNewUpdater compares status against its MV_UP_STATUS_ codes. It also treats a report
     * with count > 0 and dcount equal to count, followed by one with count 0, as completion.
     */
    public int count;
    public int dcount;
    public int tsize;
    public int dsize;
    public int csize;
    public int progress;
    public String name;
    public String ver;
    public String new_ver;
    public int wsize;


    /**
     * Returns null when the text isn't a JSON object or when a present key holds a value that its
     * getter can't convert. A missing key leaves the field at its default of 0 or null. Example:
     * {"count":3} gives count 3 and status 0.
     */
    public static FirmwareStatus convertFromJson(String json) {
        FirmwareStatus result = new FirmwareStatus();
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("status")) {
                result.status = object.getInt("status");
            }
            if (object.has("count")) {
                result.count = object.getInt("count");
            }
            if (object.has("dcount")) {
                result.dcount = object.getInt("dcount");
            }
            if (object.has("tsize")) {
                result.tsize = object.getInt("tsize");
            }
            if (object.has("dsize")) {
                result.dsize = object.getInt("dsize");
            }
            if (object.has("csize")) {
                result.csize = object.getInt("csize");
            }
            if (object.has("progress")) {
                result.progress = object.getInt("progress");
            }
            if (object.has("name")) {
                result.name = object.getString("name");
            }
            if (object.has("ver")) {
                result.ver = object.getString("ver");
            }
            if (object.has("new_ver")) {
                result.new_ver = object.getString("new_ver");
            }
            if (object.has("wsize")) {
                result.wsize = object.getInt("wsize");
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
