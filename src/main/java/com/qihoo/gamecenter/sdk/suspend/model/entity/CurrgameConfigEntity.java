/*
 * Builds one config entry from JSON with fromJson and exposes it through getters. Missing keys
 * become empty strings, so the parsed fields are never null. title has no getter and is read
 * directly.
 */
package com.qihoo.gamecenter.sdk.suspend.model.entity;

import org.json.JSONObject;

/**
 * One float-menu entry of the current game's config: its type (float_personal, float_live,
 * float_wallet, float_board, float_activity, or a plugin page), the plugin's package, the component
 * to start and its params.
 */
public class CurrgameConfigEntity {
    public String type;
    public String title;
    public String pkgName;
    public String iconUrl;
    public String url;
    public String params;
    public String packageName;
    public String activityName;

    public static CurrgameConfigEntity fromJson(JSONObject json) {
        CurrgameConfigEntity entity = new CurrgameConfigEntity();
        entity.type = json.optString("type", "");
        entity.title = json.optString("title", "");
        // pkg_name and package_name are separate keys, kept in pkgName and packageName.
        entity.pkgName = json.optString("pkg_name", "");
        entity.iconUrl = json.optString("icon_url", "");
        entity.url = json.optString("url", "");
        JSONObject params = json.optJSONObject("params");
        // params always ends up as a string. An object such as {"a":1} becomes its JSON text, a
        // string value is kept as it is, and a missing value becomes "".
        entity.params = params != null ? params.toString() : json.optString("params", "");
        entity.packageName = json.optString("package_name", "");
        entity.activityName = json.optString("activity_name", "");
        return entity;
    }

    public String getType() {
        return type;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }
}
