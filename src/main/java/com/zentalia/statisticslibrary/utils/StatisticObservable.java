/*
 * A single process-wide java.util.Observable that broadcasts MessageStatistic messages to the
 * registered observers. notifyStatistic sets the changed flag first, because Observable delivers
 * only while that flag is set. Observers run synchronously on the caller's thread.
 * registerObserver also records each observer under a key in a map that getObserverMap returns.
 */
package com.zentalia.statisticslibrary.utils;

import com.zentalia.statisticslibrary.bean.MessageStatistic;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class StatisticObservable extends Observable {
    private Map<String, Observer> observerMap = new HashMap<>();
    private StatisticObservable(){}

    public static StatisticObservable getInstance() {
        // The holder class creates the instance once, when getInstance first loads it.
        return StatisticObservableCreator.instance;
    }

    public void notifyStatistic(MessageStatistic messageStatistic){
        setChanged();
        notifyObservers(messageStatistic);
    }

    public void registerObserver(String key,Observer observer){
        addObserver(observer);
        // A second registration under the same key replaces the map entry, while the earlier
        // observer stays subscribed.
        observerMap.put(key,observer);
    }

    public void unregisterObserver(Observer observer){
        // This removes the observer from notification only; its entry in observerMap is kept.
        deleteObserver(observer);
    }

    public Map<String, Observer> getObserverMap() {
        return observerMap;
    }

    public void clearObservers(){
        // This removes all subscribers; observerMap keeps its entries.
        deleteObservers();
    }

    private static class StatisticObservableCreator{
        public static StatisticObservable instance = new StatisticObservable();
    }
}
