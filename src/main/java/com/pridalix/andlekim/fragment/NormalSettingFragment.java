/*
 * Shows the three control-size options (small, middle, large) as rows with check images and marks
 * the one that matches the stored control size. onActivityCreated loads an AndleKimObj through
 * AndlekimManager, then initView binds the views, attaches one click listener to the rows and
 * calls setData to draw the checks. Tapping a row writes the new size string into that same
 * object, hands it to AndlekimManager.setADKObj and redraws, so the checks follow the object.
 */
package com.pridalix.andlekim.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalix.andlekim.R;
import com.pridalix.andlekim.SettingActivity;
import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;

public class NormalSettingFragment extends BaseFragment {

    /**
     * Class name used as the fragment tag; SettingFragment passes it to addFragment when it opens
     * this screen.
     */
    public static final String TAG = NormalSettingFragment.class.getName();

    //normalsetting
    ImageView sizeSmallChk, sizeMiddleChk, sizeLargeChk;
    TextView controlSizeText;
    TextView controlSelectText;
    TextView controlSelectInfo;
    TextView howtouseText;
    TextView moveText;
    TextView alphaText;
    TextView exitText;
    RelativeLayout sizeSmallLay, sizeMiddleLay, sizeLargeLay;

    /**
     * Loaded once in onActivityCreated; the click handler changes this same instance before
     * passing it back, so it must be set before any row can be tapped.
     */
    AndleKimObj andleKimObj;

    /**
     * Host activity from getBaseActivity, used as the Context argument when the changed object is
     * handed to AndlekimManager.setADKObj.
     */
    SettingActivity settingActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the fragment framework, not the inflater, adds the view to the
        // container.
        return inflater.inflate(R.layout.fragment_normalsetting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields are filled before initView because initView ends in setData, which reads
        // andleKimObj, and the click handler uses settingActivity.
        settingActivity = getBaseActivity();
        andleKimObj = AndlekimManager.getADKObj(getActivity().getApplicationContext());
        initView();
    }

    @Override
    public void updateActionbar() {
        super.updateActionbar();
        getBaseActivity().setTitleText(getResources().getString(R.string.text_normal_mode));
    }

    /**
     * Must run after onCreateView has returned a view, since every lookup goes through getView();
     * the three rows share one listener that tells them apart by view id.
     */
    public void initView(){
        sizeSmallChk = (ImageView) getView().findViewById(R.id.setting_normal_small_chk);
        sizeMiddleChk = (ImageView) getView().findViewById(R.id.setting_normal_middle_chk);
        sizeLargeChk = (ImageView) getView().findViewById(R.id.setting_normal_large_chk);
        sizeSmallLay = (RelativeLayout) getView().findViewById(R.id.setting_normal_small_lay);
        sizeMiddleLay = (RelativeLayout) getView().findViewById(R.id.setting_normal_middle_lay);
        sizeLargeLay = (RelativeLayout) getView().findViewById(R.id.setting_normal_large_lay);

        controlSizeText = (TextView) getView().findViewById(R.id.setting_normal_text_controlsize);
        controlSelectText = (TextView) getView().findViewById(R.id.setting_normal_text_sizeselect);
        controlSelectInfo = (TextView) getView().findViewById(R.id.setting_normal_text_sizeselect_info);
        howtouseText = (TextView) getView().findViewById(R.id.setting_normal_text_howtouse);
        moveText = (TextView) getView().findViewById(R.id.setting_normal_text_howtouse_move);
        alphaText = (TextView) getView().findViewById(R.id.setting_normal_text_howtouse_alpha);
        exitText = (TextView) getView().findViewById(R.id.setting_normal_text_howtouse_exit);

        sizeSmallLay.setOnClickListener(controlClickListener);
        sizeMiddleLay.setOnClickListener(controlClickListener);
        sizeLargeLay.setOnClickListener(controlClickListener);

        setData();
    }

    /**
     * Turns on only the check for the stored size, e.g. "middle" gives off, on, off; any other
     * string leaves the images unchanged, and a null size throws NullPointerException from the
     * string switch.
     */
    public void setData(){

        switch (andleKimObj.getControlSize()){
            case "small":
                sizeSmallChk.setImageResource(R.drawable.setting_check_on);
                sizeMiddleChk.setImageResource(R.drawable.setting_check_off);
                sizeLargeChk.setImageResource(R.drawable.setting_check_off);
                break;
            case "middle":
                sizeSmallChk.setImageResource(R.drawable.setting_check_off);
                sizeMiddleChk.setImageResource(R.drawable.setting_check_on);
                sizeLargeChk.setImageResource(R.drawable.setting_check_off);
                break;
            case "large":
                sizeSmallChk.setImageResource(R.drawable.setting_check_off);
                sizeMiddleChk.setImageResource(R.drawable.setting_check_off);
                sizeLargeChk.setImageResource(R.drawable.setting_check_on);
                break;
        }
    }

    //Listener
    public View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){

                // Each case sets the size, stores the whole object, then redraws; tapping the
                // large row sets "large" and setData moves the check to the third row.
                case R.id.setting_normal_small_lay:
                    andleKimObj.setControlSize("small");

                    AndlekimManager.setADKObj(settingActivity, andleKimObj);
                    setData();
                    break;

                case R.id.setting_normal_middle_lay:
                    andleKimObj.setControlSize("middle");

                    AndlekimManager.setADKObj(settingActivity, andleKimObj);
                    setData();
                    break;

                case R.id.setting_normal_large_lay:
                    andleKimObj.setControlSize("large");

                    AndlekimManager.setADKObj(settingActivity, andleKimObj);
                    setData();
                    break;
            }
        }
    };
}
