/*
 * Refreshes cling registry entries for remote UPnP devices that still answer on the network. run
 * starts a Timer that fires at once and then every five seconds while the app is in the
 * foreground. Each tick walks the registry's remote devices and submits a PingThread for each to a
 * fixed pool of ten threads. A PingThread tests whether the host from the device's descriptor URL
 * is reachable and, if so, calls registry.update with the device identity.
 */
package com.android.wiimu.onlineprotect;

import com.android.wiimu.app.WiimuUpnpApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

/**
 * 更新设备可用状态
 */
public class UpdateDeviceThread extends Thread{

    private Timer pingTimer;
    private ExecutorService executorService;
    public UpdateDeviceThread(){
        // At most ten reachability checks run at once and further devices wait in the pool's
        // queue; PingThread objects are only executed as Runnables, never started as threads.
        executorService = Executors.newFixedThreadPool(10);
    }
    private class PingThread extends Thread{
        private String ip;
        private RemoteDeviceIdentity identity;
        public PingThread(String ip, RemoteDeviceIdentity identity){
            this.ip = ip;
            this.identity = identity;
        }
        private boolean ping(String ip){
            boolean reachable = false;
            try {
                // isReachable waits up to 3000 ms, using ICMP echo or a TCP probe depending on
                // privileges; a failed lookup or I/O error counts as unreachable.
                reachable = InetAddress.getByName(ip).isReachable(3000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return reachable;
        }
        @Override
        public void run() {
            try {
                boolean reachable = ping(ip);
                // Only reachable devices are updated; an unreachable device gets no update from
                // here.
                if(reachable){
                    WiimuUpnpApplication
                            .instance
                            .getWiimuUpnpTemplate()
                            .getUpnpService()
                            .getRegistry()
                            .update(identity);
                }
            }catch (Exception e){

            }
        }
    }

    private void doPing(){
        if(WiimuUpnpApplication.instance.getWiimuUpnpTemplate() == null) return;
        Collection<RemoteDevice> devices = WiimuUpnpApplication
                                                .instance
                                                .getWiimuUpnpTemplate()
                                                .getUpnpService()
                                                .getRegistry()
                                                .getRemoteDevices();
        Iterator<RemoteDevice> iterator = devices.iterator();
        while (iterator.hasNext()){
            try {
                RemoteDevice remoteDevice = iterator.next();
                // Devices without a UDN are skipped, and an exception for one device is swallowed
                // so the rest of the collection is still processed.
                if(remoteDevice.getIdentity().getUdn() == null) continue;
                URL descriptorURL = remoteDevice.getIdentity().getDescriptorURL();
                // The ping target is the host part of the descriptor URL, not the UDN.
                String host = descriptorURL.getHost();
                executorService.execute(new PingThread(host, remoteDevice.getIdentity()));
            }catch (Exception e){

            }
        }
    }

    private void startPingTimer(){
        pingTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(WiimuUpnpApplication.instance.isAppOnForeground()){

                    try{
                        doPing();
                    }catch (Exception e){

                    }
                }
            }
        };
        // 立即开始，每5秒ping一次设备
        pingTimer.schedule(task, 0, 5 * 1000);
    }
    @Override
    public void run() {
        // run only schedules the timer and returns, so pings happen on the Timer thread and the
        // pool.
        startPingTimer();
    }
    public void stopPingTimer(){
        if(pingTimer != null) {
            pingTimer.cancel();
            // Nulling the field makes a second stop call do nothing.
            pingTimer = null;
        }
    }
}
