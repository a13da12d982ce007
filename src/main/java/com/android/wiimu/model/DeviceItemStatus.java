/*
 * Serializable snapshot of a device's reported status: network, identity, firmware and version
 * strings, feature flags and ports. Each field has a getter and setter that store and return the
 * value unchanged, and only hasNewVersion derives anything from a field. No setter validates or
 * converts its argument, so a null that is passed in comes back as is. Defaults mark unset values:
 * most strings start empty, some version strings start as "0" or "0.0.0", and several ints start
 * at -1 or -100.
 */
package com.android.wiimu.model;

import com.velsanor.mqtt.NotProguard;

import java.io.Serializable;

@NotProguard
public class DeviceItemStatus implements Serializable{
    /**
     * This upnp_uuid is independent of the one kept on DeviceItem; setting one leaves the other
     * unchanged.
     */
    private String uuid = "";
    private String IP = "";
    private String upnp_uuid = "";
    
    private String groupName = "";
    private String project = "";
    private String eth2 = "";
    private String hideSSID = "";
    
    /**
     * netstat is stored as an int starting at 0, while most other status values here are kept as
     * strings.
     */
    private int netstat = 0;
    private String language = "";
    private String mac = "";
    private String build = "";
    private String hardware = "";
    private String firmware = "";
    private String SSID = "";
    private String deviceName = "";
    
    
    private String mcu_ver = "";
    private String mcu_ver_new = "";
    private String release = "";
    /**
     * versionUpdate starts at "0", so hasNewVersion returns false until a setter stores "1".
     */
    private String versionUpdate = "0";
    private String newVer = "0.0.0";
    
    private String router = "";
    /**
     * internet and device_status start at -1, so a stored 0 can be told apart from a field that no
     * setter has touched.
     */
    private int internet = -1;
    
    private int device_status = -1;
    private int mqtt_support = 0;
    private String security = "";
    /**
     * upnp_version, WifiChannel and securemode hold numeric-looking text with "0" defaults and are
     * never parsed in this class.
     */
    private String upnp_version = "0";
    private String WifiChannel = "0";
    private String psk = "";
    private String securemode = "0";
    
    private String streamAllStr = "";
    private String rssi = "";
    private int preset_key = 0;
    private String time = "";
    private String usb = "";
    private String alexa_ver = "";
    private String iheartradio_new = "";
    private String tvs_ver = "";
    private String dueros_ver = "";
    private String auth = "";
    private String encry = "";
    private String region = "";
    private String date = "";
    private int tz = 0;
    private int tz2 = 0;
    /**
     * These boxed ports start at 0, but their setters accept null and the getters then return
     * null. Unboxing such a result into an int throws NullPointerException.
     */
    private Integer uart_pass_port = 0;
    private Integer communication_port = 0;
    
    private boolean iscommunication = false;
    private int languages = 0;
    /**
     * These five ints start at -100, so -100 means no setter has run since construction, unless a
     * caller stored -100 itself.
     */
    private int streams = -100;
    private int streamAll = -100;
    private int external = 0;
    private int plm_support = -100;
    private int capability = -100;
    private int cap1 = -100;
    
    /**
     * AlexaStatus and IotStatus start at 0, unlike the -100 group above.
     */
    private int AlexaStatus = 0;
    private int IotStatus = 0;
	
	public int getAlexaStatus() {
		return AlexaStatus;
	}

	public void setAlexaStatus(int alexaStatus) {
		AlexaStatus = alexaStatus;
	}
	
	public int getIotStatus() {
		return IotStatus;
	}

	public void setIotStatus(int iotStatus) {
		IotStatus = iotStatus;
	}

	public Integer getUart_pass_port() {
		return uart_pass_port;
	}

	public void setUart_pass_port(Integer uart_pass_port) {
		this.uart_pass_port = uart_pass_port;
	}

	public Integer getCommunication_port() {
		return communication_port;
	}

	public void setCommunication_port(Integer communication_port) {
		this.communication_port = communication_port;
	}

	public boolean isIscommunication() {
		return iscommunication;
	}

	public void setIscommunication(boolean iscommunication) {
		this.iscommunication = iscommunication;
	}

	public String getEncry() {
		return encry;
	}

	public void setEncry(String encry) {
		this.encry = encry;
	}
	
	public String getDueros_ver() {
		return dueros_ver;
	}

	public void setDueros_ver(String dueros_ver) {
		this.dueros_ver = dueros_ver;
	}

	public int getDevice_status() {
		return device_status;
	}

	public void setDevice_status(int device_status) {
		this.device_status = device_status;
	}

	public int getTz() {
		return tz;
	}

	public void setTz(int tz) {
		this.tz = tz;
	}
	
	public int getTz2() {
		return tz2;
	}

	/**
	 * Writes tz2 even though the parameter is named tz; setTz and setTz2 reach different fields.
	 */
	public void setTz2(int tz) {
		this.tz2 = tz;
	}
	
	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public int getLanguages() {
		return languages;
	}

	public void setLanguages(int languages) {
		this.languages = languages;
	}

	public String getTvs_ver() {
		return tvs_ver;
	}

