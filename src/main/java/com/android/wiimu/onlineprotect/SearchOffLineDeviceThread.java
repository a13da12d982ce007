/*
 * Periodically replays devices remembered for the current Wi-Fi network into the cling UPnP stack,
 * so they can appear online without waiting for discovery. A Timer fires after one second and then
 * every ten seconds while the app is in the foreground. Each tick reads the SSID and local IP and
 * hands a CheckIPThread to a bounded pool. That task reads the per-SSID scan file and deletes it
 * if any stored IP is out of range. It skips devices already found by SSDP or listed in
 * OnlineDevcieManager.onlineDevMap, injects a synthetic SSDP response for each one left, and
 * rewrites the file as history.
 */
package com.android.wiimu.onlineprotect;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.onlineprotect.entity.IPScanEntity;
import com.android.wiimu.onlineprotect.utils.IPScanUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.DatagramProcessorImpl;
import org.teleal.cling.transport.spi.DatagramProcessor;

/**
 * 扫描不在线的设备
 * 启动一个定时器，每隔10秒进行一次扫描
 */
public class SearchOffLineDeviceThread extends Thread{

    private final String TAG = "WiimuSDK";
    private boolean isRunning = false;
    private Timer timer = null;

    /**
     * Replaced by each CheckIPThread run with the list it read from file; that run then prunes the
     * same list in place.
     */
    private List<IPScanEntity> entityList = new ArrayList<IPScanEntity>();
    private Executor executorService;


