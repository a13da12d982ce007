/*
 * Observer that maps five discovery and status message keys to direct-link action events and
 * passes them to StatisticConfigure.addDirectLinkAction. Each event carries the message's value as
 * its payload. Any other key leaves the model null, and nothing is recorded.
 */
package com.zentalia.statisticslibrary.utils;

import android.util.Log;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

public class DirectLinkObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // Every notification is logged, including ones rejected by the type check below.
        Log.d("DirectLinkObserver", "收到消息：" + arg);
        if(o instanceof StatisticObservable && arg instanceof MessageStatistic){
            MessageStatistic statistic = (MessageStatistic) arg;
            String key = statistic.getKey();
            // It stays null unless a case matches, and that null later marks an unhandled key.
            ActionMoudleBean model = null;
            // A null key throws NullPointerException here, as with any String switch.
            switch (key){
                case Constants.bpSsdpFound:{
                    model = new ActionMoudleBean();
                    model.setAction("SSDPFound");
                    break;
                }
                case Constants.bpMdnsFound:{
                    model = new ActionMoudleBean();
                    model.setAction("mDNSFound");
                    break;
                }
                case Constants.bpGetStatusStart:{
                    model = new ActionMoudleBean();
                    model.setAction("getStatusStart");
                    break;
                }
                case Constants.bpGetStatusRetry:{
                    model = new ActionMoudleBean();
                    model.setAction("getStatusRetry");
                    break;
                }
                case Constants.bpGetStatusSuccess:{
                    model = new ActionMoudleBean();
                    model.setAction("getStatusSuccess");
                    break;
                }
            }
            // Keys outside the five cases end here without recording anything.
            if(model == null){
                return;
            }
            // Level and payload are set once here for every matched key.
            model.setLevel(Constants.infoLevel);
            model.setPayload(statistic.getValue());
            StatisticConfigure.addDirectLinkAction(model);
        }
    }
}
