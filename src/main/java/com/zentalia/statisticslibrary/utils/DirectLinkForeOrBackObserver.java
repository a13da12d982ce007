package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.StatisticConfigure;
import com.zentalia.statisticslibrary.bean.ActionMoudleBean;
import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns the directLinkBack and directLinkFore messages into ActionMoudleBean events for
 * StatisticConfigure.handleActionEvent.
 */
public class DirectLinkForeOrBackObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof StatisticObservable && arg instanceof MessageStatistic){
            MessageStatistic statistic = (MessageStatistic) arg;
            String key = statistic.getKey();
            // A switch on a null String throws NullPointerException, so getKey() must not return
            // null here.
            switch (key){
                case Constants.directLinkBack:{
                    ActionMoudleBean model = new ActionMoudleBean();
                    model.setModule(Constants.infoLevel);
                    model.setAction("enterForeground");
                    // This second setModule replaces the level set above, so the module carries
                    // the current time in milliseconds as text.
                    model.setModule(System.currentTimeMillis()+"");
                    StatisticConfigure.handleActionEvent(model);
                    break;
                }
                case Constants.directLinkFore:{
                    ActionMoudleBean model = new ActionMoudleBean();
                    model.setModule(Constants.infoLevel);
                    model.setAction("enterBackground");
                    model.setModule(System.currentTimeMillis()+"");
                    StatisticConfigure.handleActionEvent(model);
                    break;
                }
            }
        }
    }
}
