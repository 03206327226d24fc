/*
 * Pairs a tracking event name with its untyped params map; both are fixed at construction and only
 * read back.
 */
package com.rendatix.tsdk.track.event;

import java.util.Map;

/**
 * 统计事件
 */
public class Event {
    private String name;
    private Map params;

    public Event(String name, Map params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map getParams() {
        return params;
    }
}
