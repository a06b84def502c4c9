/*
 * Edits the touch-area settings: which side, left or right, the touch area uses in portrait and in
 * landscape, plus a maximum and a minimum alpha chosen with two seek bars. onActivityCreated loads
 * an AndleKimObj through AndlekimManager and keeps the host SettingActivity, then initView binds
 * the views, attaches listeners, loads the stored alphas into the bars and draws the side checks
 * through setData. Side taps write the new gravity into the shared object, pass it to
 * AndlekimManager.setADKObj and redraw. While a bar moves, each step updates its percent label and
 * calls setPrevTouchAlpha on the activity; on release the value is stored and stopPrevTouchAlpha
 * is called.
 */
package com.pridalix.andlekim.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridalix.andlekim.R;
import com.pridalix.andlekim.SettingActivity;
import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;

public class TouchSettingFragment extends BaseFragment {

    /**
     * Class name used as the fragment tag; SettingFragment passes it to addFragment when opening
     * this screen.
     */
    public static final String TAG = TouchSettingFragment.class.getName();

    //touchsetting
    ImageView touchPortLeftChk, touchPortRightChk;
    ImageView touchLanLeftChk, touchLanRightChk;
    LinearLayout touchPortLeftLay, touchPortRightLay;
    LinearLayout touchLanLeftLay, touchLanRightLay;
    TextView touchPortLeftText, touchPortRightText;
    TextView touchAreaText;
    TextView touchAreaPort;
    TextView touchAreaPortInfo;
    TextView touchAreaLand;
    TextView touchAreaLandInfo;
    TextView maxAlphaText;
    /**
     * Range 0 to 100 after initView; its value is shown in touchMaxAlphaText as "N %".
     */
    SeekBar touchMaxAlphaSeek;
    TextView touchMaxAlphaText;
    TextView minAlphaText;
    /**
     * Same 0 to 100 range, but its listener only accepts and stores values up to 50.
     */
    SeekBar touchMinAlphaSeek;
    TextView touchMinAlphaText;
    TextView maxAlphaInfo;
    TextView minAlphaInfo;
    TextView touchLanLeftText, touchLanRightText;

    /**
     * One shared instance that every listener changes and hands back to AndlekimManager.setADKObj.
     */
    AndleKimObj andleKimObj;
    /**
     * Taken by casting getActivity(), so a host of another type throws ClassCastException.
     */
    SettingActivity settingActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_touchsetting, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields are set before initView, because loading the bars there fires the seek
        // listeners, which call settingActivity.
        andleKimObj = AndlekimManager.getADKObj(getActivity().getApplicationContext());
        settingActivity = (SettingActivity) getActivity();
        initView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateActionbar() {
        // Sets the title shown while this screen is on top.
        getBaseActivity().setTitleText(getResources().getString(R.string.text_touch_mode));
    }

    public void initView(){

        touchPortLeftChk = (ImageView) getView().findViewById(R.id.setting_touch_port_left_chk);
        touchPortRightChk = (ImageView) getView().findViewById(R.id.setting_touch_port_right_chk);
        touchLanLeftChk = (ImageView) getView().findViewById(R.id.setting_touch_land_left_chk);
        touchLanRightChk = (ImageView) getView().findViewById(R.id.setting_touch_land_right_chk);
        touchPortLeftLay = (LinearLayout) getView().findViewById(R.id.setting_touch_port_left_lay);
        touchPortRightLay = (LinearLayout) getView().findViewById(R.id.setting_touch_port_right_lay);
        touchLanLeftLay = (LinearLayout) getView().findViewById(R.id.setting_touch_land_left_lay);
        touchLanRightLay = (LinearLayout) getView().findViewById(R.id.setting_touch_land_right_lay);
        touchMaxAlphaText = (TextView) getView().findViewById(R.id.setting_touch_maxalpha_edit);
        touchMaxAlphaSeek = (SeekBar) getView().findViewById(R.id.setting_touch_maxalpha_seek);
        // The listener is registered before setProgress below, so loading the stored value already
        // runs onProgressChanged, updating the label and starting a preview on the activity.
        touchMaxAlphaSeek.setOnSeekBarChangeListener(touchMaxSeekBarListener);
        touchMaxAlphaSeek.setMax(100);
        touchMinAlphaText = (TextView) getView().findViewById(R.id.setting_touch_minalpha_edit);
        touchMinAlphaSeek = (SeekBar) getView().findViewById(R.id.setting_touch_minalpha_seek);
        touchMinAlphaSeek.setOnSeekBarChangeListener(touchMinSeekBarListener);
        touchMinAlphaSeek.setMax(100);
        maxAlphaText = (TextView) getView().findViewById(R.id.setting_touch_text_max_alpha);
        minAlphaText = (TextView) getView().findViewById(R.id.setting_touch_text_min_alpha);
        maxAlphaInfo = (TextView) getView().findViewById(R.id.setting_touch_text_max_alpha_info);
        minAlphaInfo = (TextView) getView().findViewById(R.id.setting_touch_text_min_alpha_info);
        touchAreaText = (TextView) getView().findViewById(R.id.setting_touch_text_area);
        touchAreaPort = (TextView) getView().findViewById(R.id.setting_touch_text_port_mode);
        touchAreaPortInfo = (TextView) getView().findViewById(R.id.setting_touch_text_port_mode_info);
        touchAreaLand = (TextView) getView().findViewById(R.id.setting_touch_text_land_mode);
        touchAreaLandInfo = (TextView) getView().findViewById(R.id.setting_touch_text_land_mode_info);
        touchPortLeftText = (TextView) getView().findViewById(R.id.setting_touch_port_left_text);
        touchPortRightText = (TextView) getView().findViewById(R.id.setting_touch_port_right_text);

        touchPortLeftLay.setOnClickListener(touchPortClickListener);
        touchPortRightLay.setOnClickListener(touchPortClickListener);
        touchLanLeftLay.setOnClickListener(touchLanClickListener);
        touchLanRightLay.setOnClickListener(touchLanClickListener);

        // Loads the stored alphas; each change fires the matching listener, which calls
        // setPrevTouchAlpha.
        touchMaxAlphaSeek.setProgress(andleKimObj.getTouchMaxAlpha());
        touchMinAlphaSeek.setProgress(andleKimObj.getTouchMinAlpha());
        // Ends the preview that the two setProgress calls above may have started, so opening the
        // screen leaves none running.
        settingActivity.stopPrevTouchAlpha();
        // Labels are set directly because setProgress fires no callback when the value is
        // unchanged, e.g. a stored 0 on a bar already at 0, and the min listener skips values
        // above 50.
        setMaxAlphaText(andleKimObj.getTouchMaxAlpha());
        setMinAlphaText(andleKimObj.getTouchMinAlpha());

        setData();
    }

