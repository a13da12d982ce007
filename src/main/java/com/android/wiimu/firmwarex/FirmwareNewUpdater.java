/*
 * Starts a firmware update on the device at a given IP, then polls its download status until the
 * run ends, reporting each step to an OnFirmwareUpdateListener. Each onUpdate overload calls
 * onStart and sends the start request. A non-null reply hands off to a new
 * CheckingUpdateStatusTask; a failed or null reply gives onStartFailed. The task sleeps 500 ms,
 * fetches the status JSON and parses it into FirmwareStatus. It then either ends with one listener
 * call or loops by calling execute again from inside the response callback. Each round is started
 * by the previous reply, so a task has one request in flight at a time.
 */
package com.android.wiimu.firmwarex;

import com.android.wiimu.action.device.DeviceRequestDataUtil;
import com.android.wiimu.log.WiimuLogger;
import com.android.wiimu.net.IOkHttpRequestCallback;
import com.android.wiimu.net.OkHttpResponseItem;
import com.android.wiimu.net.OkHttpUtils;

import java.io.UnsupportedEncodingException;

public class FirmwareNewUpdater {
    /**
     * Codes compared against FirmwareStatus.status in the polling task. Only COMPLETE,
     * DOWNLOAD_FAILED and WRITE_FAILED end polling; any other value keeps it going, including
     * values outside this list.
     */
    public static final int MV_UP_STATUS_UNKNOWN = 0;
    public static final int MV_UP_STATUS_DOWNLOAD_START = 1;
    public static final int MV_UP_STATUS_DOWNLOAD_FAILED = 2;
    public static final int MV_UP_STATUS_WRITE_START = 3;
    public static final int MV_UP_STATUS_WRITE_FINISH = 4;
    public static final int MV_UP_STATUS_WRITE_FAILED = 5;
    public static final int MV_UP_STATUS_COMPLETE = 6;
    public static final int MV_UP_STATUS_OTHER_FAILED = 7;

