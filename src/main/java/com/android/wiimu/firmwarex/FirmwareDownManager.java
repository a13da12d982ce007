/*
 * Runs a firmware update for one device at a time and turns the device's reports into a single
 * 0–100 progress value for an IOnFirmwareUpdater. getFirmwareUpdateStatus resets the shared state
 * and starts FirmwareNewUpdater with updateListener. If that reports no command, updateNocmd falls
 * back to FirmwareVersionNewChecker with onUpdateStatusListener. Both paths feed
 * onUpdateDownloadStatus and onUpdateUpgradeStatus, which split the scale into three 33-point
 * sections: download, write and reboot. Once writing reaches 95 or completes,
 * updateRebootDeviceStatus drops the device entry and starts SearchingDeviceThread and a 130 s
 * RebootTimeCount, which race to see the device's uuid return; uiHandler then steps the bar to
 * 100.
 */
package com.android.wiimu.firmwarex;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.android.wiimu.app.WiimuUpnpApplication;
import com.android.wiimu.log.WiimuLogger;
import com.android.wiimu.model.DeviceItem;
import com.android.wiimu.upnp.devmanager.WiimuUpnpDeviceManager;

public class FirmwareDownManager {
    /**
     * Created eagerly, so uiHandler below is bound to the Looper of the thread that first loads
     * this class.
     */
    private static FirmwareDownManager instance = new FirmwareDownManager();
    private DeviceItem mDeviceItem;
    private boolean bRebootSuccess = false;
    /**
     * The sections run 0–33 for download, 33–66 for write and 66 upward for reboot; TOTAL_SECTION
     * (3) divides a phase's own 0–100 into its share.
     */
    private static final int PER_SECTION = 33;
    private static final int DOWNLOAD_SECTION = 1;
    private static final int UPDATE_SECTION = 1;
    private static final int REBOOT_SECTION = 1;
    private static final int TOTAL_SECTION = DOWNLOAD_SECTION + UPDATE_SECTION + REBOOT_SECTION;
    public static final int TOTAL_PRECENT = 100;
    private static final int ONE_SECONDS = 1000;
    private static final int REBOOT_TIME = 130 * ONE_SECONDS;
    private String mCurrUUID = "";
    /**
     * Set once the reboot watch has started; it keeps updateRebootDeviceStatus from starting the
     * thread twice, which Thread.start would refuse with IllegalThreadStateException.
     */
    private boolean rebooting = false;

    public static FirmwareDownManager getInstance() {
        return instance;
    }

    private IOnFirmwareUpdater firmwareUpdater = null;

    RebootTimeCount mRebootTimeCount;
    SearchingDeviceThread mCheckDeviceThread;

    private int downloadPrecent = 0;
    private int updatePrecent = 0;
    private int rebootingPrecent = 0;
    private long currDownSize = 0;

    /**
     * Maps download progress to 0–33 and reports only rises: 50 gives 16, while 100, or any value
     * once 33 is reached, pins it at 33.
     */
    private void onUpdateDownloadStatus(int precent) {
        int previousPercent = downloadPrecent;
        if (precent >= 100 || downloadPrecent >= PER_SECTION) {
            downloadPrecent = PER_SECTION;
        } else {
            downloadPrecent = precent / TOTAL_SECTION;
        }
        if (downloadPrecent <= previousPercent) {
            return;
        }
        if (firmwareUpdater != null)
            firmwareUpdater.onDownload(downloadPrecent);
    }