    public SearchOffLineDeviceThread(){
        executorService = createDefaultExecutor();

    }
    private Executor createDefaultExecutor() {
        // Eight core threads take tasks first; extra threads, up to 16, are added only once the
        // 512-slot queue is full, and an extra thread idle for five seconds is retired.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                8, 16,
                5L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(512)
        ) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Renames the worker before each task so thread listings show its id and the
                // pool's active count at that moment.
                t.setName("Thread " + t.getId() + " (Active: " + getActiveCount() + ")");
            }
        };

        threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // On saturation the oldest queued task is kept, every other queued task is
                // cleared, and the new task r is silently dropped by DiscardPolicy; with 512
                // queued, only the head survives and the queue falls to one.
                Runnable discardedTask = e.getQueue().peek();
                // Clear the queue
                final BlockingQueue<Runnable> queue = e.getQueue();
                if (queue != null) {
                    queue.clear();
                    if (discardedTask != null) {
                        queue.add(discardedTask);
                    }
                }
                StringBuilder info = new StringBuilder();
                info.append("Thread pool saturated, discarding execution of '")
                        .append(r.getClass())
                        .append("'")
                        .append(", consider raising the maximum pool or queue size");
                super.rejectedExecution(r, e);
            }
        }
        );

        return threadPoolExecutor;
    }

    private void doWork(){
        WifiManager wifiManager = (WifiManager) WiimuUpnpApplication.instance.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null) return;

        // Android reports the SSID wrapped in double quotes for most networks; stripping them ties
        // the scan file to the bare network name.
        String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        String ip = IPScanUtils.int2Ip(wifiManager.getConnectionInfo().getIpAddress());//获取本机IP地址

        File file = IPScanUtils.getIPScanFile(ssid);
        if(executorService != null){
            // File reading, range checks and packet injection run on the pool, so the timer thread
            // only submits work and returns.
            executorService.execute(new CheckIPThread(file, ssid, ip));
        }
    }

    private void startTimer(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Background ticks do nothing, but the timer keeps firing, so scans resume on
                // their own when the app returns to the foreground.
                if(WiimuUpnpApplication.instance.isAppOnForeground()){
                    doWork();
                }
            }
        };
        // First scan one second after start, then every ten seconds; Timer.schedule is
        // fixed-delay, so a late tick pushes later ones back.
        timer.schedule(task, 1000, 10 * 1000);
    }
    private void stopTimer(){
        if(timer != null) {
            timer.cancel();
        }
    }
    @Override
    public void run(){
        // Only schedules the timer and returns, so this Thread finishes at once while scans run on
        // the Timer's thread and the pool.
        startTimer();
    }
    public void stopWork(){
        isRunning = false;
        // A cancelled Timer cannot be reused and a Thread cannot be started twice, so resuming
        // scans needs a new instance.
        stopTimer();
    }

    private class CheckIPThread implements Runnable{
        private File file;
        private String ssid;
        private String ip;

        public CheckIPThread(File file, String ssid, String ip) {
            this.file = file;
            this.ssid = ssid;
            this.ip = ip;
        }

        /**
         * Builds an SSDP search response as a device would send it: LOCATION points to port 59152
         * and description.xml on the stored IP, and ST and USN name a MediaRenderer:1. MAC is
         * added upper-cased only when known, and the trailing empty line ends the headers.
         */
        private String getDataPacket(IPScanEntity entity){
            StringBuffer sb = new StringBuffer();
            sb.append("HTTP/1.1 200 OK\r\n");
            sb.append("CACHE-CONTROL: max-age=1800\r\n");
            sb.append("LOCATION: http://" + entity.getIp() + ":59152/description.xml\r\n");
            sb.append("SERVER: Linux/2.6.21\r\n");
            sb.append("ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
            if(!TextUtils.isEmpty(entity.getMac())){
                sb.append("MAC: " + entity.getMac().toUpperCase() + "\r\n");
            }

            sb.append("USN: " + entity.getUuid() + "::urn:schemas-upnp-org:device:MediaRenderer:1\r\n");
            sb.append("\r\n");
            return sb.toString();
        }
        /**
         * 获取IPScan列表
         */
        private List<IPScanEntity> getIPScanList(){
            List<IPScanEntity> list = new ArrayList<IPScanEntity>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String str;
                while((str = reader.readLine()) != null){
                    // Lines without '@' are ignored, and only the first two '@'-separated parts
                    // are used; a line ending in '@' throws on split[1] and only that line is
                    // skipped.
                    if(str.contains("@")){
                        String[] split = str.split("@");
                        try {
                            list.add(new IPScanEntity(split[0], split[1]));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
        private void makeDeviceOnline(IPScanEntity entity){
            String uuid = entity.getUuid();
            // Without a uuid there is no USN to announce, so nothing is injected.
            if(TextUtils.isEmpty(uuid)){
                return;
            }

            if(WiimuUpnpApplication.instance.upnpservice == null) return;
            Router router = WiimuUpnpApplication.instance.upnpservice.getRegistry().getUpnpService().getRouter();
            if(router == null) return;

            String dataPacket = getDataPacket(entity);
            byte[] data = dataPacket.getBytes();
            try {
                DatagramPacket packet = new DatagramPacket(data, data.length);
                DatagramProcessor datagramProcessor = new DatagramProcessorImpl();
                packet.setAddress(InetAddress.getByName(entity.getIp()));
                // The packet is parsed as though it had arrived from the device's own IP, and
                // router.received hands the message to cling's normal inbound handling.
                IncomingDatagramMessage message = datagramProcessor.read(InetAddress.getByName(entity.getIp()), packet);
                router.received(message);
            } catch(Exception ex){
                ex.printStackTrace();
            } catch (AssertionError e){
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            List<IPScanEntity> ipScanList = getIPScanList();
            // Both names now point to the same list, so the removals below also shrink ipScanList.
            entityList = ipScanList;

            int size = ipScanList.size();
            if(size > 0){
                for (int i = 0; i < size; i++) {
                    IPScanEntity entity = ipScanList.get(i);
                    //不在网段范围内
                    if (!IPScanUtils.isInRange(entity.getIp(), this.ip)) {
                        IPScanUtils.removeLYQFileBySSID(this.ssid);
                        return;
                    }
                    if (TextUtils.isEmpty(entity.getIp()) || TextUtils.isEmpty(entity.getUuid())) {
                        continue;
                    }

                    if (OnlineDevcieManager.onlineDevMap.containsKey(entity.getIp())) {
                    }
                }
            }
            //开始处理ip scan 的文件
            StringBuffer sb = new StringBuffer();
            // Maps a uuid to how often it has been claimed, either by an online device or by the
            // first file entry kept for it.
            HashMap<String, Integer> count = new HashMap<String, Integer>();
            size = entityList.size();
            //将当前在线设备列表存入 onlinetb
            StringBuffer onlinetb = new StringBuffer();
            for (Map.Entry<String, String> entry : OnlineDevcieManager.onlineDevMap.entrySet()) {
                IPScanEntity eitity = new IPScanEntity(entry.getKey(), entry.getValue(), null);
                onlinetb.append(eitity.toString() + "\r\n");
                // Pre-counting online uuids makes the loop below drop file entries for them
                // instead of announcing them again.
                count.put(eitity.getUuid(), 1);
            }
            if(!entityList.isEmpty()) {
                // 逆序遍历，便于按下标删除
                for (int i = (size - 1); i >= 0; i--) {
                    IPScanEntity entity = entityList.get(i);
                    // Example: uuid U sits at indices 0 and 2, and U is neither online nor in
                    // ssdpScanMap; i=2 finds c=0, records 1 and injects it, then i=0 finds c=1 and
                    // is removed, so the last file line wins.
                    Integer c = count.get(entity.getUuid());
                    if (c == null) {
                        c = 0;
                    }
                    if (IPScanUtils.ssdpScanMap.containsKey(entity.getUuid()) || c > 0) {
                        entityList.remove(i);
                    } else {
                        // The uuid is counted before the empty check, so an entry with an empty IP
                        // stays in entityList but is neither written nor injected.
                        count.put(entity.getUuid(), c + 1);
                        if (TextUtils.isEmpty(entity.getIp()) || TextUtils.isEmpty(entity.getUuid())) {
                            continue;
                        }

                        sb.append(entity.toString() + "\r\n");
                        makeDeviceOnline(entity);
                    }
                }
            }
            // Online devices go after the kept file entries, which were added in reverse file
            // order.
            sb.append(onlinetb.toString());
            //写入历史数据
            IPScanUtils.writeHistoryData(sb.toString(), this.ssid);
        }
    }
}
