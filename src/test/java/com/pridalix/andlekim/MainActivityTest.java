/*
 * Robolectric tests for MainActivity's main screen. They cover the mode choice and its saved
 * defaults, the gallery picture flow and its permission paths, picture reset, the start button's
 * overlay-permission and ad-popup gates, service binding, back handling and reloading after the
 * settings screen. setUp runs AsyncTask work inline and each helper drains the main looper, so a
 * click's effects can be asserted on the next line. State lives in the app's "pref"
 * SharedPreferences and in the picture file in the external cache, and the tests read both
 * directly. OverlayTest reuses the static helpers defined here.
 */
package com.pridalix.andlekim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The URI that the fake gallery answers; its authority "pictures" matches the one registered
     * in galleryHasPicture.
     */
    static final Uri PICKED = Uri.parse("content://pictures/1");
    /**
     * Static because Robolectric creates the provider instance itself; galleryHasPicture sets the
     * path before any pick, and query hands it out.
     */
    static String pickedPath;

    /** The gallery's side: the picked picture's file path in the MediaStore DATA column. */
    public static class PictureProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order: every query gets the same one-row
         * cursor, so any id under the authority resolves to pickedPath.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {pickedPath});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    MainActivity activity;

    @Before
    public void setUp() {
        // Makes AsyncTask work run on the calling thread, so background loading finishes inside
        // the click that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // A click may post work to the main looper; idling runs that work before the caller's
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null for a key that was never written, which lets tests tell "no ad record" apart
     * from the stored "0".
     */
    static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, null);
    }

    /** A rewarded ad on record now, so that starts skip the ad popup. */
    static void adWatched() {
        // The value is a millisecond timestamp stored as a string; commit writes it synchronously,
        // so it is in place before the next start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_KEY_LAST_ADVIEW_TIME, "" + System.currentTimeMillis()).commit();
    }

    static int drawableOf(Activity activity, int id) {
        // Reports which drawable resource the ImageView's image was created from, so checked and
        // unchecked states can be compared as resource ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    /** The activity started last. */
    static Intent lastStarted() {
        // Returns null when nothing was started; the entry it returns is consumed, so the next
        // call will not see it again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Grants storage, taps the gallery button and answers the picker with the given URI. */
    static void pick(MainActivity activity, Uri uri) {
        // Granting up front makes the gallery button open the picker straight away instead of
        // requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, R.id.gallerybtn);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Delivers RESULT_OK with the URI as data, the way the picker would answer the activity's
        // request.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A picture made for the test, registered as the gallery's picked item. */
    static void galleryHasPicture() throws Exception {
        // Registers PictureProvider under the "pictures" authority so that PICKED resolves to it.
        Robolectric.setupContentProvider(PictureProvider.class, "pictures");
        // A solid red 640x940 picture, a size unlike the screen's, so a screen-sized saved file
        // proves the picture was scaled.
        Bitmap photo = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickedPath = file.getPath();
    }

    static File savedPicture() {
        // The file where the activity keeps the chosen picture.
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), Constants.ANDLEKIM_FILE_NAME);
    }

    @Test
    public void firstStartWritesDefaultsAndShowsNormalMode() {
        AndleKimObj saved = AndlekimManager.getADKObj(RuntimeEnvironment.getApplication());
        assertEquals("normal", saved.getCurrentMode());
        assertEquals("middle", saved.getControlSize());
        assertEquals("right", saved.getTouchPortGravity());
        assertEquals("right", saved.getTouchLandGravity());
        assertEquals(20, saved.getTouchMinAlpha());
        assertEquals(90, saved.getTouchMaxAlpha());
        assertEquals(0, saved.getFilterColor());
        assertEquals(50, saved.getFilterAlpha());
        assertEquals(R.drawable.main_check_on, drawableOf(activity, R.id.main_normal_chk));
        assertEquals(activity.getString(R.string.text_next), text(activity, R.id.main_start_btn));
    }

    @Test
    public void choosingAModeSavesAndChecksIt() {
        // Choosing filter labels the start button "start"; the normal and touch modes label it
        // "next".
        click(activity, R.id.main_filter_lay);
        assertEquals("filter", AndlekimManager.getADKObj(activity).getCurrentMode());
        assertEquals(R.drawable.main_check_off, drawableOf(activity, R.id.main_normal_chk));
        assertEquals(R.drawable.main_check_on, drawableOf(activity, R.id.main_filter_chk));
        assertEquals(activity.getString(R.string.text_start), text(activity, R.id.main_start_btn));

        click(activity, R.id.main_touch_lay);
        // A new instance must read the choice back from storage, not from memory.
        MainActivity relaunched = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.drawable.main_check_on, drawableOf(relaunched, R.id.main_touch_chk));
        assertEquals(R.drawable.main_check_off, drawableOf(relaunched, R.id.main_filter_chk));
        assertEquals(activity.getString(R.string.text_next), text(relaunched, R.id.main_start_btn));
    }

    @Test
    public void pickedPictureIsScaledSavedAndShown() throws Exception {
        galleryHasPicture();
        // Without the permission, the first tap requests it with code 4545, the same code that the
        // next test feeds to onRequestPermissionsResult.
        click(activity, R.id.gallerybtn);
        assertEquals(4545, shadowOf(activity).getLastRequestedPermission().requestCode);

        pick(activity, PICKED);
        Bitmap saved = BitmapFactory.decodeFile(savedPicture().getPath());
        // The saved file matches the screen size whatever the source size, here 640x940.
        assertEquals(activity.screenWidth, saved.getWidth());
        assertEquals(activity.screenHeight, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(10, 10));
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.gallerybtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resetimgbtn).getVisibility());

        // The relaunched activity must load the saved file back into its image view; idling lets
        // that load finish.
        MainActivity relaunched = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        Bitmap shown = ((BitmapDrawable) ((ImageView) relaunched.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(10, 10));
    }

    @Test
    public void pickPermissionAndResultErrors() throws Exception {
        // Granted from the system dialog: the picker opens.
        click(activity, R.id.gallerybtn);
        // A grant result of 0 is PERMISSION_GRANTED; the -1 below is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(4545, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {0});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Denied with no rationale left: the dialog that leads to the app's settings.
        activity.onRequestPermissionsResult(4545, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {-1});
        // The denial shows the permission notice, and its positive button opens this app's details
        // page in system settings.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_permission_notice), shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastStarted().getAction());

        // A cancelled pick changes nothing; a URI that can't be read shows the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, R.id.gallerybtn);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result comes with null data; the activity must ignore it without saving a
        // file or showing a toast.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(savedPicture().exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        // No provider serves this authority, so the read fails, nothing is saved and the failure
        // toast appears.
        pick(activity, Uri.parse("content://nowhere/1"));
        assertFalse(savedPicture().exists());
        assertEquals(activity.getString(R.string.text_fail_load_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetDeletesThePicture() throws Exception {
        galleryHasPicture();
        pick(activity, PICKED);
        click(activity, R.id.resetimgbtn);
        assertFalse(savedPicture().exists());
        // The view keeps a BitmapDrawable whose bitmap is null, so the old picture is cleared
        // instead of being replaced.
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallerybtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.resetimgbtn).getVisibility());
    }

    @Test
    public void startAsksForOverlayPermissionFirst() {
        // When overlay drawing is refused, start opens the system overlay-permission screen and
        // the picture layer stays hidden.
        ShadowSettings.setCanDrawOverlays(false);
        click(activity, R.id.main_start_btn);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastStarted().getAction());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
    }

    @Test
    public void adPopupStartsTheModeWhenNoAdIsGiven() {
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed and no ad on record, start shows the ad request popup.
        click(activity, R.id.main_start_btn);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_ad_request), shadowOf(popup).getMessage().toString());
        // The positive button still starts the mode when no rewarded ad is available: the picture
        // layer shows, the progress circle is gone, and no view time is written.
        press(popup, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progresscircle).getVisibility());
        assertNull(prefs(Constants.PREF_KEY_LAST_ADVIEW_TIME));
    }

    @Test
    public void adPopupCloseAndProButtons() {
        ShadowSettings.setCanDrawOverlays(true);
        // A view time 5 hours old (5 * 60 * 60 * 1000 = 18,000,000 ms ago) is outside the
        // four-hour window, so the popup appears.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_KEY_LAST_ADVIEW_TIME, "" + (System.currentTimeMillis() - 5L * 60 * 60 * 1000)).commit();
        click(activity, R.id.main_start_btn);
        // The negative button closes the popup, sets the record to "0" and leaves the mode
        // unstarted.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0", prefs(Constants.PREF_KEY_LAST_ADVIEW_TIME));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());

        click(activity, R.id.main_start_btn);
        // The neutral button opens the store page of the pro package.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent store = lastStarted();
        assertEquals(Uri.parse("market://details?id=com.pridalix.andlekimpro"), store.getData());
    }

    @Test
    public void rewardSkipsThePopupForFourHours() {
        ShadowSettings.setCanDrawOverlays(true);
        // Calls the reward listener that the activity registered, as if an ad had been watched;
        // the mode starts at once.
        MobileAds.getRewardedVideoAdInstance(activity).getRewardedVideoAdListener().onRewarded(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
        // Back hides the picture layer again, so the second start's effect can be seen.
        back(activity);

        click(activity, R.id.main_start_btn);
        // With a reward on record, start shows no popup at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
    }

    @Test
    public void normalModeBindsFromThePictureLayerOnlyOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        adWatched();
        click(activity, R.id.main_start_btn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
        // Normal mode waits on the picture layer: nothing is bound until doservicebtn is pressed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        click(activity, R.id.doservicebtn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
        // After doservicebtn the picture layer is hidden and the application records two service
        // connections.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(activity.mBound);

        // A second start while the service is bound is refused with a toast.
        click(activity, R.id.main_start_btn);
        assertEquals(activity.getString(R.string.text_already_start), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterModeBindsAtOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        adWatched();
        // Filter mode skips the picture layer and binds as soon as start is pressed.
        click(activity, R.id.main_filter_lay);
        click(activity, R.id.main_start_btn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void backHidesThePictureLayerThenAsksToExit() {
        ShadowSettings.setCanDrawOverlays(true);
        adWatched();
        click(activity, R.id.main_start_btn);
        // The first back only hides the picture layer; the second back opens the exit dialog.
        back(activity);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.selectimglayout).getVisibility());

        back(activity);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // The negative button keeps the activity; on the next back, the positive button finishes
        // it.
        press(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        back(activity);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonOpensSettingsAndResumeReloads() {
        // An ActivityController is kept here so that the lifecycle can be driven after the
        // settings change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.main_setting_btn);
        Intent settings = lastStarted();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        AndleKimObj changed = AndlekimManager.getADKObj(RuntimeEnvironment.getApplication());
        changed.setControlSize("large");
        AndlekimManager.setADKObj(RuntimeEnvironment.getApplication(), changed);
        // Coming back through restart and resume must reload andleKimObj from storage, so the
        // saved "large" size replaces the one read at start.
        controller.pause().stop().restart().resume();
        assertEquals("large", controller.get().andleKimObj.getControlSize());
    }
}
