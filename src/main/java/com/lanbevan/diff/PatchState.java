/*
 * Holds the paths and expected md5s of the old and new native library files and persists them as
 * one JSON object in update.qh under the storage data directory. save writes all four fields. load
 * reads them back and leaves the fields unchanged when the file is empty or not valid JSON.
 */
package com.lanbevan.diff;

import android.text.TextUtils;

import com.lanbevan.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchState {
    public String oldSoFile;
    public String newSoFile;
    public String oldSoMd5;
    public String newSoMd5;
    public String stateFile = StorageUtils.getDataDir() + "/update.qh";

    public void save() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldSoFile", this.oldSoFile);
            jsonObject.put("newSoFile", this.newSoFile);
            jsonObject.put("oldSoMd5", this.oldSoMd5);
            jsonObject.put("newSoMd5", this.newSoMd5);
            // A null field is left out, because put with null removes the key.
            FileUtils.writeText(new File(stateFile), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void load() {
        File persistFile = new File(stateFile);
        String fileData = FileUtils.readText(persistFile);
        if (!TextUtils.isEmpty(fileData)) {
            try {
                JSONObject jsonObject = new JSONObject(fileData);
                // optString returns an empty string for a missing key, so absent values load as ""
                // rather than null.
                oldSoFile = jsonObject.optString("oldSoFile");
                newSoFile = jsonObject.optString("newSoFile");
                oldSoMd5 = jsonObject.optString("oldSoMd5");
                newSoMd5 = jsonObject.optString("newSoMd5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
