package com.android.wiimu.onlineprotect.entity;

/**
 * A device seen on the LAN: its IP, UPnP uuid and, when known, MAC. toString() gives the
 * "ip@uuid" line of the IP scan files.
 */
public class IPScanEntity {
    private final String ip;
    private final String uuid;
    private final String mac;

    public IPScanEntity(String ip, String uuid) {
        this(ip, uuid, null);
    }

    public IPScanEntity(String ip, String uuid, String mac) {
        this.ip = ip;
        this.uuid = uuid;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return ip + "@" + uuid;
    }
}
