/*
 * Acts as the settings menu: six rows, each of which opens a different settings screen when
 * tapped. onActivityCreated binds the rows and their text views, and initListener attaches one
 * shared click listener to every row. The listener maps the tapped row's id to a new fragment
 * instance and passes it, with that fragment's TAG, to the host activity's addFragment.
 * updateActionbar sets the title shown for this screen.
 */
package com.pridalix.andlekim.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalix.andlekim.R;
import com.pridalix.andlekim.SettingActivity;

public class SettingFragment extends BaseFragment {

    /**
     * Class name used as this fragment's tag.
     */
    public static final String TAG = SettingFragment.class.getName();

    //setting
    RelativeLayout normalLay, touchLay, filterLay, exitLay, precauteLay, infoLay;
    TextView modeSelectText;
    TextView normalText, touchText, filterText, exitText, precauteText, infoText;

    /**
     * Host activity kept from getBaseActivity; the click handler calls getBaseActivity() again
     * instead of reading this field.
     */
    SettingActivity settingActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is taken before initView so the fragment has it once the rows become
        // clickable.
        settingActivity = getBaseActivity();
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateActionbar() {
        super.updateActionbar();
        getBaseActivity().setTitleText(getResources().getString(R.string.text_setting));
    }

    /**
     * Lookups go through getView(), so this needs the view from onCreateView; the text views are
     * only bound here, their contents come from the layout.
     */
    public void initView(){
        normalLay = (RelativeLayout) getView().findViewById(R.id.setting_mode_text_normal_lay);
        touchLay = (RelativeLayout) getView().findViewById(R.id.setting_mode_text_touch_lay);
        filterLay = (RelativeLayout) getView().findViewById(R.id.setting_mode_text_filter_lay);
        exitLay = (RelativeLayout) getView().findViewById(R.id.setting_mode_text_exit_lay);
        precauteLay = (RelativeLayout) getView().findViewById(R.id.setting_mode_text_precaute_lay);
        infoLay = (RelativeLayout) getView().findViewById(R.id.setting_mode_text_info_lay);

        modeSelectText = (TextView) getView().findViewById(R.id.setting_mode_text_select);
        normalText = (TextView) getView().findViewById(R.id.setting_mode_text_normal);
        touchText = (TextView) getView().findViewById(R.id.setting_mode_text_touch);
        filterText = (TextView) getView().findViewById(R.id.setting_mode_text_filter);
        exitText = (TextView) getView().findViewById(R.id.setting_mode_text_exit);
        precauteText = (TextView) getView().findViewById(R.id.setting_mode_text_precaute);
        infoText = (TextView) getView().findViewById(R.id.setting_mode_text_info);

        // All six rows get the same listener, which tells them apart by view id.
        initListener(normalLay, touchLay, filterLay, exitLay, precauteLay, infoLay);
    }

    /**
     * Attaches settingClickListener to each layout passed in; with no arguments nothing is
     * attached, and a null element throws NullPointerException.
     */
    public void initListener(RelativeLayout... layouts){
        for (RelativeLayout lay : layouts){
            lay.setOnClickListener(settingClickListener);
        }
    }

    public View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each tap creates a fresh fragment instance; an id not listed here falls through and
            // does nothing.
            switch (v.getId()){
                case R.id.setting_mode_text_normal_lay:
                    getBaseActivity().addFragment(new NormalSettingFragment(), NormalSettingFragment.TAG);
                    break;

                case R.id.setting_mode_text_touch_lay:
                    getBaseActivity().addFragment(new TouchSettingFragment(), TouchSettingFragment.TAG);
                    break;

                case R.id.setting_mode_text_filter_lay:
                    getBaseActivity().addFragment(new FilterSettingFragment(), FilterSettingFragment.TAG);
                    break;

                case R.id.setting_mode_text_exit_lay:
                    getBaseActivity().addFragment(new ExitFragment(), ExitFragment.TAG);
                    break;

                case R.id.setting_mode_text_precaute_lay:
                    getBaseActivity().addFragment(new PrecautionsFragment(), PrecautionsFragment.TAG);
                    break;

                case R.id.setting_mode_text_info_lay:
                    getBaseActivity().addFragment(new DescFragment(), DescFragment.TAG);
                    break;
            }
        }
    };
}
