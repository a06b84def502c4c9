/*
 * Screen for choosing the overlay filter's colour and strength, with a live preview through
 * SettingActivity. The stored settings object is loaded once in onActivityCreated. Tapping one of
 * eight colour rows writes an index from 0 to 7 into it and saves it. The seek bar previews
 * opacity on every move but saves only when a drag ends. setData mirrors the stored index into the
 * check icons and then calls colorSetting, which turns the index into a darkened colour for the
 * preview; settingActivity must be assigned before initView runs, because the seek bar callback
 * and colorSetting both call into it.
 */
package com.pridalix.andlekim.fragment;

import android.graphics.Color;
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
import com.pridalix.andlekim.model.ColorObj;
import com.pridalix.andlekim.utils.ColorUtils;

public class FilterSettingFragment extends BaseFragment {


    public static final String TAG = FilterSettingFragment.class.getName();

    /**
     * Each colour row pairs a clickable layout from this group with a check icon from the next
     * group; filterClickListener maps the layout ids to filter indices, and setData maps the
     * indices back to icons.
     */
    LinearLayout filterBlueLightLay;
    LinearLayout filterBlacktLay;
    LinearLayout filterRedLay;
    LinearLayout filterOrangeLay;
    LinearLayout filterYellowLay;
    LinearLayout filterGreentLay;
    LinearLayout filterBlueLay;
    LinearLayout filterPurpleLay;
    SeekBar filterAlphaSeek;
    ImageView filterBlueLightChk;
    ImageView filterBlacktChk;
    ImageView filterRedChk;
    ImageView filterOrangeChk;
    ImageView filterYellowChk;
    ImageView filterGreentChk;
    ImageView filterBlueChk;
    ImageView filterPurpleChk;
    TextView filterSelect;
    TextView filterColor;
    TextView filterColorInfo;
    TextView filterAlpha;
    TextView filterAlphaInfo;
    TextView filterAlphaSet;
    TextView filterAlphaText;

    TextView colorBlue;
    TextView colorBlueLight;
    TextView colorOrange;
    TextView colorBlack;
    TextView colorRed;
    TextView colorGreen;
    TextView colorPurple;
    TextView colorYellow;

    /**
     * Settings object loaded from AndlekimManager; colour and alpha changes are written into this
     * one instance and the whole object is passed back to be saved, so each save carries the other
     * field's current value too.
     */
    AndleKimObj andleKimObj;
    /**
     * Same object as getBaseActivity(), cast once and kept for the preview calls.
     */
    SettingActivity settingActivity;

    /**
     * Scratch RGB components (0–255) that colorSetting overwrites from ColorUtils on every call
     * before they are read.
     */
    int red = 175;
    int green = 180;
    int blue = 0;

    /**
     * Output buffer for Color.RGBToHSV: [0] is hue in degrees 0–360, and [1] saturation and [2]
     * value are both 0–1; it is reused on every colorSetting call.
     */
    float[] hsv = new float[3];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filtersetting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be loaded before initView, which reads the stored alpha and colour index from it.
        andleKimObj = AndlekimManager.getADKObj(getActivity().getApplicationContext());
        // Assigned before initView because setProgress there can fire onProgressChanged, which
        // calls settingActivity.
        settingActivity = (SettingActivity) getActivity();

        // initView already pushes a preview colour through setData; colorSetting runs again after
        // startFilterSetting so that the colour is also sent once the filter setting has started.
        initView();
        settingActivity.startFilterSetting();
        colorSetting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateActionbar() {
        getBaseActivity().setTitleText(getResources().getString(R.string.text_filter_mode));
    }

    @Override
    public void onDestroyView() {
        // Stops the alpha preview before super.onDestroyView removes this fragment's tag from the
        // activity.
        settingActivity.stopPrevFilterAlpha();
        super.onDestroyView();
    }

    public void initView() {
        filterBlueLightLay = (LinearLayout) getView().findViewById(R.id.setting_filter_bluelight_lay);
        filterBlacktLay = (LinearLayout) getView().findViewById(R.id.setting_filter_black_lay);
        filterRedLay = (LinearLayout) getView().findViewById(R.id.setting_filter_red_lay);
        filterOrangeLay = (LinearLayout) getView().findViewById(R.id.setting_filter_orange_lay);
        filterYellowLay = (LinearLayout) getView().findViewById(R.id.setting_filter_yellow_lay);
        filterGreentLay = (LinearLayout) getView().findViewById(R.id.setting_filter_green_lay);
        filterBlueLay = (LinearLayout) getView().findViewById(R.id.setting_filter_blue_lay);
        filterPurpleLay = (LinearLayout) getView().findViewById(R.id.setting_filter_purple_lay);

        filterBlueLightChk = (ImageView) getView().findViewById(R.id.setting_filter_bluelight_chk);
        filterBlacktChk = (ImageView) getView().findViewById(R.id.setting_filter_black_chk);
        filterRedChk = (ImageView) getView().findViewById(R.id.setting_filter_red_chk);
        filterOrangeChk = (ImageView) getView().findViewById(R.id.setting_filter_orange_chk);
        filterYellowChk = (ImageView) getView().findViewById(R.id.setting_filter_yellow_chk);
        filterGreentChk = (ImageView) getView().findViewById(R.id.setting_filter_green_chk);
        filterBlueChk = (ImageView) getView().findViewById(R.id.setting_filter_blue_chk);
        filterPurpleChk = (ImageView) getView().findViewById(R.id.setting_filter_purple_chk);

        // Despite its id, this is a TextView that only displays the percentage.
        filterAlphaText = (TextView) getView().findViewById(R.id.setting_filter_alpha_edit);

        filterAlphaSeek = (SeekBar) getView().findViewById(R.id.setting_filter_alpha_seek);
        // The listener is attached before setProgress at the end of initView, so restoring a
        // stored alpha that differs from the current progress also triggers a preview through
        // onProgressChanged.
        filterAlphaSeek.setOnSeekBarChangeListener(filterSeekBarListener);
        // Progress runs 0–50; setAlphaText doubles it to 0–100 %, and the preview scales it by 1.2
        // to 0–60, e.g. progress 25 shows "50 %" and previews 30.0.
        filterAlphaSeek.setMax(50);

        filterBlueLightLay.setOnClickListener(filterClickListener);
        filterBlacktLay.setOnClickListener(filterClickListener);
        filterRedLay.setOnClickListener(filterClickListener);
        filterOrangeLay.setOnClickListener(filterClickListener);
        filterYellowLay.setOnClickListener(filterClickListener);
        filterGreentLay.setOnClickListener(filterClickListener);
        filterBlueLay.setOnClickListener(filterClickListener);
        filterPurpleLay.setOnClickListener(filterClickListener);

        filterAlphaSeek.setProgress(andleKimObj.getFilterAlpha());
        // Called explicitly because setProgress does not fire onProgressChanged when the value is
        // unchanged, e.g. a stored alpha of 0 on a bar already at 0.
        setAlphaText(andleKimObj.getFilterAlpha());
        setData();

    }

