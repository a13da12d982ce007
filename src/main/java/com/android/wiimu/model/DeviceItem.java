/*
 * Groups one device's state: a DeviceItemStatus, a DeviceItemMeidaInfo, a UPnP uuid, a firmware
 * URL and two pending-state strings. The constructor creates fresh status and media objects, so
 * their getters return non-null values until a setter stores null. The nested interfaces hold
 * string constants; the defaults of pendSlave and pendMask equal IPendingSlave.Unkown and
 * IPendingMask.Mask.
 */
package com.android.wiimu.model;

import com.velsanor.mqtt.NotProguard;

import java.io.Serializable;

@NotProguard
public class DeviceItem implements Serializable{
    public interface IPendingMask{
       public static final String Mask="mask";
       public static final String Unmask ="unmask";
    }
    public interface IPendingSlave{
        public static final String Master = "master";
        public static final String Slave = "slave";
        public static final String ENDRELEASE = "end release";
        public static final String Unkown = "unkown";
     }

    private String firmware_url="";

    private DeviceItemStatus devStatus;

    private DeviceItemMeidaInfo deviceInfoExtItem;
    
    /**
     * 私有成员变量：upnp_uuid  用于匹配每台设备
     */
    private String upnp_uuid;
    
    /**
     * Plain string that is not checked against the IPendingSlave constants; setPendSlave stores
     * any value it is given.
     */
    private String pendSlave="unkown";
    
    private String pendMask="mask";

    private String version = "0.0";

    /**
     * Repeats the field initializers. It is the only place where the two nested objects are
     * created.
     */
    public DeviceItem() {
        firmware_url = "";
        upnp_uuid = "";

        pendSlave = "unkown";
        pendMask = "mask";

        version="0.0";
        devStatus = new DeviceItemStatus();
        deviceInfoExtItem = new DeviceItemMeidaInfo();
    }

    public DeviceItemStatus getDevStatus() {
		return devStatus;
	}

	public void setDevStatus(DeviceItemStatus devStatus) {
		this.devStatus = devStatus;
	}

	public DeviceItemMeidaInfo getDeviceInfoExtItem() {
		return deviceInfoExtItem;
	}

	public void setDeviceInfoExtItem(DeviceItemMeidaInfo deviceInfoExtItem) {
		this.deviceInfoExtItem = deviceInfoExtItem;
	}

	public String getFirmware_url() {
        return firmware_url;
    }

    public String getPendMask() {
        return pendMask;
    }

    public String getPendSlave() {
        return pendSlave;
    }

    public String getUpnp_uuid() {
        return upnp_uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setFirmware_url(String firmware_url) {
        this.firmware_url = firmware_url;
    }

    public void setPendMask(String pendMask) {
        this.pendMask = pendMask;
    }

    public void setPendSlave(String pendSlave) {
        this.pendSlave = pendSlave;
    }

    /**
     * Stores only this object's copy; the upnp_uuid inside the status object is a separate field
     * and is not updated.
     */
    public void setUpnp_uuid(String upnp_uuid) {
        this.upnp_uuid = upnp_uuid;
    }

    public void setVersion(String deviceVerion) {
    }

}
