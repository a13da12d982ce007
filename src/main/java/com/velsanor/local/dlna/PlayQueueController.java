/*
 * Sends play-queue and user-account actions to a UPnP device and reports each outcome to an
 * IDlnaQueryListener. Every public method takes the same path: look up the device's play-queue
 * service, fail the listener at once if none is found, otherwise wrap the matching action in an
 * anonymous callback and pass it to the shared control point through executeCallback. On success
 * the callback forwards the action's output map through notifySuccess. On a UPnP failure it goes
 * through reportFailure, which folds an action label, the response and the message into one
 * exception. Exceptions thrown while finding the service, building the action or submitting it are
 * caught and sent to notifyFailure, so callers hear about a problem through the listener and not
 * as a thrown exception.
 */
package com.velsanor.local.dlna;

import com.android.wiimu.upnp.impl.WiimuServiceScanner;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueueEx;
import org.teleal.cling.support.playqueue.callback.BackUpQueue;
import org.teleal.cling.support.playqueue.callback.BrowseQueueUSBDisk;
import org.teleal.cling.support.playqueue.callback.BrowseSpotifyList;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.DeleteQueue;
import org.teleal.cling.support.playqueue.callback.GetQueueIndex;
import org.teleal.cling.support.playqueue.callback.GetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.GetUserFavoritesTask;
import org.teleal.cling.support.playqueue.callback.GetUserInfoTask;
import org.teleal.cling.support.playqueue.callback.GetUserLoginTask;
import org.teleal.cling.support.playqueue.callback.GetUserLogoutTask;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndex;
import org.teleal.cling.support.playqueue.callback.RemoveTracksInQueue;
import org.teleal.cling.support.playqueue.callback.ReplaceQueue;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.SetQueuePolicy;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;

/**
 * Extends the helper class so its static notify, report and execute methods can be called
 * unqualified; no instance members are used.
 */
public class PlayQueueController extends SampleDlnaQueryListener {

