package com.ralravo.android.application.ui.fragment;

/**
 * Channels of the launched business as a grid; the list form is ChannelListFragment.
 */
public class ChannelFragment extends ChannelListFragment {

    @Override
    boolean isGrid() {
        return true;
    }
}
