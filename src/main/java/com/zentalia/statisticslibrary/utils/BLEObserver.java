package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns the directLinkBack and directLinkFore messages from StatisticObservable into
 * BLEConnectModel events for StatisticConfigure.handleBleEvent.
 */
public class BLEObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof StatisticObservable && arg instanceof MessageStatistic){
            MessageStatistic statistic = (MessageStatistic) arg;
            String key = statistic.getKey();
            // A switch on a null String throws NullPointerException, so getKey() must not return
            // null here.
            switch (key){
                case Constants.directLinkBack:{
                    BLEConnectModel model = new BLEConnectModel();
                    model.setAddress(Constants.infoLevel);
                    model.setDeviceName("enterForeground");
                    // This second setAddress replaces the level set above, so the model carries
                    // the current time in milliseconds as text.
                    model.setAddress(System.currentTimeMillis()+"");
                    StatisticConfigure.handleBleEvent(model);
                    break;
                }
                case Constants.directLinkFore:{
                    BLEConnectModel model = new BLEConnectModel();
                    model.setAddress(Constants.infoLevel);
                    model.setDeviceName("enterBackground");
                    model.setAddress(System.currentTimeMillis()+"");
                    StatisticConfigure.handleBleEvent(model);
                    break;
                }
            }
        }
    }
}
