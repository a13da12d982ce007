/*
 * Callback that receives the outcome of one UPnP play-queue action.
 */
package com.velsanor.local.dlna;

import java.util.Map;

public interface IDlnaQueryListener {

    void onSuccess(Map map);

    /**
     * Receives every failure, whether from the device or a local exception.
     */
    void onFailure(Throwable throwable);
}
