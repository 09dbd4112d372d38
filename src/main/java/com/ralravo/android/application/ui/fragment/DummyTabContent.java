package com.ralravo.android.application.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Empty content for the business tabs; their fragments go into realtabcontent instead.
 */
public class DummyTabContent implements TabHost.TabContentFactory {

    private final Context context;

    public DummyTabContent(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
