/*
 * Robolectric tests of three rules: ColorObj clamps its channels and ColorUtils falls back for
 * unknown indexes, AndlekimManager keeps settings for a Context, and MarketVersionChecker asks a
 * local StoreServer for a version. The settings test relies on Robolectric giving each test a
 * fresh application, so it sees nothing saved by another test. The store test sets a JVM-wide
 * system property and always clears it, so later tests never read a URL whose server is closed.
 */
package com.pridalix.andlekim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pridalix.andlekim.manager.AndlekimManager;
import com.pridalix.andlekim.model.AndleKimObj;
import com.pridalix.andlekim.model.ColorObj;
import com.pridalix.andlekim.utils.ColorUtils;
import com.pridalix.andlekim.utils.MarketVersionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void colourChannelsAreClampedAndUnknownIndexesFallBack() {
        ColorObj color = new ColorObj();
        // Values outside the range on both sides: 300 must come back as the top value 255 and -5
        // as 0, while 128 lies inside and is kept as it is.
        color.setRed(300);
        color.setGreen(-5);
        color.setBlue(128);
        assertEquals(255, color.getRed());
        assertEquals(0, color.getGreen());
        assertEquals(128, color.getBlue());

        // Both -1 and 8 must give the same fallback colour, 175, 180, 43, so an index on either
        // side of the known ones is covered.
        for (int index : new int[] {-1, 8}) {
            ColorObj fallback = ColorUtils.getColorObj(index);
            assertEquals(175, fallback.getRed());
            assertEquals(180, fallback.getGreen());
            assertEquals(43, fallback.getBlue());
        }
    }

    @Test
    public void settingsAreNullUntilSavedThenRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any save, the stored object is null and the version is an empty string rather
        // than null.
        assertNull(AndlekimManager.getADKObj(context));
        assertEquals("", AndlekimManager.getVersion(context));

        // Every field gets a value, so a field that is lost in storage fails one of the assertions
        // below.
        AndleKimObj obj = new AndleKimObj();
        obj.setCurrentMode("touch");
        obj.setControlSize("small");
        obj.setTouchPortGravity("left");
        obj.setTouchLandGravity("right");
        obj.setTouchMinAlpha(30);
        obj.setTouchMaxAlpha(80);
        obj.setFilterColor(5);
        obj.setFilterAlpha(40);
        AndlekimManager.setADKObj(context, obj);
        AndleKimObj read = AndlekimManager.getADKObj(context);
        assertEquals("touch", read.getCurrentMode());
        assertEquals("small", read.getControlSize());
        assertEquals("left", read.getTouchPortGravity());
        assertEquals("right", read.getTouchLandGravity());
        assertEquals(30, read.getTouchMinAlpha());
        assertEquals(80, read.getTouchMaxAlpha());
        assertEquals(5, read.getFilterColor());
        assertEquals(40, read.getFilterAlpha());
    }

    @Test
    public void storeVersionIsNullForAPackageTheStoreDoesNotList() throws Exception {
        // The catalog lists only the app's own package, so asking for any other id gets a 404
        // page, and getMarketVersionFast must turn that into null.
        try (StoreServer storeServer = new StoreServer(Map.of("com.pridalix.andlekim", "2.0"))) {
            System.setProperty(MarketVersionChecker.MARKET_URL_PROPERTY, storeServer.detailsUrl());
            assertNull(MarketVersionChecker.getMarketVersionFast("com.example.other"));
        } finally {
            // This runs even when an assertion fails, so the property does not outlive the closed
            // server.
            System.clearProperty(MarketVersionChecker.MARKET_URL_PROPERTY);
        }
    }
}
