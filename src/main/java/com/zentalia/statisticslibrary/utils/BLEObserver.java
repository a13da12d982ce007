/*
 * Observer that reacts to two message keys from StatisticObservable by recording a
 * connection-action event through a static StatisticConfigure call. Each event has level INFO, a
 * fixed action name and the current time. Any other sender, any other argument type and any other
 * key is ignored.
 */
package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns the directLinkBack and directLinkFore messages from StatisticObservable into
 * BLEConnectModel events for StatisticConfigure.addBLEConnectAction.
 */
public class BLEObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from other Observables, or with a non-MessageStatistic argument, fall
        // through without effect.
        if(o instanceof StatisticObservable && arg instanceof MessageStatistic){
            MessageStatistic statistic = (MessageStatistic) arg;
            String key = statistic.getKey();
            // A switch on a String throws NullPointerException when getKey() returns null; keys
            // other than the two cases do nothing.
            switch (key){
                case Constants.directLinkBack:{
                    BLEConnectModel model = new BLEConnectModel();
                    model.setLevel(Constants.infoLevel);
                    model.setAction("enterForeground");
                    // The time is milliseconds since the epoch, stored as its decimal string.
                    model.setTime(System.currentTimeMillis()+"");
                    StatisticConfigure.addBLEConnectAction(model);
                    break;
                }
                case Constants.directLinkFore:{
                    BLEConnectModel model = new BLEConnectModel();
                    model.setLevel(Constants.infoLevel);
                    model.setAction("enterBackground");
                    model.setTime(System.currentTimeMillis()+"");
                    StatisticConfigure.addBLEConnectAction(model);
                    break;
                }
            }
        }
    }
}
