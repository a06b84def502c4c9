package com.pridalix.andlekim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;

import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartWritesDefaultsAndShowsNormalMode() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        AndleKimObj saved = AndlekimManager.getADKObj(RuntimeEnvironment.getApplication());
        assertEquals("normal", saved.getCurrentMode());
        assertEquals("middle", saved.getControlSize());
        assertEquals("right", saved.getTouchPortGravity());
        assertEquals("right", saved.getTouchLandGravity());
        assertEquals(20, saved.getTouchMinAlpha());
        assertEquals(90, saved.getTouchMaxAlpha());
        assertEquals(0, saved.getFilterColor());
        assertEquals(50, saved.getFilterAlpha());

        ImageView normalChk = activity.findViewById(R.id.main_normal_chk);
        assertEquals(R.drawable.main_check_on, shadowOf(normalChk.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.text_next), ((Button) activity.findViewById(R.id.main_start_btn)).getText().toString());
    }
}
