package com.android.wiimu.utils;

import com.android.wiimu.directlink.ApScanItem;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.model.DeviceItemStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Builds DeviceItems from a found UPnP device and from the speaker's JSON replies (the status of
 * getStatusEx / GetControlDeviceInfo, the slave list, the AP list).
 */
public class WiimuDeviceUtils {

	/**
	 * upnp_uuid is the device's UDN ("uuid:..."), the key of WiimuUpnpDeviceManager; the status
	 * holds the same uuid, the friendly name and, for a remote device, the address of its
	 * description. GetControlDeviceInfo's Status replaces that status later.
	 */
	public static DeviceItem convertDeviceItem(Device device) {
		DeviceItem item = new DeviceItem();
		String udn = device.getIdentity().getUdn().toString();
		item.setUpnp_uuid(udn);
		item.getDevStatus().setUpnp_uuid(udn);
		item.getDevStatus().setDeviceName(device.getDetails().getFriendlyName());
		if (device instanceof RemoteDevice) {
			URL descriptor = ((RemoteDevice) device).getIdentity().getDescriptorURL();
			item.getDevStatus().setIP(descriptor.getHost());
		}
		return item;
	}

	/**
	 * The speaker's status JSON; its "eth2" gives the IP. Keys left out keep the DeviceItemStatus
	 * defaults; text that is no JSON object throws IllegalArgumentException.
	 */
	public static DeviceItemStatus getMasterDeviceStatus(String json) {
		JSONObject o;
		try {
			o = new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			throw new IllegalArgumentException("No device status: " + json, e);
		}
		DeviceItemStatus s = new DeviceItemStatus();
		s.setUuid(o.optString("uuid", s.getUuid()));
		s.setDeviceName(o.optString("DeviceName", s.getDeviceName()));
		s.setGroupName(o.optString("GroupName", s.getGroupName()));
		s.setSSID(o.optString("ssid", s.getSSID()));
		s.setHideSSID(o.optString("hideSSID", s.getHideSSID()));
		s.setLanguage(o.optString("language", s.getLanguage()));
		s.setFirmware(o.optString("firmware", s.getFirmware()));
		s.setHardware(o.optString("hardware", s.getHardware()));
		s.setBuild(o.optString("build", s.getBuild()));
		s.setProject(o.optString("project", s.getProject()));
		s.setRelease(o.optString("Release", s.getRelease()));
		s.setMac(o.optString("MAC", s.getMac()));
		s.setEth2(o.optString("eth2", s.getEth2()));
		s.setIP(s.getEth2());
		s.setInternet(o.optInt("internet", s.getInternet()));
		s.setNetstat(o.optInt("netstat", s.getNetstat()));
		s.setWifiChannel(o.optString("WifiChannel", s.getWifiChannel()));
		s.setRssi(o.optString("RSSI", s.getRssi()));
		s.setSecuremode(o.optString("securemode", s.getSecuremode()));
		s.setPsk("0".equals(s.getSecuremode()) ? "" : o.optString("psk", s.getPsk()));
		s.setAuth(o.optString("auth", s.getAuth()));
		s.setEncry(o.optString("encry", s.getEncry()));
		s.setSecurity(o.optString("security", s.getSecurity()));
		s.setUpnp_version(o.optString("upnp_version", s.getUpnp_version()));
		s.setUpnp_uuid(o.optString("upnp_uuid", s.getUpnp_uuid()));
		s.setVersionUpdate(o.optString("VersionUpdate", s.getVersionUpdate()));
		s.setNewVer(o.optString("NewVer", s.getNewVer()));
		s.setMcu_ver(o.optString("mcu_ver", s.getMcu_ver()));
		s.setMcu_ver_new(o.optString("mcu_ver_new", s.getMcu_ver_new()));
		s.setAlexa_ver(o.optString("alexa_ver", s.getAlexa_ver()));
		s.setRegion(o.optString("region", s.getRegion()));
		s.setTime(o.optString("time", s.getTime()));
		s.setDate(o.optString("date", s.getDate()));
		s.setTz(o.optInt("tz", s.getTz()));
		s.setPreset_key(o.optInt("preset_key", s.getPreset_key()));
		s.setMqtt_support(o.optInt("mqtt_support", s.getMqtt_support()));
		s.setAlexaStatus(o.optInt("AlexaStatus", s.getAlexaStatus()));
		s.setIotStatus(o.optInt("IotStatus", s.getIotStatus()));
		return s;
	}

	/**
	 * The master's slave list, {"slaves":n,"slave_list":[{"DeviceName","uuid","upnp_uuid","eth2",
	 * "ssid"}]}, as slave DeviceItems keyed by upnp_uuid; null for text that is no such JSON.
	 */
	public static List<DeviceItem> getSlaveDevices(String json) {
		List<DeviceItem> slaves = new ArrayList<DeviceItem>();
		try {
			JSONArray list = new JSONObject(json).optJSONArray("slave_list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				DeviceItem item = new DeviceItem();
				DeviceItemStatus s = item.getDevStatus();
				item.setUpnp_uuid(o.optString("upnp_uuid"));
				item.setPendSlave(DeviceItem.IPendingSlave.Slave);
				s.setUpnp_uuid(item.getUpnp_uuid());
				s.setUuid(o.optString("uuid"));
				s.setDeviceName(o.optString("DeviceName"));
				s.setSSID(o.optString("ssid"));
				s.setEth2(o.optString("eth2"));
				s.setIP(s.getEth2());
				slaves.add(item);
			}
		} catch (JSONException | NullPointerException e) {
			return null;
		}
		return slaves;
	}

	/** The "aplist" of wlanGetApListEx; empty when there is none. */
	public static List<ApScanItem> getwlanApList(String json) {
		try {
			JSONArray list = new JSONObject(json).optJSONArray("aplist");
			if (list != null)
				return new Gson().fromJson(list.toString(), new TypeToken<List<ApScanItem>>() {
				}.getType());
		} catch (JSONException | NullPointerException e) {
			// no AP list in the reply
		}
		return new ArrayList<ApScanItem>();
	}

	/** WifiInfo.getSSID() gives "\"name\"" for a UTF-8 SSID: the quotes go; null gives "". */
	public static String makeSSIDNoneQuoted(String ssid) {
		if (ssid == null)
			return "";
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}
}
