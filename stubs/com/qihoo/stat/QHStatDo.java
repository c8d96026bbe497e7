/*
 * Stand-in for the platform's stats agent (not to be had): it keeps the user id and the events in
 * memory instead of sending them.
 */
package com.qihoo.stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QHStatDo {
    public static String qid;
    public static final List<String> EVENTS = new ArrayList<>();

    public static void set360Qid(String userId, String appKey) {
        qid = userId;
    }

    public static synchronized void event(String name, Map<String, String> values) {
        EVENTS.add(name);
    }
}
