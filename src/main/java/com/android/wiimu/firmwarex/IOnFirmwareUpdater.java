/*
 * Declares callbacks for each stage of a firmware update: start, download and write progress,
 * completion, reboot and timeout, plus their failures, carrying percentages or exceptions.
 */
package com.android.wiimu.firmwarex;

public interface IOnFirmwareUpdater {
    void onStart();
    void onStartFailed();
    void onDownload(int percent);
    void onDownloadFailed(Exception e);
    void onTimeout();
    void onWrite(int percent);
    void onWriteFailed(Exception e);
    void onComplete(int percent);
    void onFailure(int errorCode,Exception e);
    void onRebooting(int percent);
    void onRebootSuccess();
    void onRebootFailed(Exception e);
    void onAbortFailed();
}