	public void setTvs_ver(String tvs_ver) {
		this.tvs_ver = tvs_ver;
	}

	public String getIheartradio_new() {
		return iheartradio_new;
	}

	public void setIheartradio_new(String iheartradio_new) {
		this.iheartradio_new = iheartradio_new;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * Stores into groupName; the parameter uses the underscored spelling, but there is no separate
	 * group_name field.
	 */
	public void setGroupName(String group_name) {
		this.groupName = group_name;
	}
	
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getPreset_key() {
		return preset_key;
	}

	public void setPreset_key(int preset_key) {
		this.preset_key = preset_key;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public String getStreamAllStr() {
		return streamAllStr;
	}

	public void setStreamAllStr(String streamAllStr) {
		this.streamAllStr = streamAllStr;
	}
	
	
   public String getSecuremode() {
	return securemode;
}


public void setSecuremode(String securemode) {
	this.securemode = securemode;
}

public String getPsk() {
	return psk;
}


public void setPsk(String psk) {
	this.psk = psk;
}
	public String getWifiChannel() {
		return WifiChannel;
	}

	public void setWifiChannel(String wifiChannel) {
		WifiChannel = wifiChannel;
	}

	public String getUpnp_version() {
		return upnp_version;
	}

	public void setUpnp_version(String upnp_version) {
		this.upnp_version = upnp_version;
	}

	public String getSecurity() {
		return security;
	}
	public void setSecurity(String security) {
		this.security = security;
	}

	public String getRouter() {
		return router;
	}

	public void setRouter(String router) {
		this.router = router;
	}

	public int getInternet() {
		return internet;
	}

	public void setInternet(int internet) {
		this.internet = internet;
	}

	
	public String getVersionUpdate() {
		return versionUpdate;
	}

	/**
	 * Any string is stored as is. hasNewVersion compares it exactly to "1", so "1 " or "true" both
	 * count as no update.
	 */
	public void setVersionUpdate(String hasNewVersion) {
		this.versionUpdate = hasNewVersion;
	}
	
	/**
	 * equals is called on the field itself, so this throws NullPointerException if versionUpdate
	 * was set to null.
	 */
	public boolean hasNewVersion() {
		return this.versionUpdate.equals("1");
	}

	public int getNetstat() {
		return netstat;
	}

	public void setNetstat(int netstat) {
		this.netstat = netstat;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getSSID() {
		return SSID;
	}

	/**
	 * Writes the upper-case SSID field; the parameter's different casing refers to the same value.
	 */
	public void setSSID(String ssId) {
		SSID = ssId;
	}
	
	public String getMcu_ver() {
		return mcu_ver;
	}

	public void setMcu_ver(String mcu_ver) {
		this.mcu_ver = mcu_ver;
	}	

	
	public String getMcu_ver_new() {
		return mcu_ver_new;
	}

	public void setMcu_ver_new(String mcu_ver_new) {
		this.mcu_ver_new = mcu_ver_new;
	}
	
	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getNewVer() {
		return newVer;
	}

	public void setNewVer(String newVer) {
		this.newVer = newVer;
	}


	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getUpnp_uuid() {
		return upnp_uuid;
	}

	public void setUpnp_uuid(String upnp_uuid) {
		this.upnp_uuid = upnp_uuid;
	}

	public String getEth2() {
		return eth2;
	}

	public void setEth2(String eth2) {
		this.eth2 = eth2;
	}

	public String getHideSSID() {
		return hideSSID;
	}

	public void setHideSSID(String hideSSID) {
		this.hideSSID = hideSSID;
	}

	public int getStreamAll() {
		return streamAll;
	}

	/**
	 * streamAll (int) and streamAllStr (String) are separate fields; setting one leaves the other
	 * at its own value.
	 */
	public void setStreamAll(int streamAll) {
		this.streamAll = streamAll;
	}
	
	public int getStreams() {
		return streams;
	}

	public void setStreams(int streams) {
		this.streams = streams;
	}

	public String getUsb() {
		return usb;
	}

	public void setUsb(String usb) {
		this.usb = usb;
	}

	public int getExternal() {
		return external;
	}

	public void setExternal(int external) {
		this.external = external;
	}

	public String getAlexa_ver() {
		return alexa_ver;
	}

	public void setAlexa_ver(String alexa_ver) {
		this.alexa_ver = alexa_ver;
	}
	
	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}	

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	
	public String getUuid() {
		return uuid;
	}
	public int getMqtt_support() {
		return mqtt_support;
	}

	public void setMqtt_support(int mqtt_support) {
		this.mqtt_support = mqtt_support;
	}

	public int getPlm_support() {
		return plm_support;
	}

	public void setPlm_support(int plm_support) {
		this.plm_support = plm_support;
	}

	public int getCapability() {
		return capability;
	}

	/**
	 * capability and cap1 are separate fields, and neither setter touches the other.
	 */
	public void setCapability(int capability) {
		this.capability = capability;
	}

	public int getCap1() {
		return cap1;
	}

	public void setCap1(int cap1) {
		this.cap1 = cap1;
	}

	/**
	 * Sets uuid, the field read by getUuid, which is distinct from upnp_uuid.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
    
    
}