    /**
     * Same flow as the two-argument overload, except that the start reply body is neither decoded
     * nor logged.
     */
    public static void onUpdate(final String IP, final int vers, final OnFirmwareUpdateListener statusListener) {
        if (statusListener != null) {
            statusListener.onStart();
        }

        onUpdateStart(IP, vers,new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponseItem result) {
                // A null reply is routed into onFailure, so the listener gets onStartFailed and
                // polling never starts.
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // The first poll runs on the thread that delivers this callback, and execute
                // sleeps 500 ms there before its request.
                new CheckingUpdateStatusTask(IP, statusListener).execute();
            }

            @Override
            public void onFailure(Exception exception) {
                WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "onUpdteStart failed " + exception.getMessage());
                if (statusListener != null) {
                    statusListener.onStartFailed();
                }
            }
        });
    }

    /**
     * Calls onStart before any network work, so a listener sees onStart before onStartFailed or
     * any polling event.
     */
    public static void onUpdate(final String devIP, final OnFirmwareUpdateListener statusListener) {
        if (statusListener != null) {
            statusListener.onStart();
        }

        onUpdateStart(devIP, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponseItem result) {
                if (result == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // Decoded only for the log line; the status task makes its own requests.
                String content = "";
                try {
                    content = new String(result.bytes, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "onUpdteStart sucess==>" + content);
                new CheckingUpdateStatusTask(devIP, statusListener).execute();
            }

            @Override
            public void onFailure(Exception exception) {
                WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "onUpdteStart failed " + exception.getMessage());
                if (statusListener != null) {
                    statusListener.onStartFailed();
                }
            }
        });
    }

    /**
     * Builds the start URL by formatting the device IP into the DeviceRequestDataUtil template,
     * then sends a GET whose reply goes to the given callback.
     */
    private static void onUpdateStart(String devIP,int vers,IOkHttpRequestCallback callback) {
        String url = String.format(DeviceRequestDataUtil.getUpdateStartUrl(), devIP);
        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "onUpdateStart url= " + url);
        OkHttpUtils.getInstance().get(url, callback);
    }

    private static void onUpdateStart(String devIP, IOkHttpRequestCallback callback) {
        String url = String.format(DeviceRequestDataUtil.getUpdateStartUrl(), devIP);
        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "onUpdteStart url= " + url);
        OkHttpUtils.getInstance().get(url, callback);
    }

    /**
     * Uses the download-status URL template; the reply is the JSON that
     * FirmwareStatus.convertFromJson reads.
     */
    private static void onUpdateStatusChecking(String devIP, IOkHttpRequestCallback callback) {
        String url = String.format(DeviceRequestDataUtil.getDownloadStatusUrl(), devIP);
        OkHttpUtils.getInstance().get(url, callback);
    }

    /**
     * One polling run per started update. failedCount counts consecutive request failures and is
     * cleared by any non-null reply. lBeginTimer marks where the zero-count wait is measured from.
     * curStatus and lastStatus hold the two latest accepted reports, and curStatus is used to spot
     * a finished download.
     */
    private static class CheckingUpdateStatusTask {
        private final static int MAX_FAILED_COUNT = 10;
        private final static int SLEEP_STEP = 500;
        private String IP;
        private OnFirmwareUpdateListener statusListener;
        private int failedCount = 0;
        private long lBeginTimer = 0;
        private long lEndTimer = 0;
        /**
         * Limit on how long zero-count reports are tolerated, measured from construction or the
         * last timeout, not from the last non-zero report.
         */
        private long MAXZEROTIME = 120 * 1000;//120s=2miniutes
        FirmwareStatus curStatus;
        FirmwareStatus lastStatus;

        public CheckingUpdateStatusTask(final String IP, final OnFirmwareUpdateListener statusListener) {
            this.IP = IP;
            this.statusListener = statusListener;
            // The 120 s budget starts here, before the first 500 ms sleep.
            lBeginTimer = System.currentTimeMillis();
        }

        private synchronized void doGetUpdateStatus() {
            onUpdateStatusChecking(IP, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess(OkHttpResponseItem result) {
                    if (result == null) {
                        onFailure(new Exception("err"));
                        return;
                    }
                    String content = "";
                    try {
                        content = new String(result.bytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Any decoded reply clears the failure streak, even one that fails to parse.
                    failedCount = 0;
                    FirmwareStatus status = FirmwareStatus.convertFromJson(content);
                    // A non-JSON body, such as the device's unknown-command reply, makes
                    // convertFromJson return null; either way polling stops with onUpdateNocmd.
                    if (status == null || content.trim().toLowerCase().equals("unknown command")) {
                        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "doGetUpdateStatus onUpdateStatusChecking onSuccess unknown command");
                        if (statusListener != null) {
                            statusListener.onUpdateNocmd();
                        }
                        return;
                    } else if (curStatus != null && curStatus.count > 0 && curStatus.count == curStatus.dcount && status.count == 0) {
                        if (statusListener != null) {
                            statusListener.onCompleted();
                        }
                        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "doGetUpdateStatus onUpdateStatusChecking onSuccess onCompleted");
                        return;
                    } else if (status.count == 0) {
                        lEndTimer = System.currentTimeMillis();
                        if (lEndTimer - lBeginTimer >= MAXZEROTIME) {          //se já ultrapassou o tempo máximo de espera
                            WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "doGetUpdateStatus onUpdateStatusChecking onSuccess");
                            lBeginTimer = System.currentTimeMillis();          //reinicia o lBeginTimer
                            // The timeout ends this run, because no further execute is scheduled.
                            if (statusListener != null)
                                statusListener.onTimout();
                            return;
                        }
                    }

                    // The report is stored before the checks, so the next round can compare
                    // against it for completion by reset.
                    lastStatus = curStatus;
                    curStatus = status;
                    if (curStatus.status == MV_UP_STATUS_COMPLETE) {
                        if (statusListener != null) {
                            statusListener.onCompleted();
                        }
                        return;
                    } else if (curStatus.status == MV_UP_STATUS_DOWNLOAD_FAILED) {
                        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "doGetUpdateStatus onUpdateStatusChecking MV_UP_STATUS_DOWNLOAD_FAILED");
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(status, content);
                        }
                        return;
                    } else if (curStatus.status == MV_UP_STATUS_WRITE_FAILED) {
                        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "doGetUpdateStatus onUpdateStatusChecking MV_UP_STATUS_WRITE_FAILED");
                        if (statusListener != null) {
                            statusListener.onUpdateFailed(status, content);
                        }
                        return;
                    } else {
                        // Any other status, including unknown codes, is reported as progress and
                        // starts the next round.
                        if (statusListener != null) {
                            statusListener.onUpdate(status, content);
                        }
                        execute();
                        return;
                    }

                }

                @Override
                public void onFailure(Exception exception) {
                    WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "doGetUpdateStatus onUpdateStatusChecking onFailure " + exception.getMessage());
                    failedCount++;
                    // After 10 consecutive failures the listener gets onUpdateFailed with null
                    // status and content, and polling stops, listener or not. That takes at least
                    // 10 sleeps of 500 ms, i.e. 5 s plus request time.
                    if (failedCount >= MAX_FAILED_COUNT) {   //连续失败达到上限才通知回去
                        if (statusListener != null)
                            statusListener.onUpdateFailed(null, null);
                    } else {
                        execute();
                    }
                }
            });
        }

        /**
         * Sleeps SLEEP_STEP on the calling thread, ignoring interruption, then sends one status
         * request; the next round is scheduled only from that request's callback.
         */
        public synchronized void execute() {
            try {
                Thread.sleep(SLEEP_STEP);
            } catch (Exception e) {
            }
            doGetUpdateStatus();
        }
    }

}
