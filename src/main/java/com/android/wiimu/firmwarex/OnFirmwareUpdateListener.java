/*
 * Receives FirmwareNewUpdater's events: start, each polled status with its raw reply text,
 * completion, failure, timeout and unknown command.
 */
package com.android.wiimu.firmwarex;

public interface OnFirmwareUpdateListener {
    void onStart();

    void onStartFailed();

    void onUpdate(FirmwareStatus status, String content);

    void onCompleted();

    void onUpdateFailed(FirmwareStatus status, String content);

    void onTimout();

    void onUpdateNocmd();

}
