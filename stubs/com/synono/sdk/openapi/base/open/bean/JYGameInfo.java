/* Stand-in for the host SDK (which can't be had): the game's server, role and user info, set by the game. */
package com.synono.sdk.openapi.base.open.bean;

public class JYGameInfo {
    private String server_id;
    private String server_name;
    private String vip_level;
    private String role_id;
    private String role_name;
    private String role_level;
    private String role_create_time;
    private String user_id;
    private String user_name;
    private String user_level;
    private String user_create_time;

    public JYGameInfo setServer(String id, String name) {
        server_id = id;
        server_name = name;
        return this;
    }

    public JYGameInfo setRole(String id, String name, String level, String vipLevel, String createTime) {
        role_id = id;
        role_name = name;
        role_level = level;
        vip_level = vipLevel;
        role_create_time = createTime;
        return this;
    }

    public JYGameInfo setUser(String id, String name, String level, String createTime) {
        user_id = id;
        user_name = name;
        user_level = level;
        user_create_time = createTime;
        return this;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getRole_create_time() {
        return role_create_time;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_level() {
        return user_level;
    }

    public String getUser_create_time() {
        return user_create_time;
    }
}
