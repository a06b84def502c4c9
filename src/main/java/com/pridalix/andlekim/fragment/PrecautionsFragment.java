/*
 * Shows the precautions screen. onCreateView inflates a fixed layout. updateActionbar, an override
 * of BaseFragment's method, sets the title of the activity returned by getBaseActivity to the
 * precautions text.
 */
package com.pridalix.andlekim.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridalix.andlekim.R;

/**
 * What to mind while the overlay is on.
 */
public class PrecautionsFragment extends BaseFragment {

    /**
     * The class's full name, exposed as a constant for callers that need a fragment tag.
     */
    public static final String TAG = PrecautionsFragment.class.getName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_precautions, container, false);
    }

    @Override
    public void updateActionbar() {
        getBaseActivity().setTitleText(getResources().getString(R.string.text_precautions));
    }
}
