package com.qihoo.gamecenter.sdk.common.view;

/** A name inside the privacy text (starting at spanIndex) that links to a page. */
public class PrivacyName {
    public String name;
    /**
     * An offset into the model's desc, where name begins.
     */
    public int spanIndex;
    public String url;
}
