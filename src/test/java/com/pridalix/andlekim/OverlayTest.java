/*
 * Robolectric tests for the running overlay that MainActivity's start button brings up through its
 * bound service: the picture or filter window, the control bar or touch strip, the foreground
 * notification, alpha controls, dragging, exit paths and rotation. setUp allows overlays and
 * records a fresh ad view so that starts skip the popup. It keeps the ActivityController so that
 * settings can cycle the lifecycle the way returning from the settings screen does. The helpers
 * read windows from the shadow window manager, leaving out the activity's own decor view.
 */
package com.pridalix.andlekim;

import static com.pridalix.andlekim.MainActivityTest.adWatched;
import static com.pridalix.andlekim.MainActivityTest.click;
import static com.pridalix.andlekim.MainActivityTest.galleryHasPicture;
import static com.pridalix.andlekim.MainActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Kept so that settings can replay pause, stop, restart, start and resume on the same
     * activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WindowManager wm;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
        adWatched();
        wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Saves the given change as the settings screen does, then comes back to the main screen. */
    void settings(Consumer<AndleKimObj> change) {
        // The change is saved before the lifecycle cycle because the activity reloads its settings
        // only on the way back.
        AndleKimObj obj = AndlekimManager.getADKObj(activity);
        change.accept(obj);
        AndlekimManager.setADKObj(activity, obj);
        controller.pause().stop().restart().start().resume();
    }

    void start() {
        click(activity, R.id.main_start_btn);
        // Modes that show the picture layer need its service button before the overlay starts;
        // other modes have already started by this point.
        if (activity.findViewById(R.id.selectimglayout).getVisibility() == View.VISIBLE) {
            click(activity, R.id.doservicebtn);
        }
    }

    /** The overlay windows: the picture or filter first, then the bar or strip. */
    List<View> overlays() {
        // getViews holds every window added through the window manager, including the activity's
        // own decor view, which the next line removes.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(view -> view == activity.getWindow().getDecorView());
        return views;
    }

    Notification notification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification, or null once the service has cancelled it.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    int dp(float value) {
        // Converts dp to pixels with the display's density and truncates the result, so it
        // compares equal to the layout params' whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Only "+land" turns the display 90 degrees; any other qualifier sets rotation 0.
        shadowOf(wm.getDefaultDisplay()).setRotation(qualifiers.equals("+land") ? Surface.ROTATION_90 : Surface.ROTATION_0);
        // Android passes a configuration change on to each running service.
        Configuration configuration = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        // Reads Robolectric's bound-service records by field name and calls onConfigurationChanged
        // on each service; getField throws if those internal names are missing.
        Object bound = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<?, ?> records = ReflectionHelpers.getField(bound, "records");
        for (Object record : records.values()) {
            ((Service) ReflectionHelpers.getField(record, "service")).onConfigurationChanged(configuration);
        }
    }

    static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and metaState are all 0; only the action and the position matter
        // to these tests.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void normalModeShowsPictureBarAndNotification() throws Exception {
        galleryHasPicture();
        pick(activity, MainActivityTest.PICKED);
        // The large control size is what the bar's 282x48 dp below is checked against.
        settings(obj -> obj.setControlSize("large"));
        start();

        // Normal mode adds two windows: the picture, then the control bar.
        assertEquals(2, overlays().size());
        Bitmap picture = ((BitmapDrawable) activity.getService().tv_vertical.getDrawable()).getBitmap();
        assertEquals(activity.screenWidth, picture.getWidth());
        assertEquals(activity.screenHeight, picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(5, 5));
        // The picture starts at alpha 0.3.
        assertEquals(0.3f, activity.getService().tv_vertical.getAlpha(), 0.001f);
        assertEquals(activity.getString(R.string.text_go_home), ShadowToast.getTextOfLatestToast());
        // Starting also shows the go-home toast and launches the home screen, leaving the overlay
        // over it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        View bar = overlays().get(1).findViewById(R.id.controllayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(dp(282f), bar.getLayoutParams().width);
        assertEquals(dp(48f), bar.getLayoutParams().height);
        assertEquals(activity.getString(R.string.text_andlekim_exit_desc), notification().extras.getString(Notification.EXTRA_TEXT));
        // The foreground-service flag shows that the service runs in the foreground with this
        // notification.
        assertTrue((notification().flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
    }

    @Test
    public void seekBarSetsOverlayAlphaAndFadesTheBar() {
        start();
        Bitmap picture = ((BitmapDrawable) activity.getService().tv_vertical.getDrawable()).getBitmap();
        // With no picture picked, the overlay shows a black bitmap.
        assertEquals(Color.BLACK, picture.getPixel(5, 5));
        View top = overlays().get(1);
        SeekBar seekBar = top.findViewById(R.id.seekBar);
        // Alpha follows progress / 20: 14 gives 0.7, and the bar background fades to 0.4; at 10
        // the alpha is 0.5 and the bar is fully opaque again.
        seekBar.setProgress(14);
        ShadowLooper.idleMainLooper();
        assertEquals(0.7f, activity.getService().tv_vertical.getAlpha(), 0.001f);
        assertEquals(0.4f, top.findViewById(R.id.controlbg).getAlpha(), 0.001f);
        seekBar.setProgress(10);
        ShadowLooper.idleMainLooper();
        assertEquals(0.5f, activity.getService().tv_vertical.getAlpha(), 0.001f);
        assertEquals(1f, top.findViewById(R.id.controlbg).getAlpha(), 0.001f);
        // Other code reaches the running overlay through getInstance.
        ServiceActivity.getInstance().setTv(0.6f);
        ShadowLooper.idleMainLooper();
        assertEquals(0.6f, activity.getService().tv_vertical.getAlpha(), 0.001f);
    }

    @Test
    public void undecodableSavedPictureFallsBackToBlack() throws Exception {
        try (FileOutputStream out = new FileOutputStream(MainActivityTest.savedPicture())) {
            // Bytes that cannot be decoded in the saved file must not stop the start; the overlay
            // falls back to black.
            out.write("not a picture".getBytes());
        }
        start();
        Bitmap picture = ((BitmapDrawable) activity.getService().tv_vertical.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, picture.getPixel(5, 5));
    }

    @Test
    public void moveButtonDragsTheBar() {
        start();
        View top = overlays().get(1);
        View move = top.findViewById(R.id.movebtn);
        // A move of 3 and -2 px from the down point leaves the window at 0,0.
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 103, 98));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) top.getLayoutParams();
        assertEquals(0, params.x);
        assertEquals(0, params.y);
        // A move of 30 and -40 px from the down point sets x and y to exactly those offsets, so
        // they count from the touch-down point.
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 60));
        params = (WindowManager.LayoutParams) top.getLayoutParams();
        assertEquals(30, params.x);
        assertEquals(-40, params.y);
    }

    @Test
    public void touchModeStripAlternatesAlpha() {
        settings(obj -> {
            obj.setCurrentMode("touch");
            obj.setTouchPortGravity("left");
        });
        start();
        View strip = overlays().get(1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
        // Left gravity in portrait puts the strip at the top-left, one fifteenth of the screen
        // width wide; for example, a width of 1080 px gives 72.
        assertEquals(Gravity.LEFT | Gravity.TOP, params.gravity);
        assertEquals(activity.screenWidth / 15, params.width);
        assertEquals(View.GONE, strip.findViewById(R.id.controllayout).getVisibility());
        // The picture starts at the minimum touch alpha, 20 (0.2), and each tap on the strip swaps
        // it with the maximum, 90 (0.9).
        assertEquals(0.2f, activity.getService().tv_vertical.getAlpha(), 0.001f);

        strip.findViewById(R.id.touchlayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0.9f, activity.getService().tv_vertical.getAlpha(), 0.001f);
        strip.findViewById(R.id.touchlayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0.2f, activity.getService().tv_vertical.getAlpha(), 0.001f);
    }

    @Test
    public void filterModeShowsTheDarkenedColourAndNoBar() {
        settings(obj -> {
            obj.setCurrentMode("filter");
            // Filter colour index 2 at alpha 25.
            obj.setFilterColor(2);
            obj.setFilterAlpha(25);
        });
        start();
        // Filter mode adds only the filter window, with no control bar.
        assertEquals(1, overlays().size());
        Bitmap filter = ((BitmapDrawable) activity.getService().tv_vertical.getDrawable()).getBitmap();
        float[] hsv = new float[3];
        Color.colorToHSV(filter.getPixel(5, 5), hsv);
        // The pixel's HSV value is 0.3 and its hue about 358 degrees, and the window alpha is also
        // 0.3.
        assertEquals(0.3f, hsv[2], 0.01f);
        assertEquals(358f, hsv[0], 1f);
        assertEquals(0.3f, activity.getService().tv_vertical.getAlpha(), 0.001f);
        assertEquals(activity.getString(R.string.app_name), notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void exitButtonEndsBothOverlays() {
        start();
        // The exit button removes both windows, cancels the notification and unbinds; the second
        // start below shows that the overlay can be started again.
        overlays().get(1).findViewById(R.id.exitbtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().isEmpty());
        assertNull(notification());
        assertFalse(activity.mBound);

        start();
        assertEquals(2, overlays().size());
    }

    @Test
    public void notificationTapEndsFilterMode() throws Exception {
        settings(obj -> obj.setCurrentMode("filter"));
        start();
        // Sending the notification's content intent ends filter mode the same way the exit button
        // ends normal mode.
        notification().contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(overlays().isEmpty());
        assertNull(notification());
        assertFalse(activity.mBound);
    }

    @Test
    public void rotationSwapsThePictureAndTheStrip() {
        settings(obj -> obj.setCurrentMode("touch"));
        start();
        // These are the same view objects after rotation, so the assertions below show that they
        // are resized in place, not replaced.
        View picture = overlays().get(0);
        View strip = overlays().get(1);

        // In landscape the picture and its window take the activity's screenHeight as their width,
        // and the strip becomes half of that and moves to the bottom-right.
        rotate("+land");
        Bitmap shown = ((BitmapDrawable) activity.getService().tv_vertical.getDrawable()).getBitmap();
        assertEquals(activity.screenHeight, shown.getWidth());
        assertEquals(activity.screenHeight, picture.getLayoutParams().width);
        assertEquals(activity.screenHeight / 2, strip.getLayoutParams().width);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity);

        // Back in portrait, the widths return to screenWidth and one fifteenth of it.
        rotate("+port");
        shown = ((BitmapDrawable) activity.getService().tv_vertical.getDrawable()).getBitmap();
        assertEquals(activity.screenWidth, shown.getWidth());
        assertEquals(activity.screenWidth, picture.getLayoutParams().width);
        assertEquals(activity.screenWidth / 15, strip.getLayoutParams().width);
    }
}
