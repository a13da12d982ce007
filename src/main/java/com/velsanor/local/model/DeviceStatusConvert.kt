/*
 * Turns a device's status JSON text into a DeviceItemStatus. convertDeviceStatus first pulls
 * DeviceName and GroupName out of the raw text with regular expressions and blanks those values.
 * It then parses the rest with org.json and copies each known key into the result, mostly with a
 * default when the key is absent, and finally puts the raw names back. Numeric bit fields sent as
 * hex strings go through hexToLong. Parse errors are printed and the partly filled object is still
 * returned.
 */
package com.velsanor.local.model

import com.android.wiimu.ble.utils.StringUtils
import com.android.wiimu.model.DeviceItemStatus
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

object DeviceStatusConvert {
    /**
     * Only JSONException is caught, so fields read before the failing key keep their values, later
     * ones keep their defaults, and the raw names are not applied. A non-numeric uart_pass_port or
     * communication_port throws NumberFormatException out of this method.
     */
    fun convertDeviceStatus(json_device_property: String): DeviceItemStatus {
        // The names are read from the raw text because the next step blanks the DeviceName and
        // GroupName values before parsing. The names read from the JSON are then empty, and the
        // raw values replace them near the end.
        val deviceName = getDeviceName(json_device_property)
        val groupName = getGroupName(json_device_property)
        val cur_json_device_property = dealWithGroupName(dealWithDeviceName(json_device_property))
        val deviceStatus = DeviceItemStatus()
        try {
            val jsonObject = JSONObject(cur_json_device_property)
            deviceStatus.ssid = if (jsonObject.has("ssid")) jsonObject.getString("ssid") else ""
            deviceStatus.hideSSID = if (jsonObject.has("hideSSID")) jsonObject.getString("hideSSID") else ""
            deviceStatus.hardware = if (jsonObject.has("hardware")) jsonObject.getString("hardware") else ""
            deviceStatus.firmware = if (jsonObject.has("firmware")) jsonObject.getString("firmware") else ""
            deviceStatus.uuid = if (jsonObject.has("uuid")) jsonObject.getString("uuid") else ""
            deviceStatus.mac = if (jsonObject.has("MAC")) jsonObject.getString("MAC") else ""
            // ip and eth2 both come from the eth2 key, so they hold the same value after this
            // step.
            deviceStatus.ip = if (jsonObject.has("eth2")) {
                deviceStatus.eth2 = jsonObject.getString("eth2")
                jsonObject.getString("eth2")
            } else {
                deviceStatus.eth2 = ""
                ""
            }
            deviceStatus.internet = if (jsonObject.has("internet")) jsonObject.getInt("internet") else 0
            deviceStatus.netstat = if (jsonObject.has("netstat")) jsonObject.getInt("netstat") else 0
            // Keys handled with a bare if, like security here, leave the field as DeviceItemStatus
            // had it when the key is missing, rather than writing a default.
            if (jsonObject.has("security")) {
                deviceStatus.security = jsonObject.getString("security")
            }
            deviceStatus.language = if (jsonObject.has("language")) jsonObject.getString("language") else ""
            if (jsonObject.has("languages")) {
                deviceStatus.languages = hexToLong(jsonObject.getString("languages"))
            } else {
                deviceStatus.languages = 0
            }
            deviceStatus.release = if (jsonObject.has("Release")) jsonObject.getString("Release") else ""

            if (jsonObject.has("build")) {
                deviceStatus.build = jsonObject.getString("build")
            }
            if (jsonObject.has("WifiChannel")) {
                deviceStatus.wifiChannel = jsonObject.getString("WifiChannel")
            }
            if (jsonObject.has("RSSI")) {
                deviceStatus.rssi = jsonObject.getString("RSSI")
            }
            deviceStatus.securemode = if (jsonObject.has("securemode")) jsonObject.getString("securemode") else ""

            // With securemode "0", psk is forced empty even when the JSON carries one, which is
            // why securemode is read first.
            deviceStatus.psk = if (deviceStatus.securemode == "0") "" else if (jsonObject.has("psk")) jsonObject.getString("psk") else ""

            deviceStatus.versionUpdate = if (jsonObject.has("VersionUpdate")) jsonObject.getString("VersionUpdate") else ""

            deviceStatus.newVer = if (jsonObject.has("new_version")) jsonObject.getString("new_version") else ""
            // NewVer is read after new_version, so when both keys exist NewVer wins.
            if (jsonObject.has("NewVer")) deviceStatus.newVer = jsonObject.getString("NewVer")

            if (jsonObject.has("streams")) {
                deviceStatus.streams = hexToLong(jsonObject.getString("streams"))
            } else {
                deviceStatus.streams = 0
            }
            if (jsonObject.has("streams_all")) {
                deviceStatus.streamAll = hexToLong(jsonObject.getString("streams_all"))
                // The binary digits are reversed so that character index i holds bit i: streamAll
                // 6 gives "110", reversed to "011", and index 1 is '1'. When streams_all is
                // missing the string is not set and streamAll is -1, not 0 as for the other masks.
                deviceStatus.streamAllStr = StringBuffer(deviceStatus.streamAll.toString(2)).reverse().toString()
            } else {
                deviceStatus.streamAll = -1
            }
            if (jsonObject.has("external")) {
                deviceStatus.external = hexToLong(jsonObject.getString("external"))
            } else {
                deviceStatus.external = 0
            }

            deviceStatus.project = if (jsonObject.has("project")) jsonObject.getString("project") else ""
            // A missing or zero preset_key becomes 6, then every value is raised by one: absent or
            // 0 gives 7, and a reported 4 gives 5.
            deviceStatus.preset_key = if (jsonObject.has("preset_key")) {
                jsonObject.getInt("preset_key")
            } else {
                6
            }
            if (deviceStatus.preset_key == 0) deviceStatus.preset_key = 6
            deviceStatus.preset_key = deviceStatus.preset_key + 1
            // The default here is "0" rather than an empty string.
            deviceStatus.upnp_version = if (jsonObject.has("upnp_version")) jsonObject.getString("upnp_version") else "0"
            deviceStatus.upnp_uuid = if (jsonObject.has("upnp_uuid")) jsonObject.getString("upnp_uuid") else ""

            if (jsonObject.has("plm_support")) {
                deviceStatus.plm_support = hexToLong(jsonObject.getString("plm_support"))
            } else {
                deviceStatus.plm_support = 0
            }

            deviceStatus.uart_pass_port = if (jsonObject.has("uart_pass_port")) {
                jsonObject.getString("uart_pass_port").toInt()
            } else {
                0
            }
            deviceStatus.usb = if (jsonObject.has("usb")) jsonObject.getString("usb") else ""

            // isIscommunication records whether the key was present, so a port of 0 sent by the
            // device still sets it to true.
            if (jsonObject.has("communication_port")) {
                deviceStatus.communication_port = jsonObject.getString("communication_port").toInt()
                deviceStatus.isIscommunication = true
            } else {
                deviceStatus.communication_port = 0
                deviceStatus.isIscommunication = false
            }

            if (jsonObject.has("capability")) {
                deviceStatus.capability = hexToLong(jsonObject.getString("capability"))
            }

            if (jsonObject.has("cap1")) {
                deviceStatus.cap1 = hexToLong(jsonObject.getString("cap1"))
            }

            deviceStatus.deviceName = if (jsonObject.has("DeviceName")) jsonObject.getString("DeviceName") else ""
            // When the GroupName pattern matched at the start, this value was blanked and reads
            // empty; the raw value replaces it below.
            deviceStatus.groupName = if (jsonObject.has("GroupName")) jsonObject.getString("GroupName") else ""

            deviceStatus.mcu_ver = if (jsonObject.has("mcu_ver")) jsonObject.getString("mcu_ver") else ""
            deviceStatus.mcu_ver_new = if (jsonObject.has("mcu_ver_new")) jsonObject.getString("mcu_ver_new") else ""
            deviceStatus.time = if (jsonObject.has("time")) jsonObject.getString("time") else ""
            deviceStatus.alexa_ver = if (jsonObject.has("alexa_ver")) jsonObject.getString("alexa_ver") else ""
            deviceStatus.iheartradio_new = if (jsonObject.has("iheartradio_new")) jsonObject.getString("iheartradio_new") else ""
            deviceStatus.tvs_ver = if (jsonObject.has("tvs_ver")) jsonObject.getString("tvs_ver") else ""
            deviceStatus.dueros_ver = if (jsonObject.has("dueros_ver")) jsonObject.getString("dueros_ver") else ""

            if (jsonObject.has("auth")) {
                deviceStatus.auth = jsonObject.getString("auth")
            }
            if (jsonObject.has("encry")) {
                deviceStatus.encry = jsonObject.getString("encry")
            }
            if (jsonObject.has("region")) {
                deviceStatus.region = jsonObject.getString("region")
            }
            // The names taken from the raw text win over the parsed fields whenever they are
            // non-empty.
            if (!StringUtils.isEmpty(deviceName)) {
                deviceStatus.deviceName = deviceName
            }
            if (!StringUtils.isEmpty(groupName)) {
                deviceStatus.groupName = groupName
            }

            if (jsonObject.has("date")) {
                deviceStatus.date = jsonObject.getString("date")
            }
            if (jsonObject.has("tz")) {
                // tz falls back to 0 when absent, while tz2 below is left untouched.
                deviceStatus.tz = jsonObject.getInt("tz")
            } else {
                deviceStatus.tz = 0
            }
            if (jsonObject.has("tz2")) {
                deviceStatus.tz2 = jsonObject.getInt("tz2")
            }

            if (jsonObject.has("mqtt_support")) {
                deviceStatus.mqtt_support = jsonObject.getInt("mqtt_support")
            }
            if (jsonObject.has("AlexaStatus")) {
                deviceStatus.alexaStatus = jsonObject.getInt("AlexaStatus")
            }
            if (jsonObject.has("IotStatus")) {
                deviceStatus.iotStatus = jsonObject.getInt("IotStatus")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return deviceStatus
    }


    /**
     * Blanks the text between "GroupName":" and the next "," so the value parses as an empty
     * string. If GroupName is the last key, followed by "}" instead, nothing matches and the JSON
     * value stays.
     */
    private fun dealWithGroupName(json_device_property: String): String {
        val pattern_dealWithGroupName = "(?<=\"GroupName\":\").*?(?=\",\")"
        return json_device_property.replace(pattern_dealWithGroupName.toRegex(), "")
    }

    /**
     * The same blanking for DeviceName. The lazy match ends at the first "," after the opening
     * quote, so a name that itself contains "," is cut there.
     */
    private fun dealWithDeviceName(json_device_property: String): String {
        val pattern_dealWithDeviceName = "(?<=\"DeviceName\":\").*?(?=\",\")"
        return json_device_property.replace(pattern_dealWithDeviceName.toRegex(), "")
    }

    /**
     * Uses the same pattern as dealWithDeviceName, so it returns exactly the text that step
     * removes, or an empty string when nothing matches. Only the first occurrence is taken.
     */
    private fun getDeviceName(property: String): String {
        var deviceName = ""
        val pattern_getDeviceName = "(?<=\"DeviceName\":\").*?(?=\",\")"
        val pn = Pattern.compile(pattern_getDeviceName)
        val mDeviceName = pn.matcher(property)
        if (mDeviceName.find()) {
            deviceName = mDeviceName.group()
        }
        return deviceName
    }

    /**
     * Mirror of getDeviceName for GroupName. An empty result leaves the parsed value in place in
     * convertDeviceStatus.
     */
    private fun getGroupName(property: String): String {
        var groupName = ""
        val pattern_getGroupName = "(?<=\"GroupName\":\").*?(?=\",\")"
        val pat = Pattern.compile(pattern_getGroupName)
        val mgroupName = pat.matcher(property)
        if (mgroupName.find()) {
            groupName = mgroupName.group()
        }
        return groupName
    }

    /**
     * Despite the name it returns an Int: the parsed Long is masked to its low 31 bits, so the
     * result is never negative. For "0x1F" the prefix is dropped and 31 comes back, while
     * "100000005" parses to 0x100000005 and masks to 5.
     */
    fun hexToLong(hex: String): Int {
        var hexString = hex
        var value: Long
        try {
            //特殊字符处理
            hexString = hexString.replaceFirst("^0[x|X]".toRegex(), "").replace("\"".toRegex(), "")
            // Any parse failure, such as an empty string or a non-hex character, falls to the
            // fixed constant in the catch instead of throwing.
            value = hexString.toLong(16)
        } catch (e: Exception) {
            value = "7ffffffe".toLong(16)
        }
        return (value and "7FFFFFFF".toLong(16)).toInt()
    }


}
