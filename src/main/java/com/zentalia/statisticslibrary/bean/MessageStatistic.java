package com.zentalia.statisticslibrary.bean;

/**
 * A message for the observers of StatisticObservable: a key from Constants and its value.
 */
public class MessageStatistic {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // For example, key "a" and value "b" give "a=b"; a null part prints as "null".
        return key + "=" + value;
    }
}
