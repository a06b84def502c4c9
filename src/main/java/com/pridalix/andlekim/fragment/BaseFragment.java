/*
 * Base for fragments hosted by SettingActivity: each one registers itself with the activity when
 * attached and is removed again by its tag when its view is destroyed.
 */
package com.pridalix.andlekim.fragment;

import android.app.Fragment;
import android.content.Context;

import com.pridalix.andlekim.SettingActivity;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getBaseActivity().pushFragmentTag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBaseActivity().removeFragmentByTag(getTag());
    }

    /**
     * The cast throws ClassCastException if the host activity is not a SettingActivity.
     */
    public SettingActivity getBaseActivity() {
        return (SettingActivity) getActivity();
    }

    /**
     * Does nothing by default; subclasses override it to set the activity title.
     */
    public void updateActionbar() {

    }
}
