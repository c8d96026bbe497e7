package com.qihoo.gamecenter.sdk.common.view;

import java.util.List;

/** What PrivacyNewDialog shows: a title, the text, and the linked names inside the text. */
public class PrivacyModel {
    public String title;
    public String desc;
    /**
     * Each entry marks one linked name inside desc.
     */
    public List<PrivacyName> contents;
}
