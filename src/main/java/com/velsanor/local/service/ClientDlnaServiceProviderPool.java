/*
 * Process-wide registry of DLNA service providers keyed by device uuid and kept in insertion
 * order. Every method is synchronized on the single instance, so add, get, remove and clear calls
 * from different threads do not interleave.
 */
package com.velsanor.local.service;

import java.util.LinkedHashMap;

public class ClientDlnaServiceProviderPool {

    LinkedHashMap<String, ClientDlnaServiceProvider> providers = new LinkedHashMap<>();

    /**
     * Created eagerly at class load, so getInstance needs no lock.
     */
    private static ClientDlnaServiceProviderPool instance = new ClientDlnaServiceProviderPool();

    //获取实例
    public static  ClientDlnaServiceProviderPool getInstance(){
        return instance;
    }

    private  ClientDlnaServiceProviderPool(){}


    public synchronized void removeProvider(String uuid){
        if(providers != null){
            if(providers.containsKey(uuid)){
                providers.remove(uuid);
            }
        }
    }


    public synchronized void addProvider(String uuid, ClientDlnaServiceProvider provider) {
        if(providers == null){
            providers = new LinkedHashMap<>();
        }
        // An existing uuid keeps its current provider; remove it before adding a replacement.
        if(!providers.containsKey(uuid)){
            providers.put(uuid, provider);
        }
    }


    public synchronized ClientDlnaServiceProvider getProvider(String uuid){
        return providers.get(uuid);
    }


    public synchronized void clear(){
        if(providers != null){
            providers.clear();
        }
    }
}
