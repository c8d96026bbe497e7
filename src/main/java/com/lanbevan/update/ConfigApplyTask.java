/*
 * Main-thread runnable posted by UpdateConfig.parseConfig, so the parsed settings are applied on
 * the UI thread.
 */
package com.lanbevan.update;

/**
 * 用于设置配置信息
 */
public class ConfigApplyTask implements Runnable {
    public final UpdateConfig config;

    public ConfigApplyTask(UpdateConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        UpdateConfig.applyConfig(config);
    }
}