    /**
     * Two independent switches, landscape then portrait; a value other than "left" or "right"
     * leaves that pair of checks as it was.
     */
    public void setData(){

        switch (andleKimObj.getTouchLandGravity()){
            case "left":
                touchLanLeftChk.setImageResource(R.drawable.setting_check_on);
                touchLanRightChk.setImageResource(R.drawable.setting_check_off);
                break;

            case "right":
                touchLanLeftChk.setImageResource(R.drawable.setting_check_off);
                touchLanRightChk.setImageResource(R.drawable.setting_check_on);
                break;
        }

        switch (andleKimObj.getTouchPortGravity()){
            case "left":
                touchPortLeftChk.setImageResource(R.drawable.setting_check_on);
                touchPortRightChk.setImageResource(R.drawable.setting_check_off);
                break;

            case "right":
                touchPortLeftChk.setImageResource(R.drawable.setting_check_off);
                touchPortRightChk.setImageResource(R.drawable.setting_check_on);
                break;
        }
    }

    /**
     * Appends a space and percent sign, e.g. 75 becomes "75 %".
     */
    public void setMaxAlphaText(int progress){
        touchMaxAlphaText.setText(progress + " %");
    }

    public void setMinAlphaText(int progress){
        touchMinAlphaText.setText(progress + " %");
    }

    /**
     * Reads the bar's current progress rather than a listener argument, so it sees the value as it
     * stands when the drag ends; the whole object is then passed on, not just the alpha.
     */
    public void setMaxObj(SeekBar seekBar){
        int alpha = seekBar.getProgress();
        andleKimObj.setTouchMaxAlpha(alpha);
        AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
    }

    /**
     * Called after onStopTrackingTouch has clamped the bar, so the stored minimum is at most 50.
     */
    public void setMinObj(SeekBar seekBar){
        int alpha = seekBar.getProgress();
        andleKimObj.setTouchMinAlpha(alpha);
        AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
    }

    /**
     * Handles the portrait rows; e.g. tapping the right row sets "right", stores the object and
     * setData moves the portrait check to the right.
     */
    public View.OnClickListener touchPortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){


                case R.id.setting_touch_port_left_lay:
                    andleKimObj.setTouchPortGravity("left");
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    setData();
                    break;

                case R.id.setting_touch_port_right_lay:
                    andleKimObj.setTouchPortGravity("right");
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    setData();
                    break;
            }
        }
    };

    /**
     * Same flow as the portrait listener, but writes the landscape gravity.
     */
    public View.OnClickListener touchLanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.setting_touch_land_left_lay:
                    andleKimObj.setTouchLandGravity("left");
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    setData();
                    break;

                case R.id.setting_touch_land_right_lay:
                    andleKimObj.setTouchLandGravity("right");
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    setData();
                    break;
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener touchMaxSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setMaxAlphaText(progress);
            settingActivity.setPrevTouchAlpha(progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value is stored before the preview is stopped.
            setMaxObj(seekBar);
            settingActivity.stopPrevTouchAlpha();
        }
    };

    public SeekBar.OnSeekBarChangeListener touchMinSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values of 51 and above are ignored, so the label and preview keep the last value at
            // or below 50.
            if (progress < 51){
                setMinAlphaText(progress);
                settingActivity.setPrevTouchAlpha(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: a drag released at 70 sets the bar to 50; that change fires
            // onProgressChanged, which shows "50 %", then setMinObj stores 50 and the preview
            // stops.
            if (seekBar.getProgress() > 50){
                seekBar.setProgress(50);
            }
            setMinObj(seekBar);
            settingActivity.stopPrevTouchAlpha();
        }
    };
}
