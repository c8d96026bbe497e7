/*
 * An Android AsyncTask that holds the SdkConfig and DataCallback given to its constructor. Each of
 * its four methods hands itself, its single argument, an index and a long constant to Utils.rL and
 * returns whatever that call gives back.
 */
package com.synono.sdk.core.channel.m360.union;

import android.os.AsyncTask;

import com.netease.nis.sdkwrapper.Utils;

// Method bodies are dispatched through the SDK wrapper by index.
public class AsyncCallbackTask extends AsyncTask {
    public SdkConfig connection;
    public DataCallback callback;

    public AsyncCallbackTask(SdkConfig connection, DataCallback callback) {
        this.connection = connection;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    public Object doInBackground(Object[] params) {
        return Utils.rL(new Object[]{this, params, 109, 1606976968581L});
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object result) {
        Utils.rL(new Object[]{this, result, 111, 1606976968583L});
    }

    /**
     * The result is cast to Boolean, so any other returned type throws ClassCastException here.
     */
    public Boolean executeTask(Void... voids) {
        return (Boolean) Utils.rL(new Object[]{this, voids, 108, 1606976968580L});
    }

    public void notifyResult(Boolean ok) {
        Utils.rL(new Object[]{this, ok, 110, 1606976968582L});
    }
}
