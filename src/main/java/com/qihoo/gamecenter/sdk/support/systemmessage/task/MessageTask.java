package com.qihoo.gamecenter.sdk.support.systemmessage.task;

/**
 * A request of the message engine; only the type of SystemMessageMgr's messageTask field, which no file sets.
 */
public abstract class MessageTask extends HttpAsyncTask {

    /**
     * All three arguments go to HttpAsyncTask unchanged; subclasses add the request itself.
     */
    public MessageTask(android.content.Context context, Callback2 callback, boolean post) {
        super(context, callback, post);
    }
}
