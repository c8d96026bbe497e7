package com.lanbevan.utils;

import com.qihoo.gamecenter.sdk.common.util.StorageUtils;

import java.io.File;

/**
 * 增量补丁库的存放与加载。补丁库是Java实现(PatchUtil)，无需加载.so，prepare只确认文件可用
 */
public class SoLoader {
    /**
     * True only for an existing regular file. Null or a directory gives false.
     */
    public static boolean prepare(String soFile) {
        return soFile != null && new File(soFile).isFile();
    }

    /**
     * Creates the patchlib directory under the data directory if it is missing. The path is
     * returned whether or not the file exists.
     */
    public static String getSoPath(String name) {
        File dir = new File(StorageUtils.getDataDir(), "patchlib");
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
