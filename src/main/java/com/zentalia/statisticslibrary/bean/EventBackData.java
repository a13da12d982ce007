package com.zentalia.statisticslibrary.bean;

/**
 * Reply to an event upload; the library reads nothing from it.
 */
public class EventBackData {
}