    /**
     * Asks the play-queue service for its USB disk queue. The output map is passed on unread, so
     * the caller must know the action's output names.
     */
    public static void browseQueueUsbDisk(Device device,IDlnaQueryListener listener){
        try {
            // A null here means the scanner found no play-queue service; the listener is told at
            // once and no action is sent.
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                // The exception carries only the action label, not the device, so a caller
                // querying several devices must track for itself which one failed.
                notifyFailure(new Exception("BrowseQueueUSBDisk Error"),listener);
                return;
            }
            executeCallback(
                    new BrowseQueueUSBDisk(service) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            // The output map goes to the listener as is; no keys are checked or
                            // converted here.
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            // operation may be null; reportFailure turns a null response into an
                            // empty string, so this call does not fail on it.
                            reportFailure("BrowseQueueUSBDisk",operation,defaultMsg,listener);
                        }

                        // received has an empty body, so nothing passed through it reaches the
                        // listener; only success and failure do.
                        @Override
                        public void received(String s, Object o) {

                        }
                    }
            );
        }catch (Exception ex){
            // Catches anything thrown before the action is queued, from the scanner, the action's
            // constructor or the control point, and reports it like any other failure.
            notifyFailure(ex,listener);
        }
    }

    /**
     * Browses the named queue on the device. queueName goes straight to BrowseQueue with no null
     * or empty check here.
     */
    public static void browseQueue(Device device,String queueName,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("BrowseQueue Error"),listener);
                return;
            }
            executeCallback(
                    new BrowseQueue(service,queueName) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("BrowseQueue",operation,defaultMsg,listener);
                        }

                        // As in browseQueueUsbDisk, received is left empty and its data is
                        // dropped.
                        @Override
                        public void received(String s, Object o) {

                        }
                    }
            );
        }catch (Exception ex){
            notifyFailure(ex,listener);
        }
    }

    /**
     * Unlike the browse methods, the queue name comes before the device in the parameter list.
     */
    public static void createQueue(String queueName, Device device, IDlnaQueryListener listener) {
        try {
            // The service is looked up again on each call; this class keeps no reference to it
            // between calls.
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("CreateQueue Error"),listener);
                return;
            }
            executeCallback(
                    new CreateQueue(service, queueName) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            // The label given here starts the failure message, for example
                            // "CreateQueue failure ---->" followed by the response and the
                            // message.
                            reportFailure("CreateQueue",operation,defaultMsg,listener);
                        }

                    }
            );
        } catch (Exception ex) {
            notifyFailure(ex,listener);
        }
    }

    /**
     * Reads the Spotify list from the play-queue service and forwards the raw output map.
     */
    public static void browseSpotifyList(Device device, IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("BrowseSpotifyList Error"),listener);
                return;
            }
            executeCallback(
                    new BrowseSpotifyList(service) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("BrowseSpotifyList",operation,defaultMsg,listener);
                        }

                    }
            );

        }catch (Exception e){
            // The stack trace is printed before notifying, so the error still shows in the log
            // when the listener is null and notifyFailure drops it.
            e.printStackTrace();
            notifyFailure(e,listener);
        }
    }
    /**
     * Deletes the named queue on the device; whether it existed is only known from the output map
     * or the failure.
     */
    public static void deleteQueue(String name,Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("DeleteQueue Error"),listener);
                return;
            }
            executeCallback(
                    new DeleteQueue(service,name) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("DeleteQueue",operation,defaultMsg,listener);
                        }

                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * startIndex and numTracks are passed through unchanged and unchecked. Their order must match
     * the RemoveTracksInQueue constructor.
     */
    public static void removeTracksInQueue(String name,int startIndex,int numTracks,Device device,IDlnaQueryListener listener){
        try {
            // The same service check as every other method here runs before the track range is
            // used, so a device without the service fails before startIndex or numTracks matter.
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("RemoveTracksInQueue Error"),listener);
                return;
            }
            executeCallback(
                    new RemoveTracksInQueue(service,name,startIndex,numTracks) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("RemoveTracksInQueue",operation,defaultMsg,listener);
                        }

                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * Replaces the named queue on the device. The name is the only input; whatever content the
     * action uses is set by ReplaceQueue itself.
     */
    public static void replaceQueue(String name,Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("ReplaceQueue Error"),listener);
                return;
            }
            executeCallback(
                    new ReplaceQueue(service,name) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("ReplaceQueue",operation,defaultMsg,listener);
                        }

                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * Backs up the named queue. The outcome reaches the listener through the same success and
     * failure paths as the other queue actions.
     */
    public static void backUpQueue(String name,Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("BackUpQueue Error"),listener);
                return;
            }
            executeCallback(
                    new BackUpQueue(service,name) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("BackUpQueue",operation,defaultMsg,listener);
                        }

                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * Appends tracks to the named queue; only the name is passed in.
     */
    public static void appendTracksInQueue(String name,Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("AppendTracksInQueue Error"),listener);
                return;
            }
            executeCallback(
                    new AppendTracksInQueue(service,name) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            // super.success runs first, so the library class's own handling of the
                            // result happens before the listener sees the output map.
                            super.success(invocation);
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            // super.failure runs before the listener is told, keeping the
                            // library's own failure handling in place.
                            super.failure(invocation,operation,defaultMsg);
                            reportFailure("AppendTracksInQueue",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * insertBefore and numTracks go unchecked to the action in that order, after the queue name.
     */
    public static void appendTracksInQueueEx(String name,int insertBefore,int numTracks,Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("AppendTracksInQueueEx Error"),listener);
                return;
            }
            executeCallback(
                    new AppendTracksInQueueEx(service,name,insertBefore,numTracks) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            // As in appendTracksInQueue, the base success handling runs before the
                            // listener.
                            super.success(invocation);
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            // Base failure handling runs first here too, then the labelled failure
                            // is reported.
                            super.failure(invocation,operation,defaultMsg);
                            reportFailure("AppendTracksInQueueEx",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * index is widened to an unsigned four-byte value before sending. Any exception from that
     * conversion, for example on a negative number, is reported to the listener by the catch.
     */
    public static void playQueueWithIndex(String name, int index, Device device, IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("PlayQueueWithIndex Error"),listener);
                return;
            }
            executeCallback(
                    new PlayQueueWithIndex(service,name,new UnsignedIntegerFourBytes(index)) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("PlayQueueWithIndex",operation,defaultMsg,listener);
                        }

                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * loopMode goes to the action as is. No range check or mapping happens here.
     */
    public static void setQueueLoopMode(int loopMode,Device device,IDlnaQueryListener listener){
        // The failure label in messages is "SetQueueLoopMode".
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("SetQueueLoopMode Error"),listener);
                return;
            }
            executeCallback(
                    new SetQueueLoopMode(service,loopMode) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("SetQueueLoopMode",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }

    /**
     * Reads the queue's loop mode. Since every method here returns void, the mode arrives only in
     * the output map passed to onSuccess.
     */
    public static void getQueueLoopMode(Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("GetQueueLoopMode Error"),listener);
                return;
            }
            executeCallback(
                    new GetQueueLoopMode(service) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("GetQueueLoopMode",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * Reads the index for the named queue. The value is in the output map; this method does not
     * parse it.
     */
    public static void getQueueIndex(String queueName,Device device,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("GetQueueIndex Error"),listener);
                return;
            }
            executeCallback(
                    new GetQueueIndex(service,queueName) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }

                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("GetQueueIndex",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            notifyFailure(e,listener);
        }
    }
    /**
     * The device comes first and the context string second, the reverse of createQueue's order.
     */
    public static void setQueuePolicy(Device device,String queueContext,IDlnaQueryListener listener){
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("setQueuePolicy Error"),listener);
                // This action's failure label is lowercase, "setQueuePolicy", both here and in
                // reportFailure.
                return;
            }
            executeCallback(
                    new SetQueuePolicy(service,queueContext) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("setQueuePolicy",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
            notifyFailure(e,listener);
        }
    }

    /**
     * 用户信息。
     */
    public static void getUserInfo(Device device,String token,IDlnaQueryListener listener){
        // token goes to the task unchanged, and the stack trace is printed before the listener is
        // told.
        try {
            // User actions use the same play-queue service as the queue actions; no other service
            // is looked up.
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("UserLoginTask Error"),listener);
                return;
            }
            executeCallback(
                    new GetUserInfoTask(service,token) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("UserLoginTask",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
            notifyFailure(e,listener);
        }
    }

    /**
     * 用户登录。
     */
    public static void userLogin(Device device, String serviceId, String userName, String password, String token, IDlnaQueryListener listener){
        // The four strings are passed positionally. The task receives serviceId, userName,
        // password, then a fixed empty string, then token, so callers cannot set that fourth task
        // argument.
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("UserLoginTask Error"),listener);
                return;
            }
            executeCallback(
                    new GetUserLoginTask(service,serviceId,userName,password,"",token) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("UserLoginTask",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            // As in the other user methods, the trace is printed before the listener is told.
            e.printStackTrace();
            notifyFailure(e,listener);
        }
    }

    /**
     * 用户注销。
     */
    public static void userLogout(Device device,String token,IDlnaQueryListener listener){
        // token goes to the task unchanged, and the outcome is reported like the other user methods.
        try {
            // A device without the play-queue service fails with "getUserLogout Error" and no
            // logout action is sent.
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("getUserLogout Error"),listener);
                return;
            }
            executeCallback(
                    new GetUserLogoutTask(service,token) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            notifySuccess(invocation.getOutputMap(),listener);
                        }
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("getUserLogout",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
            notifyFailure(e,listener);
        }
    }

    /**
     * 获取收藏列表。
     */
    public static void getUserFavorites(Device device,String serviceId,String category,String token,IDlnaQueryListener listener){
        // serviceId, category and token go to GetUserFavoritesTask in the same order as they
        // appear here after the device.
        try {
            Service service = WiimuServiceScanner.findPlayQueueService(device);
            if (service == null) {
                notifyFailure(new Exception("getUserFavorites Error"),listener);
                return;
            }
            executeCallback(
                    new GetUserFavoritesTask(service,serviceId,category,token) {
                        @Override
                        public void success(ActionInvocation invocation) {
                            // The favorites come back only as the raw output map; no parsing into
                            // items happens here.
                            notifySuccess(invocation.getOutputMap(),listener);
                        }
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                            reportFailure("getUserFavorites",operation,defaultMsg,listener);
                        }
                    }
            );
        }catch (Exception e){
            // The trace is printed, then the exception goes to the listener, matching the other
            // user-account methods.
            e.printStackTrace();
            notifyFailure(e,listener);
        }
    }
}
