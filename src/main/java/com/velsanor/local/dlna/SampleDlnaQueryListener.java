/*
 * Shared static helpers that turn UPnP action outcomes into IDlnaQueryListener calls and submit
 * actions to the application's control point.
 */
package com.velsanor.local.dlna;

import com.velsanor.MainApplication;

import java.util.Map;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ActionCallbackNotResponse;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class SampleDlnaQueryListener {

    /**
     * With name "CreateQueue", a null response and message "timeout" this yields "CreateQueue
     * failure ---->,timeout"; a null name becomes "none-func".
     */
    public static void reportFailure(String actionName, UpnpResponse upnpResponse, String defaultMsg,IDlnaQueryListener listener) {
        String responseStr = upnpResponse == null ? "" : upnpResponse.toString();
        String message = defaultMsg == null ? "" : defaultMsg;
        String action = actionName == null ? "none-func" : actionName;
        notifyFailure(new IllegalStateException(action +" failure ---->"+ responseStr + ","+message),listener);
    }


    /**
     * A null listener makes this a no-op, so the failure is dropped.
     */
    public static void notifyFailure(Throwable throwable,IDlnaQueryListener listener){
        if(listener != null){
            listener.onFailure(throwable);
        }
    }

    public static void notifySuccess(Map outputMap,IDlnaQueryListener listener){
        if(listener != null){
            listener.onSuccess(outputMap);
        }
    }

    /**
     * MainApplication.upnpservice must be set before any action is sent, or this throws
     * NullPointerException.
     */
    public static void executeCallback(ActionCallback callback) {
        MainApplication.upnpservice.getControlPoint().execute(callback);
    }

    /**
     * Same submission path, for actions of the no-response callback type.
     */
    public static void executeCallbackNotResponse(ActionCallbackNotResponse callback) {
        MainApplication.upnpservice.getControlPoint().execute(callback);
    }
}
