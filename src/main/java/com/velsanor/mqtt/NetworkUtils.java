/*
 * Static helpers that find the device MAC address by several routes. getMacAddress chooses a route
 * by API level: below 23 it asks WifiManager; from 24 it scans network interfaces and falls back
 * to busybox ifconfig output; at 23 itself it reads the wlan0 sysfs file, then the eth0 one. The
 * private helpers turn hardware bytes into colon-separated hex and read command output or files.
 * Depending on the route, the result can be null, empty, or text that is not an address.
 */
package com.velsanor.mqtt;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {


    /**
     * 获取MAC地址
     * @return the wlan0 address, else the first interface address found, or NULL
     */
    public static String getInterfaceMacAddress() {
        // Scans in two passes. The first takes wlan0's hardware address; the second takes the
        // first interface with any non-empty address, so a wlan0 without an address falls through
        // to it.
        Enumeration<NetworkInterface> interfaces = null;
        String address = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (interfaces == null)
            return null;
        NetworkInterface networkInterface;
        try {
            while (interfaces.hasMoreElements()) {
                networkInterface = interfaces.nextElement();
                if (TextUtils.equals(networkInterface.getName(),"wlan0")) {
                    address = formatMacAddress(networkInterface.getHardwareAddress());
                    if (address != null) return address;
                }
            }
            // The scan above used up the enumeration, so the fallback lists the interfaces again.
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                networkInterface = interfaces.nextElement();
                address = formatMacAddress(networkInterface.getHardwareAddress());
                if (address != null) break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return address;
    }

    public static String getMacAddress(Context context){
        String mac = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getWifiMacAddress(context);
        } else// android 7 还是使用busybox 读;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android N 及以上

                mac = getInterfaceMacAddress();
                // Only a non-empty interface result returns early; otherwise the busybox output
                // replaces it.
                if (!TextUtils.isEmpty(mac)) {
                    return mac;
                }
                mac = getBusyboxMacAddress();
            } else {//其他
                // Only API 23 reaches this branch.
                mac = readWlanMacAddress(context);
            }
        return mac;
    }



    private static String readAll(Reader reader) throws IOException {
        int numRead;
        // Reads 4096-character chunks until read returns -1 at the end of the stream.
        char buffer[] = new char[0x1000];
        StringBuilder sb = new StringBuilder();
        while ((numRead = reader.read(buffer)) >= 0)
            sb.append(buffer, 0, numRead);
        return sb.toString();
    }



    private static String readFile(String path) throws IOException {
        FileReader reader = new FileReader(path);
        String result = readAll(reader);
        reader.close();
        return result;
    }

    // Returns the first output line containing target, null if none; on error the lines read so far
    private static String execAndFindLine(String command, String target) {
        // Non-matching lines are joined here without separators; this text is returned only when
        // an exception ends the read.
        String output = "";
        String line;
        try {
            Process process = Runtime.getRuntime().exec(command);
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains(target)) {
                    break;
                } else {
                    output = output + line;
                }
            }
        } catch (Exception e) {
            line = output;
            e.printStackTrace();
        }
        return line;
    }


    private static String formatMacAddress(byte[] bs) {
        if (null == bs || bs.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two uppercase hex digits and a colon, and a negative byte is shown
        // unsigned. For example, {0x0A, (byte)0xFF} gives "0A:FF:", and removing the trailing
        // colon leaves "0A:FF".
        for (byte b : bs)
            sb.append(String.format("%02X:", b));
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 获取mac地址 路由器wlan0
     * @return the address after "HWaddr", otherwise the command output
     */
    public static String getBusyboxMacAddress() {
        String mac = "";

        String line = execAndFindLine("busybox ifconfig", "HWaddr");
        // Null means the output ended without an HWaddr line; a fixed message text is returned
        // instead.
        if (line == null) {
            mac = "网络异常";
        } else {
            // Keeps the text from just after the six letters of HWaddr up to, but not including,
            // the last character, without trimming. For example, "HWaddr 00:11:22:33:44:55 " gives
            // " 00:11:22:33:44:55". Any other line, such as the partial output left by an
            // exception, is returned as it stands.
            if (line.length() > 0 && line.contains("HWaddr"))
                mac = line.substring(line.indexOf("HWaddr") + 6, line.length() - 1);
            else
                mac = line;
        }
        return mac;
    }


    /**
     * API 23 以下读取wifi的mac地址;
     */
    public static String getWifiMacAddress(Context context) {
        // getMacAddress uses this only below API 23.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);; // 获取wifi管理服务
        WifiInfo info = wifiManager.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 读取 wlan0 的 mac 地址, 失败时读取 eth0;
     */
    public static String readWlanMacAddress(Context context) {
        String mac = "";
        String line = "";
        try {
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            LineNumberReader lineNumberReader = new LineNumberReader(reader);

            // Takes the first line printed, trimmed. If the command fails, the exception is
            // ignored and mac stays empty.
            while (line != null) {
                line = lineNumberReader.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (Exception e) {

        }
        if(TextUtils.isEmpty(mac)){
            try {
                 // The eth0 text is upper-cased and cut to 17 characters, which is six hex pairs
                 // plus five colons. A shorter file throws, the exception is logged, and mac stays
                 // empty.
                 mac = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);//这里时候注意空指针异常
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mac;
    }


}
