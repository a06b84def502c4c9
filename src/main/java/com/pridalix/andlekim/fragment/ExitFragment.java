/*
 * Shows the screen that explains how to end the overlay. onCreateView inflates a fixed layout.
 * updateActionbar, an override of BaseFragment's method, puts the exit info text into the title of
 * the activity returned by getBaseActivity.
 */
package com.pridalix.andlekim.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridalix.andlekim.R;

/**
 * How the overlay is ended: the control bar's exit button or the notification.
 */
public class ExitFragment extends BaseFragment {

    /**
     * The class's full name, exposed as a constant for callers that need a fragment tag.
     */
    public static final String TAG = ExitFragment.class.getName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_exit, container, false);
    }

    @Override
    public void updateActionbar() {
        getBaseActivity().setTitleText(getResources().getString(R.string.text_exit_info));
    }
}
