/*
 * Starts a firmware upgrade on the device at a given IP and follows it through two polling stages,
 * reporting to an OnUpdateStatusListener. onUpdate clears the shared static isAborted flag, calls
 * onStart, and after a successful start request launches CheckingUpdateStatusTask. That task reads
 * a plain-text status code every 500 ms and maps it to one on<code> callback, then keeps polling
 * or stops depending on the code. The code 32 hands off to CheckingUpdatePercentTask, which polls
 * a JSON progress value until it reaches 100 or fails. abortUpgrade sets isAborted, which both
 * pollers check before each round and when a reply arrives.
 */
package com.android.wiimu.firmwarex;

import com.android.wiimu.action.device.DeviceRequestDataUtil;
import com.android.wiimu.log.WiimuLogger;
import com.android.wiimu.net.IOkHttpRequestCallback;
import com.android.wiimu.net.OkHttpDataUtil;
import com.android.wiimu.net.OkHttpResponseItem;
import com.android.wiimu.net.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class FirmwareVersionNewChecker {

    /**
     * Each on<code> method fires when the status poll returns exactly that text;
     * CheckingUpdateStatusTask's reply callback decides which codes end polling.
     */
    public interface OnUpdateStatusListener {
        /**
         * 在没接收到任何值之前的状态
         */
        void onStart();
        /**
         * 在没接收到任何值之前的状态失败
         */
        void onStartFailed();

        /**
         * Fires for each 10 reply; polling continues.
         */
        void on10();

        /**
         * Fires on a 20 reply; status polling stops there.
         */
        void on20();

        /**
         * Fires after 22 has been seen four times with no 25, 40 or 32 in between, or after four
         * request failures with no accepted reply between them; polling then stops.
         */
        void on22();

        /**
         * Fires for each 25 reply, which also clears the count of 22 replies; polling continues.
         */
        void on25();

        /**
         * Fires on a 31 reply; status polling stops.
         */
        void on31();

        /**
         * Fires on a 32 reply; status polling stops and, when a listener is set, progress polling
         * starts.
         */
        void on32();

        /**
         * Fires for each 40 reply, which also clears the count of 22 replies; polling continues.
         */
        void on40();
        /**
         * 百分比获取数据失败
         */
        void onPercentFailed();
        /**
         * 百分比开始
         */
        void onPercentStart();
        /**
         * 百分比
         */
        void onPercent(int percent);

        void onTimeout();

        /**
         * Fires when a poll round had already sent its request and then found isAborted set.
         */
        void onAbortUpgrade();

    }

    /**
     * Shared by every run in the process: abortUpgrade sets it and onUpdate clears it. volatile
     * makes a set from one thread visible to pollers running on callback threads.
     */
    private static volatile boolean isAborted;

    private static void Logv(String s) {
        WiimuLogger.logV(FirmwareContentsUtil.Firmware_TAG, s);
    }

    /**
     * Takes effect at the next check: a round not yet started returns without a request, and a
     * reply already in flight is dropped when it arrives.
     */
    public static void abortUpgrade() {
        isAborted = true;
    }

    //access update start
    public static void onUpdate(final String IP,final OnUpdateStatusListener statusListener) {
        // Reset before the start request, so an earlier abortUpgrade does not stop this run.
        isAborted=false;
        if (statusListener != null) {
            statusListener.onStart();
        }

        onUpdateStart(IP, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess(OkHttpResponseItem result) {
                super.onSuccess(result);
                if(result==null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String content="";
                try {
                    content=new String(result.bytes,"UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Logv("onUpdteStart sucess==>"+content);
                // Status polling starts only after the start request gets a non-null reply.
                new CheckingUpdateStatusTask(IP, statusListener).execute();

            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                Logv("onUpdteStart failed");
                if (statusListener != null) {
                    statusListener.onStartFailed();
                }
            }
        });
    }


    /**
     * Polls the status URL and turns each reply into a callback; it implements the listener
     * interface only to forward each event to statusListener when one is set. percentTimeoutCount
     * counts request failures since the last accepted reply, and four of them stop polling with
     * on22. faildTimeCount counts 22 replies and is cleared by 25, 40 and 32.
     */
    static class CheckingUpdateStatusTask implements OnUpdateStatusListener{
        private final static int SLEEP_STEP=500;
        private String IP;
        private OnUpdateStatusListener statusListener;
        private int percentTimeoutCount=0;
        private static final int MAX_PERCENT_TIMEOUT_COUNT=4;
        private int faildTimeCount=0;
        private static final int FAILED_TIMECOUNT=4;

        public CheckingUpdateStatusTask(final String IP,final OnUpdateStatusListener statusListener) {
            this.IP = IP;
            this.statusListener=statusListener;
        }

        /**
         * One round: check for abort, sleep 500 ms on the calling thread ignoring interruption,
         * then request the status. The reply's callback decides whether to call execute again.
         */
        public synchronized void execute() {
            if (isAborted) {
                return;
            }
            try {
                Thread.sleep(SLEEP_STEP);
            } catch (Exception e) {
            }

            onUpdateStatusChecking(IP, listener);

            // Only an abort set during the sleep or the send is caught here. A round started after
            // the abort returns at the top without calling onAbortUpgrade.
            if(isAborted){
                onAbortUpgrade();
            }
        }

        /**
         * One callback object is reused for every round of this task, so the counters carry across
         * rounds.
         */
        final IOkHttpRequestCallback listener=new IOkHttpRequestCallback() {
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                exception.printStackTrace();
                // Example: three failures, then a success, then four more failures give on22 only
                // on the last failure, because the success resets the count.
                percentTimeoutCount++;

                if (percentTimeoutCount >= MAX_PERCENT_TIMEOUT_COUNT) {
                    if (statusListener != null) {
                        statusListener.on22();
                    }
                } else {
                    execute();
                }
            }

            @Override
            public void onSuccess(OkHttpResponseItem result) {
                super.onSuccess(result);
                if(result==null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String content="";
                try {
                    content=new String(result.bytes,"UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // A reply to a round already under way when abortUpgrade ran is dropped here,
                // before the failure count is cleared.
                if (isAborted) {
                    return;
                }

                Logv("onUpdateStatus continue ==>" + content);

                percentTimeoutCount = 0;
                // Matches the whole body exactly, so a body with a trailing newline or spaces
                // falls to the final else and just polls again.
                if (content.equals("10")) {
                    on10();
                    execute();
                } else if (content.equals("20")) {
                    on20();

                    // A 20 ends polling without starting progress polling.
                    return;
                } else if (content.equals("25")) {
                    faildTimeCount = 0;
                    on25();
                    execute();
                } else if (content.equals("40")) {
                    faildTimeCount = 0;
                    on40();
                    execute();
                } else if (content.equals("22")) {
                    // Example: the replies 22, 10, 22, 22, 22 reach the limit on the fourth 22,
                    // because a 10 neither counts nor clears it.
                    faildTimeCount++;
                    if (faildTimeCount >= FAILED_TIMECOUNT) {
                        on22();
                    } else {
                        execute();
                    }
                } else if (content.equals("31")) {
                    // A 31 ends polling.
                    on31();
                } else if (content.equals("32")) {
                    faildTimeCount = 0;
                    // on32 starts CheckingUpdatePercentTask, so status polling stops here.
                    on32();
                } else {
                    // An unrecognised code keeps polling without a callback and leaves
                    // faildTimeCount unchanged.
                    execute();
                }
            }
        };


        @Override
        public void onStart() {
            if (statusListener != null) {
                statusListener.onStart();
            }
        }

        @Override
        public void onStartFailed() {
            if (statusListener != null) {
                statusListener.onStartFailed();
            }
        }

        @Override
        public void on10() {
            if(statusListener!=null){
                statusListener.on10();
            }
        }

        @Override
        public void on20() {
            if (statusListener != null) {
                statusListener.on20();
            }
        }

        @Override
        public void on22() {
            if (statusListener != null) {
                statusListener.on22();
            }
        }

        @Override
        public void on25() {
            if (statusListener != null) {
                statusListener.on25();
            }
        }

        @Override
        public void on31() {
            if (statusListener != null) {
                statusListener.on31();
            }
        }

        @Override
        public void on32() {
            // The progress poller starts only when a listener exists; with none, the run ends
            // after 32 with no further requests.
            if (statusListener != null) {
                statusListener.on32();
                //prepare percent
                new CheckingUpdatePercentTask(IP,statusListener).execute();
            }
        }

        @Override
        public void on40() {
            if (statusListener != null) {
                statusListener.on40();
            }
        }

        @Override
        public void onPercent(int percent) {
            if (statusListener != null) {
                statusListener.onPercent(percent);
            }
        }

        @Override
        public void onPercentFailed() {
            if (statusListener != null) {
                statusListener.onPercentFailed();
            }
        }

        @Override
        public void onPercentStart() {
            if (statusListener != null) {
                statusListener.onPercentStart();
            }
        }

        @Override
        public void onTimeout() {
            if (statusListener != null) {
                statusListener.onTimeout();
            }
        }

        @Override
        public void onAbortUpgrade() {
            if (statusListener != null) {
                statusListener.onAbortUpgrade();
            }
        }
    }

    /**
     * Polls the progress URL every 500 ms after a 32 status. lastProgress and curProgress start at
     * -1 and hold the two latest readings. percentTimeoutCount counts request failures since the
     * last reply, and four of them stop polling with onPercentFailed.
     */
    private static class CheckingUpdatePercentTask {
        private String IP;
        private OnUpdateStatusListener statusListener;
        private int  lastProgress=-1,curProgress=-1;
        private int percentTimeoutCount=0;
        private static final int MAX_PERCENT_TIMEOUT_COUNT=4;
        private final static int SLEEP_STEP=500;

        public CheckingUpdatePercentTask(final String IP,final OnUpdateStatusListener statusListener) {
            this.IP = IP;
            this.statusListener=statusListener;
            // onPercentStart fires at construction, before the first request.
            if (statusListener != null) {
                statusListener.onPercentStart();
            }
        }

        public synchronized void execute() {
            if (isAborted) {
                return;
            }
            try {
                Thread.sleep(SLEEP_STEP);
            } catch (Exception e) {
            }

            // Abort handling matches the status task: onAbortUpgrade is sent only for an abort set
            // during this round's sleep or request.
            onUpdatePercentChecking(IP, percentListener);

            if(isAborted &&statusListener!=null){
                statusListener.onAbortUpgrade();
            }
        }

        final IOkHttpRequestCallback percentListener=new IOkHttpRequestCallback() {
            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                exception.printStackTrace();
                percentTimeoutCount++;
                if (percentTimeoutCount >= MAX_PERCENT_TIMEOUT_COUNT) {
                    if (statusListener != null) {
                        statusListener.onPercentFailed();
                    }
                } else {
                    execute();
                }
            }

            @Override
            public void onSuccess(OkHttpResponseItem result) {
                super.onSuccess(result);
                if(result==null) {
                    onFailure(new Exception("err"));
                    return;
                }
                String content="";
                try {
                    content=new String(result.bytes,"UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Logv("onUpdatePercent ok...... " + content);

                percentTimeoutCount = 0;
                if (isAborted) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(content);
                    // A reply without a progress key reports nothing but still polls again.
                    if (object.has("progress")) {
                        int progress = object.getInt("progress");
                        lastProgress = curProgress;
                        curProgress = progress;
                        // A reading of 100 in either of the last two readings ends polling with
                        // onPercent(100). Example: the readings 97 then 100 report 97, then 100,
                        // and stop.
                        if (lastProgress == 100 || curProgress == 100) {
                            if (statusListener != null) {
                                statusListener.onPercent(100);
                            }
                            return;
                        } else {
                            if (statusListener != null) {
                                statusListener.onPercent(progress);
                            }
                        }
                    }
                    execute();
                } catch (Exception e) {
                    // A body that isn't a JSON object, or whose progress isn't an int, leads to
                    // another round.
                    e.printStackTrace();
                    percentTimeoutCount++;
                    if (percentTimeoutCount >= MAX_PERCENT_TIMEOUT_COUNT) {
                        Logv("onUpdatePercent failed...... ");
                        if (statusListener != null) {
                            statusListener.onPercentFailed();
                        }
                    } else {
                        execute();
                    }
                }
            }
        };

    }

    /**
     * Each of the three request helpers fills a DeviceRequestDataUtil URL template with the IP and
     * sends a GET carrying the headers from OkHttpDataUtil.getHeaders.
     */
    private static void onUpdateStart(String IP,IOkHttpRequestCallback callback){
        String url=String.format(DeviceRequestDataUtil.getUpdateStartUrl(), IP);
        Logv("onUpdteStart  entry url==>"+url);
        List<OkHttpUtils.Param> params=OkHttpDataUtil.getHeaders();
        OkHttpUtils.getInstance().get(params,url,callback);
    }
    /**
     * The reply body is a bare status code such as 10 or 32, not JSON.
     */
    private static void onUpdateStatusChecking(String IP,IOkHttpRequestCallback callback) {
        String url=String.format(DeviceRequestDataUtil.getUpdateStatusUrl(),IP);
        List<OkHttpUtils.Param> params=OkHttpDataUtil.getHeaders();
        OkHttpUtils.getInstance().get(params,url,callback);
    }
    /**
     * The reply is JSON that the percent task reads for an int progress field.
     */
    private static void onUpdatePercentChecking(String IP,IOkHttpRequestCallback callback){
        String url=String.format(DeviceRequestDataUtil.getUpdatePrecent(), IP);
        Logv("onUpdatePercentChecking  entry url==>"+url);
        List<OkHttpUtils.Param> params=OkHttpDataUtil.getHeaders();
        OkHttpUtils.getInstance().get(params,url,callback);
    }
}
