/*
 * Converts dotted IPv4 strings to and from ints whose lowest byte holds the first octet, compares
 * two addresses by their first three octets, and keeps small cache files in an ipscan folder under
 * the app cache directory. The file methods share one reentrant lock, so a caller that already
 * holds it can still reach createLYQFileByPath, which locks again. Each fetch of a named file
 * creates that file when it is absent.
 */
package com.android.wiimu.onlineprotect.utils;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.onlineprotect.entity.IPScanEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class IPScanUtils {

    /**
     * 搜索ip的缓存文件夹
     */
    private static final String IP_SCAN_FILE_NAME = "ipscan";
    /**
     * Built when the class loads, so WiimuUpnpApplication.instance must already be set by then.
     */
    public static final String IP_SCAN_FILE_DIR = WiimuUpnpApplication.instance.getCacheDir().getAbsolutePath() + File.separator + IP_SCAN_FILE_NAME;

    private static ReentrantLock fileLock = new ReentrantLock();

    public static ConcurrentHashMap<String,IPScanEntity> ssdpScanMap = new ConcurrentHashMap<>();

    /**
     * 第一次的话主动创建这个文件夹
     */
    static {

        // Makes the folder once per process, at class load, so later file creation inside it can
        // succeed.
        File tempFile = new File(IP_SCAN_FILE_DIR);
        if (!tempFile.exists()||!tempFile.isDirectory()){
            tempFile.mkdirs();
        }
    }

    /**
     * ip转为int
     * @param strIP
     * @return
     */
    public static int Ip2Int(String strIP)
    {

        // 用split方法将字符串分割为4个小字符串
        String[] strA = strIP.split("\\.");

        // A string without exactly four dot-separated parts yields 0, and a non-numeric part makes
        // parseInt throw NumberFormatException.
        if (strA.length != 4)
        {
            return 0;
        }

        byte[] ipBytes = new byte[strA.length];

        // 将每个小字符串转换为整数再转换为byte类型
        for (int i = 0; i < ipBytes.length; i++)
        {
            // Values above 127 wrap to negative bytes here; byte2Int masks each one back to
            // 0..255.
            ipBytes[i] = (byte) Integer.parseInt(strA[i]);
        }

        // 调用byte数组转int方法
        return byte2Int(ipBytes);
    }

    private static int byte2Int(byte[] bytes)
    {
        // 第一个字节放在最低位
        int val = bytes[0] & 0xFF | (bytes[1] << 8) & 0xFF00 | (bytes[2] << 16) & 0xFF0000;
        // 返回int类型的整数
        return (bytes[3] << 24) & 0xFF000000 | val;
    }


    /**
     * 把int转成一个无符号整数
     */
    public static long getUnsignedInt(int origin)
    {
        // Masking widens without sign extension, so -1 becomes 4294967295.
        return 0xFFFFFFFFl & origin;
    }


    /**
     * 把int转成一个无符号长整数
     */
    public static long getUnsignedLong(int origin)
    {
        return  0xFFFFFFFFL& origin;
    }


    /**
     * 判断两个IP是否在同一网段：
     * 比较前三段（相当于与子网掩码 255.255.255.0 进行与运算后的结果）
     * @param ip1
     * @param ip2
     * @return
     */
    public static boolean isInRange(String ip1,String ip2){
        return (int) (getUnsignedInt(Ip2Int(ip1)) & 0xFFFFFFL) == (int) (getUnsignedInt(Ip2Int(ip2)) & 0xFFFFFFL);
    }

    public static void removeLYQFileBySSID(String fileName){
        fileLock.lock();
        File historyDataFile = getIPScanFile(fileName);
        if (historyDataFile!=null) {
            // getIPScanFile creates the file if absent; either way it is removed now.
            historyDataFile.delete();
        }
        fileLock.unlock();
    }
    public static File createLYQFileByPath(String path){
        fileLock.lock();
        File file = new File(path);
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fileLock.unlock();
        return file;
    }

    /**
     * 传入文件名
     * 得到文件
     * @param fileName
     * @return
     */
    public static File getIPScanFile(String fileName){
        if(fileName==null){
            return null;
        }
        // The name is joined directly under the cache folder; if creating a missing file fails,
        // the returned File still names a path that does not exist.
        String fileRealPath = IP_SCAN_FILE_DIR+File.separator+fileName;
        File file = new File(fileRealPath);
        if (file.exists()){
            return file;
        }else {
            return createLYQFileByPath(fileRealPath);
        }
    }

    /**
     * 向缓存文件写入一条数据
     */
    public static void writeHistoryData(String data,String fileName){
        FileOutputStream outputStream = null;
        fileLock.lock();
        // A null fileName makes this null, and the FileOutputStream constructor then throws
        // NullPointerException, which the catch below logs.
        File historyDataFile = getIPScanFile(fileName);
        try {
            // append is false, so each call replaces the whole file with data, encoded in the
            // platform default charset.
            outputStream = new FileOutputStream(historyDataFile, false);
            outputStream.write((data).getBytes());
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (AssertionError e){
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        fileLock.unlock();
    }



    /**
     * int转为ip
     * @param ipInt
     * @return
     */
    public static String int2Ip(int ipInt)
    {
        StringBuilder sb = new StringBuilder();
        byte[] addr = int2byte(ipInt);

        for (int i = 0; i < 4; i++)
        {
            // The mask turns a signed byte back into 0..255, so byte -64 prints as 192.
            sb.append(addr[i] & 0xFF);
            if (i < 3)
            {
                sb.append(".");
            }
        }
        return sb.toString();

    }


    /**
     * Converts a 32 bit int to four bytes.
     *
     * @param a32BitInt The int to convert.
     * @return Four bytes, in order of LSB to MSB.
     */
    private static byte[] int2byte(int a32BitInt)
    {
        return new byte[] {
                (byte) (a32BitInt & 0x000000FF),
                (byte) ((a32BitInt & 0x0000FF00) >> 8),
                (byte) ((a32BitInt & 0x00FF0000) >> 16),
                (byte) ((a32BitInt & 0xFF000000) >> 24) };

    }
}
