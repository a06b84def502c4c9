/*
 * Robolectric tests that drive SettingActivity through its menu and sub-screens with clicks, back
 * key presses and seek bar drags, then check the settings AndlekimManager stored and what the
 * views show. setUp keeps an order: async work runs inline, the store URL points at a port where
 * nothing listens, MainActivity runs once to write the first settings, and only then is
 * SettingActivity built and the main looper idled. The PoppingBackActivity shadow makes the back
 * key pop the fragment screens first. The click, text, drawableOf and lastStarted helpers come
 * from MainActivityTest.
 */
package com.pridalix.andlekim;

import static com.pridalix.andlekim.MainActivityTest.click;
import static com.pridalix.andlekim.MainActivityTest.drawableOf;
import static com.pridalix.andlekim.MainActivityTest.lastStarted;
import static com.pridalix.andlekim.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;
import com.pridalix.andlekim.utils.MarketVersionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Map;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.PoppingBackActivity.class)
public class SettingActivityTest {

    /**
     * Robolectric's Activity.onBackPressed only finishes; Android's first pops the fragment back
     * stack, which the settings screens rest on. This runs Android's own.
     */
    @Implements(Activity.class)
    public static class PoppingBackActivity extends ShadowActivity {
        /**
         * Robolectric injects the Activity this shadow stands for; the reflector call below needs
         * it to reach that instance.
         */
        @RealObject Activity realActivity;

        /**
         * ForType binds this interface to Activity so that reflector can call its methods, and
         * Direct makes the call run Activity's own body instead of this shadow, which would
         * otherwise end up calling itself again.
         */
        @ForType(Activity.class)
        interface ActivityBack {
            @Direct
            void onBackPressed();
        }

        /**
         * Every call to Activity.onBackPressed is routed here, including super calls from
         * SettingActivity.
         */
        @Implementation
        @Override
        protected void onBackPressed() {
            reflector(ActivityBack.class, realActivity).onBackPressed();
        }
    }

    ActivityController<SettingActivity> controller;
    SettingActivity activity;

    @Before
    public void setUp() {
        // AsyncTask background work runs on the calling thread instead of a pool, so a lookup that
        // a click starts has done its work before the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No store on this port: the info screen's lookup fails at once.
        System.setProperty(MarketVersionChecker.MARKET_URL_PROPERTY, "http://127.0.0.1:9/details?id=");
        // Settings as MainActivity's first start writes them.
        Robolectric.setupActivity(MainActivity.class).finish();
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs whatever those steps posted, so each test starts from a settled menu screen.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The property is cleared after the activity is gone, so it does not reach other test
        // classes in the same JVM.
        controller.destroy();
        System.clearProperty(MarketVersionChecker.MARKET_URL_PROPERTY);
    }

    /**
     * The settings are read again from storage on each call, so assertions see what was written,
     * not what a view shows.
     */
    AndleKimObj saved() {
        return AndlekimManager.getADKObj(activity);
    }

    String title() {
        return text(activity, R.id.setting_title);
    }

