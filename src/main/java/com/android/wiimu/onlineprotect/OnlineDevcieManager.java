/*
 * Keeps the background workers that track whether network devices are online. startWork launches a
 * daemon UpdateDeviceThread that pings known devices, and stopWork cancels its timer and drops the
 * reference. The static onlineDevMap is the shared state that SearchOffLineDeviceThread reads when
 * it rewrites its history file.
 */
package com.android.wiimu.onlineprotect;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理设备的上下线状态
 */
public class OnlineDevcieManager {

    private SearchOffLineDeviceThread deviceSearchThread;//在线扫描
    /**
     * Shared across threads, hence the concurrent map; CheckIPThread matches scanned IPs against
     * its keys and copies every entry into the history it writes.
     */
    public static ConcurrentHashMap<String, String> onlineDevMap = new ConcurrentHashMap<String, String>();
    private UpdateDeviceThread updateThread;//离线恢复

    private void startSearchOffLineDeviceThread(){
        deviceSearchThread = new SearchOffLineDeviceThread();
        deviceSearchThread.setDaemon(true);
        deviceSearchThread.start();
    }

    /**
     * 开始更新设备
     */
    private void startUpdateThread() {
        updateThread = new UpdateDeviceThread();
        updateThread.setDaemon(true);
        updateThread.start();
    }
    /**
     * 停止扫描
     */
    private void stopSearchThread(){
        if(deviceSearchThread != null){
            deviceSearchThread.stopWork();
        }
    }

    /**
     * 停止更新
     */
    private void stopUpdateThread() {
        if (updateThread != null) {
            updateThread.stopPingTimer();
            // Cleared so a later startWork builds a fresh thread and timer, since a cancelled
            // Timer cannot be rescheduled.
            updateThread = null;
        }
    }

    public void startWork() {
        // 开始ping设备
        startUpdateThread();

    }
    public void stopWork() {
        stopUpdateThread();
    }


}