    private void onUpdateUpgradeStatus(int precent) {
        // At 95 or more, the reboot watch starts here and the phase is treated as finished;
        // updateRebootDeviceStatus sleeps the calling thread for 3 s on each call and 1 s more the
        // first time.
        if (precent >= (TOTAL_PRECENT - 5) && !rebooting) {
            // rebooting.
            updateRebootDeviceStatus();
            precent = TOTAL_PRECENT;
        }
        int previousPercent = updatePrecent;

        if (precent > 0 && precent <= TOTAL_PRECENT) {
            // Completion or an active reboot fixes the bar at 66 and calls onComplete without the
            // rise check, so that report may repeat.
            if (precent >= TOTAL_PRECENT || rebooting) {
                updatePrecent = PER_SECTION * 2;
                if (firmwareUpdater != null)
                    firmwareUpdater.onComplete(updatePrecent);
            } else {

                // Write progress sits above download: 60 gives 60 / 3 + 33 = 53, reported only
                // when higher than before.
                updatePrecent = precent / TOTAL_SECTION + PER_SECTION;
                if (updatePrecent <= previousPercent) {
                    return;
                }
                if (firmwareUpdater != null)
                    firmwareUpdater.onWrite(updatePrecent);
            }
        } else if (precent == 0 && previousPercent < PER_SECTION) {
            downloadPrecent = PER_SECTION * DOWNLOAD_SECTION; //33
            if (firmwareUpdater != null)
                firmwareUpdater.onDownload(downloadPrecent);
        }
    }

    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TYPE_REBOOT_SUCCESS) {
                if (firmwareUpdater == null) return;
                // Each step adds 1 and reposts after 350 ms until 100; starting from 70, for
                // example, the 30 steps take about 10.5 s before onRebootSuccess.
                if (rebootingPrecent < 100) {
                    rebootingPrecent++;
                    // update rebooting precent.
                    firmwareUpdater.onRebooting(rebootingPrecent);
                    uiHandler.sendEmptyMessageDelayed(TYPE_REBOOT_SUCCESS, 350);
                } else {
                    firmwareUpdater.onRebootSuccess();
                }
            }
        }
    };
    /**
     * Simulated download progress for the on25 path: each call adds 2, up to 80, which maps to at
     * most 26 of the 33-point section.
     */
    private float old_DownloadPercent = 0;
    private static final int OLD_DOWNLOAD_PERSENT = 80;
    private static final int TYPE_REBOOT_SUCCESS = 2;

    FirmwareVersionNewChecker.OnUpdateStatusListener onUpdateStatusListener = new FirmwareVersionNewChecker.OnUpdateStatusListener() {
        @Override
        public void onStart() {
            on10();
        }

        @Override
        public void onStartFailed() {
            on22();
        }

        @Override
        public void onPercentStart() {
            // Passes 0, which reports the download section as complete if no write progress has
            // been shown yet.
            onUpdateUpgradeStatus(0);
        }

        @Override
        public void onPercent(int percent) {
            WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "upnocmd onPercent " + percent);
            // 100 runs onUpdateUpgradeStatus, which already starts the reboot watch; the following
            // updateRebootDeviceStatus then only sleeps 3 s because rebooting is set.
            if (percent == 100) {
                onUpdateUpgradeStatus(100);
                updateRebootDeviceStatus();
            } else if (percent == -100) {
                // update failed.
                deleteDevice();
                if (firmwareUpdater != null)
                    firmwareUpdater.onFailure(FirmwareContentsUtil.WIIMU_UPDATE_FAILED, new Exception("update failed."));
            } else {
                onUpdateUpgradeStatus(percent);
            }
        }

        @Override
        public void onPercentFailed() {
            if (firmwareUpdater != null)
                firmwareUpdater.onFailure(FirmwareContentsUtil.WIIMU_UPDATE_FAILED, new Exception("percent failed."));
        }

        @Override
        public void onAbortUpgrade() {
            if (firmwareUpdater != null)
                firmwareUpdater.onAbortFailed();
        }

        @Override
        public void onTimeout() {
            if (firmwareUpdater != null)
                firmwareUpdater.onTimeout();
        }

        @Override
        public void on10() {}

        @Override
        public void on20() {
            // no update available
            if (firmwareUpdater != null)
                firmwareUpdater.onFailure(FirmwareContentsUtil.WIIMU_NONE, new Exception("none update(on20)."));

        }

        @Override
        public void on22() {
            if (firmwareUpdater != null)
                firmwareUpdater.onDownloadFailed(new Exception("download failed(on22)."));
        }

        @Override
        public void on25() {
            old_DownloadPercent += 2;
            if (old_DownloadPercent > OLD_DOWNLOAD_PERSENT) {
                old_DownloadPercent = OLD_DOWNLOAD_PERSENT;
            }
            onUpdateDownloadStatus((int) old_DownloadPercent);
        }

        @Override
        public void on31() {
            // download failed
            if (firmwareUpdater != null)
                firmwareUpdater.onDownloadFailed(new Exception("downlaod failed.(on31)"));
        }

        @Override
        public void on32() {
            // download complete.
            onUpdateDownloadStatus(100);
        }

        @Override
        public void on40() {
            // download complete.
            onUpdateDownloadStatus(100);
        }
    };

    private void updateNocmd() {
        // Without a device from a prior getFirmwareUpdateStatus call there is no IP to query, so
        // failure is reported instead.
        if (mDeviceItem == null) {
            if (firmwareUpdater != null)
                firmwareUpdater.onFailure(FirmwareContentsUtil.WIIMU_UPDATE_FAILED, new Exception("update nocmd."));
            return;
        }
        FirmwareVersionNewChecker.onUpdate(mDeviceItem.getDevStatus().getIP(), onUpdateStatusListener);
    }

    public void getFirmwareUpdateStatus(DeviceItem devItem, IOnFirmwareUpdater listener) {
        // A null device returns without any callback and leaves the previous listener in place.
        if (devItem == null) return;
        firmwareUpdater = listener;
        mDeviceItem = devItem;
        mCurrUUID = mDeviceItem.getUpnp_uuid();
        // the singleton serves every update of the session: each starts its progress and reboot watch afresh
        downloadPrecent = updatePrecent = rebootingPrecent = 0;
        currDownSize = 0;
        old_DownloadPercent = 0;
        rebooting = bRebootSuccess = false;
        // Fresh timer and thread objects for each update, since a finished Thread cannot be
        // started again and SearchingDeviceThread may have cancelled and cleared the previous
        // timer.
        mRebootTimeCount = new RebootTimeCount(REBOOT_TIME, ONE_SECONDS);
        mCheckDeviceThread = new SearchingDeviceThread();
        FirmwareNewUpdater.onUpdate(mDeviceItem.getDevStatus().getIP(), updateListener);
    }

    OnFirmwareUpdateListener updateListener = new OnFirmwareUpdateListener() {
        @Override
        public void onStart() {
            WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "onStart.");
            if (firmwareUpdater != null)
                firmwareUpdater.onStart();
        }

        @Override
        public void onStartFailed() {
            if (firmwareUpdater != null)
                firmwareUpdater.onStartFailed();
        }

        @Override
        public void onUpdate(FirmwareStatus status, String content) {
            if (status.status == 0) {
                // unknown.
                WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "unknown");
            } else if (status.status == 1) {
                //download.
                currDownSize = (long) (status.csize * status.progress * 1.0 / 100);
                // currDownSize keeps csize × progress / 100 for the write branch; overall, dsize
                // 0, csize 1000, progress 50 and tsize 2000 give (0 + 500) / 2000 × 100 = 25,
                // shown as 8.
                onUpdateDownloadStatus((int) (((int) (status.dsize + status.csize * status.progress * 1.0 / 100) * 1.0 / status.tsize) * 100));

            } else if (status.status == 2) {
                // download failed(status error).
                deleteDevice();
                if (firmwareUpdater != null)
                    firmwareUpdater.onDownloadFailed(new Exception("download failed."));

            } else if (status.status == 3) {
                // upgrade
                if (status.wsize <= 0) {
                    WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "write start.");
                }

                // Write progress folds in the part of dsize not yet counted by currDownSize,
                // floored at 0, plus wsize; if no download report came, only wsize counts.
                long canAddData = status.dsize - currDownSize;
                if (canAddData <= 0) {
                    canAddData = 0;
                }

                long temp = (currDownSize == 0 ? 0 : canAddData) + status.wsize;
                // For example dsize 2000, currDownSize 1000, wsize 500 and tsize 2000 give 1500 /
                // 2000 = 75, which onUpdateUpgradeStatus shows as 58.
                onUpdateUpgradeStatus((int) (temp * 100 * 1.0 / status.tsize));

            } else if (status.status == 5) {
                // write failed.
                deleteDevice();
                if (firmwareUpdater != null)
                    firmwareUpdater.onWriteFailed(new Exception("write failed."));

            } else if (status.status == 4) {
                // writed -> reboot
                onUpdateUpgradeStatus(100);

            } else if (status.status == 6) {
                // update complete.
                deleteDevice();
                // Status 4 and 6 both force 100; status 6 drops the device entry first.
                onUpdateUpgradeStatus(100);
            }
        }

        @Override
        public void onUpdateFailed(FirmwareStatus status, String content) {
            if (firmwareUpdater != null)
                firmwareUpdater.onFailure(FirmwareContentsUtil.WIIMU_UPDATE_FAILED, new Exception("onUpdate failed."));
        }

        @Override
        public void onUpdateNocmd() {
            updateNocmd();
        }

        @Override
        public void onTimout() {
            if (firmwareUpdater != null)
                firmwareUpdater.onTimeout();
        }

        @Override
        public void onCompleted() {
            // Without a listener nothing happens, so the reboot watch is not started on this path.
            if (firmwareUpdater == null) return;
            onUpdateUpgradeStatus(100);
            updateRebootDeviceStatus();
        }
    };

    private void updateRebootDeviceStatus() {
        try {
            // The 3 s wait runs on every call, on whatever thread delivered the status callback.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!rebooting) {
            // Removing the entry before searching means SearchingDeviceThread succeeds only once
            // the device is discovered again.
            deleteDevice();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mCheckDeviceThread != null)
                mCheckDeviceThread.start(); //start checking.
            if (mRebootTimeCount != null)
                mRebootTimeCount.start();
            rebooting = true;
        }
    }

    /**
     * Polls the device manager for mCurrUUID once a second until it appears or RebootTimeCount's
     * onFinish clears isSearching.
     */
    class SearchingDeviceThread extends Thread {
        public boolean isSearching = true;

        public void run() {
            super.run();
            while (isSearching) {
                DeviceItem devItem = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(mCurrUUID);
                if (devItem == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "device add");
                    // bRebootSuccess stops further timer-driven reboot reports, and the timer is
                    // cancelled so its onFinish does not fire; uiHandler then animates the rest.
                    bRebootSuccess = true;
                    isSearching = false;
                    if (mRebootTimeCount != null) {
                        mRebootTimeCount.cancel();
                        mRebootTimeCount = null;
                    }
                    uiHandler.sendEmptyMessageDelayed(TYPE_REBOOT_SUCCESS, 350);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void deleteDevice() {
        WiimuLogger.logI(FirmwareContentsUtil.Firmware_TAG, "delete device");
        // Drops mCurrUUID from both the browse listener and WiimuUpnpDeviceManager before the
        // searches that look it up again.
        WiimuUpnpApplication.instance.getWiimuUpnpBrowseListener().deviceRemove(mCurrUUID);
        WiimuUpnpDeviceManager.me().removeDeviceItemByuuid(mCurrUUID);
    }

    class RebootTimeCount extends CountDownTimer {

        public RebootTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Passes the whole seconds left in the 130 s window.
            updateRebootStatus((int) (millisUntilFinished / ONE_SECONDS));
        }

        @Override
        public void onFinish() {
            // check whether the device is up.
            bRebootSuccess = true;
            // Stops the search thread; with a listener set, one last lookup by uuid then decides
            // between onRebootSuccess and onRebootFailed.
            mCheckDeviceThread.isSearching = false;
            if (firmwareUpdater == null) return;

            DeviceItem devItem = WiimuUpnpDeviceManager.me().getDeviceItemByuuid(mCurrUUID);
            if (devItem == null) {
                firmwareUpdater.onRebootFailed(new Exception("onReboot failed."));
            } else {
                firmwareUpdater.onRebootSuccess();
            }
        }
    }

    private void updateRebootStatus(int timer) {
        // Reports stop once the device has been found or the window has ended.
        if (bRebootSuccess)
            return;
        if (firmwareUpdater == null) return;
        int previousPercent = rebootingPrecent;
        // Elapsed share of the 130 s window: with 65 s left, round(65 × 100 / 130) = 50, mapped to
        // 50 / 3 + 66 = 82; the mapping tops out at 99 with 0 s left.
        rebootingPrecent = Math.round((REBOOT_TIME / ONE_SECONDS - timer) * TOTAL_PRECENT * 1.0f / (REBOOT_TIME / ONE_SECONDS));
        // A rounded 0, meaning no time has elapsed, re-reports the end of the write section, 66,
        // instead.
        if (rebootingPrecent == 0) {
            firmwareUpdater.onWrite(PER_SECTION * 2);
        } else {
            rebootingPrecent = rebootingPrecent / TOTAL_SECTION + PER_SECTION * 2;
            if (rebootingPrecent <= previousPercent)
                return;
            firmwareUpdater.onRebooting(rebootingPrecent);
        }
    }
}