    /**
     * Activity calls onBackPressed on the key up only after the key down has started tracking, so
     * both events are sent, as a real press would. Idling then runs any fragment transaction the
     * pop posted.
     */
    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** Drags the bar to progress and lets go. */
    void drag(int seekBarId, int progress) {
        SeekBar seekBar = activity.findViewById(seekBarId);
        // SeekBar has no getter for its listener, so the shadow supplies it. The start and stop
        // calls around setProgress make code that acts only when the bar is released run, as a
        // real drag would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void menuOpensEachScreenAndBackReturns() {
        assertEquals(activity.getString(R.string.text_setting), title());
        // rows[i] opens the screen whose title is titles[i]; the two arrays must stay in the same
        // order.
        int[] rows = {R.id.setting_mode_text_normal_lay, R.id.setting_mode_text_touch_lay, R.id.setting_mode_text_filter_lay,
                R.id.setting_mode_text_exit_lay, R.id.setting_mode_text_precaute_lay, R.id.setting_mode_text_info_lay};
        int[] titles = {R.string.text_normal_mode, R.string.text_touch_mode, R.string.text_filter_mode,
                R.string.text_exit_info, R.string.text_precautions, R.string.text_andlekim_info};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertEquals(activity.getString(titles[i]), title());
            // Even indexes leave by the back key (normal, filter, precautions) and odd ones by the
            // on-screen back button (touch, exit, info), so both ways out are covered.
            if (i % 2 == 0) {
                back();
            } else {
                click(activity, R.id.setting_back);
            }
            assertEquals(activity.getString(R.string.text_setting), title());
            // Going back from a sub-screen only returns to the menu; the activity finishes only on
            // the back press from the menu itself.
            assertFalse(activity.isFinishing());
        }
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void normalSettingsSaveTheControlSize() {
        click(activity, R.id.setting_mode_text_normal_lay);
        // The middle box starts checked, from the settings written in setUp.
        assertEquals(R.drawable.setting_check_on, drawableOf(activity, R.id.setting_normal_middle_chk));
        // Each click saves at once and moves the check mark, so only one box of the group is on.
        click(activity, R.id.setting_normal_large_lay);
        assertEquals("large", saved().getControlSize());
        assertEquals(R.drawable.setting_check_off, drawableOf(activity, R.id.setting_normal_middle_chk));
        assertEquals(R.drawable.setting_check_on, drawableOf(activity, R.id.setting_normal_large_chk));
        click(activity, R.id.setting_normal_small_lay);
        assertEquals("small", saved().getControlSize());
        assertEquals(R.drawable.setting_check_off, drawableOf(activity, R.id.setting_normal_large_chk));
    }

