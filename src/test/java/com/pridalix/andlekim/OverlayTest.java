package com.pridalix.andlekim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    @Test
    public void normalModeShowsPictureAndControlBar() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_KEY_LAST_ADVIEW_TIME, "" + System.currentTimeMillis()).commit();
        activity.findViewById(R.id.main_start_btn).performClick();
        activity.findViewById(R.id.doservicebtn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        System.out.println("VIEWS " + views);
        assertEquals(2, views.size());
    }
}
