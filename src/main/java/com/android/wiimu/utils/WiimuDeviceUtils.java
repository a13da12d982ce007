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
		// A null device throws NullPointerException here.
		String udn = device.getIdentity().getUdn().toString();
		item.setUpnp_uuid(udn);
		item.getDevStatus().setUpnp_uuid(udn);
		item.getDevStatus().setDeviceName(device.getDetails().getFriendlyName());
		// Only a RemoteDevice has a descriptor URL; for a local device the IP keeps its default.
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
		JSONObject object;
		try {
			object = new JSONObject(json);
		} catch (JSONException | NullPointerException e) {
			throw new IllegalArgumentException("No device status: " + json, e);
		}
		// Each optString and optInt falls back to what the new status already holds, so a missing
		// key keeps the default.
		DeviceItemStatus status = new DeviceItemStatus();
		status.setUuid(object.optString("uuid", status.getUuid()));
		status.setDeviceName(object.optString("DeviceName", status.getDeviceName()));
		status.setGroupName(object.optString("GroupName", status.getGroupName()));
		status.setSSID(object.optString("ssid", status.getSSID()));
		status.setHideSSID(object.optString("hideSSID", status.getHideSSID()));
		status.setLanguage(object.optString("language", status.getLanguage()));
		status.setFirmware(object.optString("firmware", status.getFirmware()));
		status.setHardware(object.optString("hardware", status.getHardware()));
		status.setBuild(object.optString("build", status.getBuild()));
		status.setProject(object.optString("project", status.getProject()));
		status.setRelease(object.optString("Release", status.getRelease()));
		status.setMac(object.optString("MAC", status.getMac()));
		status.setEth2(object.optString("eth2", status.getEth2()));
		// Set after eth2 is read, so the IP follows the reply's eth2, or the default eth2 when the
		// key is missing.
		status.setIP(status.getEth2());
		status.setInternet(object.optInt("internet", status.getInternet()));
		status.setNetstat(object.optInt("netstat", status.getNetstat()));
		status.setWifiChannel(object.optString("WifiChannel", status.getWifiChannel()));
		status.setRssi(object.optString("RSSI", status.getRssi()));
		status.setSecuremode(object.optString("securemode", status.getSecuremode()));
		// securemode must be read before this line: "0" clears psk even when the reply carries
		// one.
		status.setPsk("0".equals(status.getSecuremode()) ? "" : object.optString("psk", status.getPsk()));
		status.setAuth(object.optString("auth", status.getAuth()));
		status.setEncry(object.optString("encry", status.getEncry()));
		status.setSecurity(object.optString("security", status.getSecurity()));
		status.setUpnp_version(object.optString("upnp_version", status.getUpnp_version()));
		// Taken from the JSON here, while convertDeviceItem takes it from the UDN.
		status.setUpnp_uuid(object.optString("upnp_uuid", status.getUpnp_uuid()));
		status.setVersionUpdate(object.optString("VersionUpdate", status.getVersionUpdate()));
		status.setNewVer(object.optString("NewVer", status.getNewVer()));
		status.setMcu_ver(object.optString("mcu_ver", status.getMcu_ver()));
		status.setMcu_ver_new(object.optString("mcu_ver_new", status.getMcu_ver_new()));
		status.setAlexa_ver(object.optString("alexa_ver", status.getAlexa_ver()));
		status.setRegion(object.optString("region", status.getRegion()));
		status.setTime(object.optString("time", status.getTime()));
		status.setDate(object.optString("date", status.getDate()));
		status.setTz(object.optInt("tz", status.getTz()));
		status.setPreset_key(object.optInt("preset_key", status.getPreset_key()));
		status.setMqtt_support(object.optInt("mqtt_support", status.getMqtt_support()));
		status.setAlexaStatus(object.optInt("AlexaStatus", status.getAlexaStatus()));
		status.setIotStatus(object.optInt("IotStatus", status.getIotStatus()));
		return status;
	}

	/**
	 * The master's slave list, {"slaves":n,"slave_list":[{"DeviceName","uuid","upnp_uuid","eth2",
	 * "ssid"}]}, as slave DeviceItems keyed by upnp_uuid; null for text that is no such JSON.
	 */
	public static List<DeviceItem> getSlaveDevices(String json) {
		List<DeviceItem> slaves = new ArrayList<DeviceItem>();
		try {
			// A reply without slave_list gives an empty list and only unreadable text gives null,
			// so null and empty mean different things.
			JSONArray list = new JSONObject(json).optJSONArray("slave_list");
			for (int i = 0; list != null && i < list.length(); i++) {
				// getJSONObject throws for an entry that is no object, and the whole result then
				// becomes null, not a shorter list.
				JSONObject object = list.getJSONObject(i);
				DeviceItem item = new DeviceItem();
				DeviceItemStatus status = item.getDevStatus();
				// optString gives an empty string for a missing key, so a slave without upnp_uuid
				// is keyed by it.
				item.setUpnp_uuid(object.optString("upnp_uuid"));
				item.setPendSlave(DeviceItem.IPendingSlave.Slave);
				status.setUpnp_uuid(item.getUpnp_uuid());
				status.setUuid(object.optString("uuid"));
				status.setDeviceName(object.optString("DeviceName"));
				status.setSSID(object.optString("ssid"));
				status.setEth2(object.optString("eth2"));
				// IP is copied from eth2 after eth2 is set, as in getMasterDeviceStatus.
				status.setIP(status.getEth2());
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
			// Gson fills ApScanItem by field name; keys with no matching field are ignored.
			JSONArray list = new JSONObject(json).optJSONArray("aplist");
			if (list != null)
				return new Gson().fromJson(list.toString(), new TypeToken<List<ApScanItem>>() {
				}.getType());
		} catch (JSONException | NullPointerException e) {
			// no AP list in the reply
		}
		// Unreadable text and a reply without aplist both give a new empty list, never null.
		return new ArrayList<ApScanItem>();
	}

	/** WifiInfo.getSSID() gives "\"name\"" for a UTF-8 SSID: the quotes go; null gives "". */
	public static String makeSSIDNoneQuoted(String ssid) {
		if (ssid == null)
			return "";
		// length must exceed 1, so a lone quote character stays as it is; e.g. "\"home\"" gives
		// home, and an unquoted name comes back unchanged.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			return ssid.substring(1, ssid.length() - 1);
		return ssid;
	}
}