    @Test
    public void touchSettingsSaveSidesAndAlphas() {
        click(activity, R.id.setting_mode_text_touch_lay);
        assertEquals("90 %", text(activity, R.id.setting_touch_maxalpha_edit));
        assertEquals(View.GONE, activity.findViewById(R.id.setting_touch_preview).getVisibility());

        // Portrait and landscape are separate groups: choosing the landscape side changes neither
        // the saved portrait side nor its check marks.
        click(activity, R.id.setting_touch_port_left_lay);
        click(activity, R.id.setting_touch_land_left_lay);
        assertEquals("left", saved().getTouchPortGravity());
        assertEquals("left", saved().getTouchLandGravity());
        assertEquals(R.drawable.setting_check_on, drawableOf(activity, R.id.setting_touch_port_left_chk));
        assertEquals(R.drawable.setting_check_off, drawableOf(activity, R.id.setting_touch_port_right_chk));
        click(activity, R.id.setting_touch_land_right_lay);
        assertEquals("right", saved().getTouchLandGravity());
        assertEquals(R.drawable.setting_check_on, drawableOf(activity, R.id.setting_touch_land_right_chk));

        SeekBar max = activity.findViewById(R.id.setting_touch_maxalpha_seek);
        // Moving the bar without a touch updates the label and shows the preview at alpha 0.7 for
        // 70, but the stored value stays 90. Saving, and hiding the preview again, happen only on
        // release, through drag.
        max.setProgress(70);
        assertEquals("70 %", text(activity, R.id.setting_touch_maxalpha_edit));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_touch_preview).getVisibility());
        assertEquals(0.7f, activity.findViewById(R.id.setting_touch_preview).getAlpha(), 0.001f);
        assertEquals(90, saved().getTouchMaxAlpha());
        drag(R.id.setting_touch_maxalpha_seek, 70);
        assertEquals(70, saved().getTouchMaxAlpha());
        assertEquals(View.GONE, activity.findViewById(R.id.setting_touch_preview).getVisibility());

        // A minimum of 80 is not kept while the maximum is 70 from the step above: the stored
        // value, the label and the bar itself all end at 50.
        drag(R.id.setting_touch_minalpha_seek, 80);
        assertEquals(50, saved().getTouchMinAlpha());
        assertEquals("50 %", text(activity, R.id.setting_touch_minalpha_edit));
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.setting_touch_minalpha_seek)).getProgress());
    }

    @Test
    public void filterSettingsSaveColourAndAlpha() {
        click(activity, R.id.setting_mode_text_filter_lay);
        View preview = activity.findViewById(R.id.setting_filter_preview);
        // Unlike the touch preview, this one is visible as soon as the screen opens.
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("100 %", text(activity, R.id.setting_filter_alpha_edit));

        // The purple row stores colour index 7, and its check replaces the one on the blue light
        // row.
        click(activity, R.id.setting_filter_purple_lay);
        assertEquals(7, saved().getFilterColor());
        assertEquals(R.drawable.setting_check_on, drawableOf(activity, R.id.setting_filter_purple_chk));
        assertEquals(R.drawable.setting_check_off, drawableOf(activity, R.id.setting_filter_bluelight_chk));
        // The expected colour converts the RGB triple 165, 29, 216 to HSV, sets its value to 0.3
        // and converts it back, so the preview keeps that colour's hue and saturation at a fixed
        // brightness.
        float[] hsv = new float[3];
        Color.RGBToHSV(165, 29, 216, hsv);
        hsv[2] = 0.3f;
        assertEquals(Color.HSVToColor(hsv), ((ColorDrawable) preview.getBackground()).getColor());

        // Progress 20 is stored as it is, while the label reads 40 % and the preview alpha is
        // 0.24, so the label and the alpha are derived from the progress, not equal to it.
        drag(R.id.setting_filter_alpha_seek, 20);
        assertEquals("40 %", text(activity, R.id.setting_filter_alpha_edit));
        assertEquals(0.24f, preview.getAlpha(), 0.001f);
        assertEquals(20, saved().getFilterAlpha());

        // Leaving the filter screen hides its preview again.
        back();
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void exitAndPrecautionsShowTheirText() {
        click(activity, R.id.setting_mode_text_exit_lay);
        assertEquals(activity.getString(R.string.text_exit_info), title());
        assertTrue(viewShowsText(R.string.text_exit_desc));
        back();
        click(activity, R.id.setting_mode_text_precaute_lay);
        assertEquals(activity.getString(R.string.text_precautions), title());
        assertTrue(viewShowsText(R.string.text_precautions_desc));
    }

    /**
     * Searches the whole window for views whose text matches the string. It is true only if a
     * match exists and the first match is shown, that is, it and all its ancestors are visible and
     * it is attached to the window.
     */
    boolean viewShowsText(int stringId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty() && found.get(0).isShown();
    }

    @Test
    public void infoShowsVersionsFromTheStore() throws Exception {
        // The server is closed as soon as the click returns, so the versions asserted below must
        // already have been fetched during the click by the inline executor.
        try (StoreServer storeServer = new StoreServer(Map.of("com.pridalix.andlekim", "2.0"))) {
            System.setProperty(MarketVersionChecker.MARKET_URL_PROPERTY, storeServer.detailsUrl());
            click(activity, R.id.setting_mode_text_info_lay);
        }
        assertEquals(activity.getString(R.string.text_cur_version) + " 1.0", text(activity, R.id.setting_cur_version_text));
        assertEquals(activity.getString(R.string.text_new_version) + " 2.0", text(activity, R.id.setting_new_version_text));
        // The version fetched from the store is also stored, so getVersion gives it afterwards.
        assertEquals("2.0", AndlekimManager.getVersion(activity));

        // Sending email opens a chooser that wraps a mailto intent, and the version row opens the
        // store page for the app's own package.
        click(activity, R.id.setting_send_email);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("mailto:contact@mail.example"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        click(activity, R.id.version_layout);
        assertEquals(Uri.parse("market://details?id=com.pridalix.andlekim"), lastStarted().getData());
    }

    @Test
    public void infoFallsBackWhenTheStoreIsUnreachable() {
        // The lookup fails at once against the dead port from setUp, and with no stored version
        // the text reads unknown.
        click(activity, R.id.setting_mode_text_info_lay);
        assertEquals(activity.getString(R.string.text_new_version) + " " + activity.getString(R.string.text_unknown),
                text(activity, R.id.setting_new_version_text));
        // Backing out first means reopening the info screen runs the lookup again with the stored
        // version in place. It still fails, so the screen now falls back to the stored 1.5.
        back();
        AndlekimManager.setVersion(activity, "1.5");
        click(activity, R.id.setting_mode_text_info_lay);
        assertEquals(activity.getString(R.string.text_new_version) + " 1.5", text(activity, R.id.setting_new_version_text));
    }
}
