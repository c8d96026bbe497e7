package com.unicom.sdklibrary;

/**
 * Receives the JSON answer of a number-authentication call.
 */
public interface ResultListener {
    /**
     * Gets the answer as text; parsing it is the listener's job.
     */
    void callBack(String result);
}
