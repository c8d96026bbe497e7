/*
 * Each run starts the daemon service with argument 1. It then asks UpdateUtils to schedule the
 * next check using the per-day count.
 */
package com.lanbevan.update;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/**
 * 按更新配置定时拉起应用市场的常驻服务，并安排下一次
 */
public class KeepAliveRunnable implements Runnable {
    @Override
    public void run() {
        UpdateUtils.startDaemonService(Matrix.getContext(), 1);
        UpdateUtils.scheduleCheck(UpdateUtils.getCheckPerDay());
    }
}
