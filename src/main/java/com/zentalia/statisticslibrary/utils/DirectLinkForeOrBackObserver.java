/*
 * Observer that reacts to the same two foreground/background message keys as BLEObserver. For
 * these keys it records a direct-link action event, with level INFO and the current time, through
 * StatisticConfigure.addDirectLinkAction. Any other sender, argument type or key is ignored.
 */
package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns the directLinkBack and directLinkFore messages into ActionMoudleBean events for
 * StatisticConfigure.addDirectLinkAction.
 */
public class DirectLinkForeOrBackObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // Only MessageStatistic messages from StatisticObservable are handled; anything else
        // returns without effect.
        if(o instanceof StatisticObservable && arg instanceof MessageStatistic){
            MessageStatistic statistic = (MessageStatistic) arg;
            String key = statistic.getKey();
            // A null key makes the String switch throw NullPointerException; unmatched keys do
            // nothing.
            switch (key){
                case Constants.directLinkBack:{
                    ActionMoudleBean model = new ActionMoudleBean();
                    model.setLevel(Constants.infoLevel);
                    model.setAction("enterForeground");
                    // The time is milliseconds since the epoch, stored as a decimal string.
                    model.setTime(System.currentTimeMillis()+"");
                    StatisticConfigure.addDirectLinkAction(model);
                    break;
                }
                case Constants.directLinkFore:{
                    ActionMoudleBean model = new ActionMoudleBean();
                    model.setLevel(Constants.infoLevel);
                    model.setAction("enterBackground");
                    model.setTime(System.currentTimeMillis()+"");
                    StatisticConfigure.addDirectLinkAction(model);
                    break;
                }
            }
        }
    }
}
