/*
 * Base for user-layer plugins that supplies uploadRoleData. It reads server, VIP and role or user
 * fields from a JYGameInfo into a string map, fills every field it has no source for with a fixed
 * placeholder, and sends the map with the activity to Matrix.statEventInfo.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;
import android.text.TextUtils;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;

/* 简介：BS User层 基类Plugin */
public abstract class UserBasePlugin implements UserBaseProxy {

    /**
     * Does nothing without an activity or before the SDK is initialised. The report's type is the
     * caller's type argument.
     */
    public void uploadRoleData(Activity activity, String type, JYGameInfo gameInfo) {
        if (activity == null || !JYSDK.getInstance().isSDKInited()) {
            return;
        }
        // These defaults survive only when gameInfo is null or, for the role fields, when both the
        // role id and the user id are empty.
        String zoneid = "";
        String zonename = "";
        String roleid = "";
        String rolename = "";
        String rolelevel = "0";
        String vip = "0";

        //判断用户信息是否非空
        if (gameInfo != null) {
            //服务器数据
            zoneid = gameInfo.getServer_id();
            zonename = gameInfo.getServer_name();
            // Appending an empty string turns the VIP level into text, so a level of 3 becomes
            // "3".
            vip = gameInfo.getVip_level() + "";
            //判断角色信息是否非空;判断用户信息是否非空
            if (!TextUtils.isEmpty(gameInfo.getRole_id())) {
                //角色数据
                roleid = gameInfo.getRole_id();
                rolename = gameInfo.getRole_name();
                rolelevel = gameInfo.getRole_level() + "";
                gameInfo.getUser_create_time();
            } else if (!TextUtils.isEmpty(gameInfo.getUser_id())) {
                //用户数据
                roleid = gameInfo.getUser_id();
                rolename = gameInfo.getUser_name();
                rolelevel = gameInfo.getUser_level() + "";
                gameInfo.getRole_create_time();
            }
        }

        // Keys from professionid onward get constant values: "0" for ids and numbers, and "无" for
        // names.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);//上报类型
        map.put("zoneid", zoneid); //区服id

        map.put("zonename", zonename); //区服名
        map.put("roleid", roleid); //角色id

        map.put("rolename", rolename); //角色名
        map.put("professionid", "0"); //门派id

        map.put("profession", "无"); //门派名

        map.put("gender", "无"); //角色性别

        map.put("professionroleid", "0"); //职业角色id

        map.put("professionrolename", "无"); //职业角色名

        map.put("rolelevel", rolelevel); //角色等级

        map.put("power", "0"); //角色战力

        map.put("vip", vip); //玩家VIP等级

        map.put("balance", "0"); //角色游戏币

        map.put("partyid", "0"); //帮会id

        map.put("partyname", "无"); //帮会名称

        map.put("partyroleid", "0"); //帮会角色id

        map.put("partyrolename", "无"); //帮会角色名

        map.put("friendlist", "无"); //好友关系列表

        //上报游戏角色信息
        Matrix.statEventInfo(activity, map);
    }

}
