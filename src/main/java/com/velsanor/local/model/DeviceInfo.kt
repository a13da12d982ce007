/*
 * Holds one firmware update state for a device, with a list of per-component entries whose
 * ota_status values decide the overall outcome. isSuccess and isFailed each scan the list on their
 * own, so with a mixed list neither may be true.
 */
package com.velsanor.local.model

class DeviceInfo {
    var download_status = 0
    var download_progress = 0
    var firmware: String? = null
    var lastUpdateDate: String? = null
    var newVersionInfo: String? = null
    var update_status = 0
    var status: MutableList<StatusBean>? = null

    /**
     * True only when the list exists and every entry has ota_status 2. An empty list passes, so an
     * empty list gives true while null gives false.
     */
    fun isSuccess(): Boolean {
        if (status == null) {
            return false
        }
        status?.let {
            for (statusBean in it) {
                if (statusBean.ota_status != 2) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * A missing list counts as failure but an empty one does not. Otherwise any single entry with
     * ota_status 3 makes the result true, even if other entries reached 2.
     */
    fun isFailed(): Boolean {
        if (status == null) {
            return true
        }
        status?.let {
            for (statusBean in it) {
                if (statusBean.ota_status == 3) {
                    return true
                }
            }
            return false
        }
        return false
    }

    override fun toString(): String {
        return "DeviceInfo(newVersionInfo=$newVersionInfo, lastUpdateDate=$lastUpdateDate, firmware=$firmware, download_status=$download_status, download_progress=$download_progress, update_status=$update_status, status=$status)"
    }

    class StatusBean {
        var id = 0
        var ota_status = 0
        var ota_progress = 0
        var need_update = 0
        var online = 0
        var name: String? = null
        var version: String? = null
        var remote_version: String? = null
        var type = 0
        override fun toString(): String {
            return "StatusBean(name=$name, type=$type, id=$id, ota_status=$ota_status, ota_progress=$ota_progress, need_update=$need_update, online=$online, version=$version, remote_version=$remote_version)"
        }
    }
}
