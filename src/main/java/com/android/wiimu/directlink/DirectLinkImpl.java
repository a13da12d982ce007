/*
 * Drives a device onto a chosen Wi-Fi network, then watches for the device to come back.
 * connecttoWLAN records the target device and AP and sends the device a wlanConnectApEx command.
 * getConnectStatus then starts WifiStatusThread, which waits for the phone to be on the target
 * SSID and for the device's UPnP uuid to reappear in WiimuUpnpDeviceManager, reporting through
 * ICertifiedConnectionListener. The singleton's mDeviceItem, mConnectApNetwork and listener fields
 * are shared with that thread, so connecttoWLAN must have stored a device and AP before
 * getConnectStatus is called.
 */
package com.android.wiimu.directlink;

import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.velsanor.mqtt.NotProguard;
import com.android.wiimu.action.device.DeviceRequestAction;
import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.net.IOkHttpRequestCallback;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;
import com.android.wiimu.utils.ByteIntConverter;
import com.android.wiimu.utils.WiimuDeviceUtils;
import com.android.wiimu.utils.WiimuWifiScanner;

@NotProguard
public class DirectLinkImpl {
    /**
     * Created lazily by getInstance; its fields keep the last device, AP and listener across
     * calls.
     */
    private static DirectLinkImpl instance;
    private DeviceItem mDeviceItem;
    private ApScanItem mConnectApNetwork;
    /**
     * onFailed may fire on every 2.5 s poll while the phone is off the target SSID; onSuccess or
     * onTimeout ends the polling.
     */
    public interface ICertifiedConnectionListener{
        public void onSuccess();
        public void onTimeout();
        public void onFailed();
    }
    private DirectLinkImpl(){

    }
    public static DirectLinkImpl getInstance(){
        if(instance == null){
            synchronized (DirectLinkImpl.class){
                if (instance == null){
                    instance = new DirectLinkImpl();
                }
            }
        }
        return instance;
    }
    /**
     * Sends the device a wlanConnectApEx command. It returns without sending when the device, its
     * status or the AP is null, when the device IP is empty, or when passwd is empty for a network
     * other than a "NONE" (open) one.
     */
    public void connecttoWLAN(DeviceItem devItem, ApScanItem apItem,String passwd,IOkHttpRequestCallback callback){
        if(devItem == null || devItem.getDevStatus() == null || apItem ==null)
            return;
        // Stored before the IP and password checks below, so even a call that sends nothing
        // replaces the device and AP that the status thread reads.
        mDeviceItem =devItem;
        mConnectApNetwork = apItem;
        String devIp = devItem.getDevStatus().getIP();
        if(TextUtils.isEmpty(devIp)||(TextUtils.isEmpty(passwd)&&!"NONE".equals(apItem.Encry))) return;
        String SSID = apItem.SSID;
        String Channel = ""+apItem.Channel;
        String Auth;
        String Encry;
        String PWD;
        // Open networks go out with auth=OPEN and an empty pwd field; others carry the AP's own
        // Auth and the password as the bytesToHexString form of passwd.getBytes(), which uses the
        // platform default charset.
        if (apItem.Encry.equals("NONE")){
            Auth="OPEN";
            Encry=apItem.Encry;
            PWD ="";
        }else {
            Auth=apItem.Auth;
            Encry=apItem.Encry;
            PWD=ByteIntConverter.bytesToHexString(passwd.getBytes());
        }
        // For example SSID X on channel 6 with Encry NONE gives
        // wlanConnectApEx:ssid=X:ch=6:auth=OPEN:encry=NONE:pwd=:chext=1; chext is the literal 1.
        String cmd= "wlanConnectApEx:ssid="+SSID+":ch="+Channel+":auth="+Auth+":encry="+Encry+":pwd="+PWD+":chext="+1;
        DeviceRequestAction.getInstance().connecttoWLAN(devIp,cmd,callback);
    }
    private ICertifiedConnectionListener listener = null;
    WifiStatusThread statusThread =  null;
    /**
     * Replaces the shared listener, so a thread still running from an earlier call reports to the
     * new one; the thread dereferences mConnectApNetwork and mDeviceItem, which connecttoWLAN must
     * have set.
     */
    public void getConnectStatus(ICertifiedConnectionListener listener){
        this.listener = listener;
        configNetwork();
    }
    public void getwlanApList(String deviceUrl, DeviceRequestAction.IWlanApListListener iWlanApListListener){
        // An empty URL returns without calling the listener.
        if (TextUtils.isEmpty(deviceUrl)) return;
        DeviceRequestAction.getInstance().getwlanApList(deviceUrl,iWlanApListListener);
    }
    private void configNetwork() {
        // A previous watcher is told to stop and is woken from its sleep; a new Thread object is
        // needed because a thread cannot be started twice.
        if (statusThread != null) {
            statusThread.setRunning(false);
            statusThread.interrupt();
            statusThread = null;
        }
        statusThread = new WifiStatusThread();
        statusThread.setRunning(true);
        statusThread.start();
    }
    public boolean isDirectLink(){
        return WiimuWifiScanner.isWiimuWifi(WiimuUpnpApplication.instance.getApplicationContext());
    }
    class WifiStatusThread extends Thread{
        private boolean bRuning = true;
        private static final int MAX_TIME = 60000;

        public void setRunning(boolean bRuning) {
            this.bRuning = bRuning;
        }

        @Override
        public void run() {
            super.run();
            long init_time = -1, start_time = System.currentTimeMillis();

            // Emptying the device list first means any item found below was discovered after this
            // point.
            WiimuUpnpDeviceManager.me().clearAll();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each poll sleeps 2.5 s first, so the first check comes about 5 s after start.
            while (bRuning) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The 60 s limit counts from the first poll that saw the target SSID, and from the
                // start while the phone is not on it; until then each poll calls onFailed.
                if ((System.currentTimeMillis() - (init_time > 0 ? init_time : start_time)) > MAX_TIME && listener != null) {
                    // timeout.
                    listener.onTimeout();
                    break;
                }

                WifiInfo currentWifiInfo = WiimuWifiScanner.getCurrentWifiInfo(WiimuUpnpApplication.instance.getApplicationContext());

                // The phone's current SSID, stripped of quotes, is compared with the AP's SSID
                // after ByteIntConverter.convertHex2GBK; a mismatch counts as failure for this
                // poll only, and polling goes on.
                String connect_SSID = WiimuDeviceUtils.makeSSIDNoneQuoted(currentWifiInfo.getSSID());
                String target_SSID =  ByteIntConverter.convertHex2GBK(mConnectApNetwork.SSID);
                if (!connect_SSID.equals(target_SSID)) {
                    // wifi connect failed.
                    if (listener != null)
                        listener.onFailed();
                    continue;
                }

                // Recorded once, on the first poll that finds the phone on the target network.
                if (init_time < 0) {
                    init_time = System.currentTimeMillis();
                }

                // Success needs the same UPnP uuid as the configured device; until that uuid
                // reappears, the loop keeps polling within the time limit.
                DeviceItem devItem = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(mDeviceItem.getUpnp_uuid());
                if (devItem == null)
                    continue;
                // Cleared before onSuccess so the loop ends after this pass.
                bRuning = false;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    }
}
