/*
 * Builds small JSON stat strings for UI pages: markStartTime stores one static timestamp and
 * buildTimedStat reports a page id with the milliseconds elapsed since it.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.common.util.ResultBuilder;

import java.util.HashMap;
import java.util.Map;

public class UiStatHelper {

    /**
     * Until markStartTime runs this is 0, so t then equals the current epoch time in milliseconds.
     */
    public static long startTime;

    /**
     * 标记开始时间
     */
    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 构建带时间差的统计数据 格式为 {"ui":"",t:""}
     */
    public static String buildTimedStat(String pageId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("ui", pageId);
        long now = System.currentTimeMillis();
        // E.g. marked at 1000 and built at 1500 gives t = 500.
        data.put("t", now - startTime);
        return ResultBuilder.toJson(data);
    }

    /**
     * 构建统计数据
     */
    public static String buildUiStat(String pageId) {
        Map<String, Object> stat = new HashMap<String, Object>();
        stat.put("ui", pageId);
        return ResultBuilder.toJson(stat);
    }
    
}
