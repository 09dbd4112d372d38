package com.ralravo.android.application.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * Tab host of the business tabs. The host activity swaps the fragments into realtabcontent
 * itself, so the plain TabHost setup() is all this needs.
 */
public class RalravoFragmentTabHost extends TabHost {

    public RalravoFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