    /**
     * Turns on exactly one check icon for a stored index from 0 to 7; any other index leaves the
     * icons as they were, and colorSetting still runs afterwards.
     */
    public void setData() {

        // 0 blue light, 1 black, 2 red, 3 orange, 4 yellow, 5 green, 6 blue, 7 purple
        switch (andleKimObj.getFilterColor()) {

            case 0 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_on);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 1 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_on);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 2 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_on);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 3 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_on);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 4 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_on);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 5 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_on);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 6 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_on);
                filterPurpleChk.setImageResource(R.drawable.setting_check_off);
                break;

            case 7 :
                filterBlueLightChk.setImageResource(R.drawable.setting_check_off);
                filterBlacktChk.setImageResource(R.drawable.setting_check_off);
                filterRedChk.setImageResource(R.drawable.setting_check_off);
                filterOrangeChk.setImageResource(R.drawable.setting_check_off);
                filterYellowChk.setImageResource(R.drawable.setting_check_off);
                filterGreentChk.setImageResource(R.drawable.setting_check_off);
                filterBlueChk.setImageResource(R.drawable.setting_check_off);
                filterPurpleChk.setImageResource(R.drawable.setting_check_on);
                break;

        }

        colorSetting();
    }

    public void setAlphaText(int alpha) {
        // The int product is computed before string concatenation, so progress 13 becomes "26 %".
        filterAlphaText.setText(alpha*2 + " %");
    };

    public SeekBar.OnSeekBarChangeListener filterSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setAlphaText(progress);
            // Every move, including programmatic setProgress calls, updates only the preview; the
            // value is saved in onStopTrackingTouch when a drag ends.
            settingActivity.setPrevFilterAlpha(progress * 1.2F);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setObj(seekBar);
        }
    };

    /**
     * Saves the seek bar's raw 0–50 progress, not the doubled percentage or the 1.2-scaled preview
     * value.
     */
    public void setObj(SeekBar seekBar) {
        andleKimObj.setFilterAlpha(seekBar.getProgress());
        AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
    }

    /**
     * Saves the index for the tapped row before refreshing; a click from any other view id saves
     * nothing but still refreshes the icons and the preview.
     */
    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_filter_bluelight_lay :
                    andleKimObj.setFilterColor(0);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_black_lay :
                    andleKimObj.setFilterColor(1);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_red_lay :
                    andleKimObj.setFilterColor(2);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_orange_lay :
                    andleKimObj.setFilterColor(3);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_yellow_lay :
                    andleKimObj.setFilterColor(4);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_green_lay :
                    andleKimObj.setFilterColor(5);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_blue_lay :
                    andleKimObj.setFilterColor(6);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
                case R.id.setting_filter_purple_lay :
                    andleKimObj.setFilterColor(7);
                    AndlekimManager.setADKObj(getActivity().getApplicationContext(), andleKimObj);
                    break;
            }

            // setData redraws the check icons and calls colorSetting itself; colorSetting is then
            // called once more here.
            setData();
            colorSetting();
        }
    };

    /**
     * Looks up the RGB for the stored index and converts it to HSV, then forces value (brightness)
     * to 0.3 while keeping hue and saturation before sending the colour to the preview. For
     * example, 175,180,0 gives hue ≈61.7° and saturation 1, and with value 0.3 the strongest
     * channel drops to about 0.3×255 ≈ 76. HSVToColor without an alpha argument returns a fully
     * opaque colour, so the strength comes only from the separate alpha preview.
     */
    public void colorSetting() {
        ColorObj co = ColorUtils.getColorObj(andleKimObj.getFilterColor());
        red = co.getRed();
        green = co.getGreen();
        blue = co.getBlue();
        Color.RGBToHSV(red, green, blue, hsv);
        hsv[2] = 0.3f;
        int color = Color.HSVToColor(hsv);
        settingActivity.setPrevFilterColor(color);
    }

}
