/*
 * Main-thread step after a library download passes its md5 check. It stores the SoLoader path and
 * expected md5 in the old or new slot of the owner's PatchState, chosen by callback.isOld, then
 * saves.
 */
package com.lanbevan.diff;

import com.lanbevan.utils.SoLoader;

public class PatchCompleteTask implements Runnable {
    final public SoDownloadCallback callback;
    final public String filePath;

    public PatchCompleteTask(SoDownloadCallback callback, String filePath) {
        this.callback = callback;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        if (callback.isOld) {
            callback.owner.patchState.oldSoFile = SoLoader.getSoPath(filePath);
            callback.owner.patchState.oldSoMd5 = callback.expectedMd5;
        } else {
            callback.owner.patchState.newSoFile = SoLoader.getSoPath(filePath);
            callback.owner.patchState.newSoMd5 = callback.expectedMd5;
        }
        callback.owner.patchState.save();
        // Reloading right after save makes the fields match what was written.
        callback.owner.patchState.load();
    }
}
