/*
 * Maps a palette index to a fixed ColorObj. Indices 0 through 7 each pick one hard-coded RGB
 * triple, and any other index falls back to the triple used for 0.
 */
package com.pridalix.andlekim.utils;

import com.pridalix.andlekim.model.ColorObj;

public class ColorUtils {

    /**
     * A new ColorObj is built on every call, so a caller can change its result without affecting
     * other results.
     */
    public static ColorObj getColorObj(int type) {
        ColorObj colorObj = new ColorObj();

        switch (type) {
            case 0:
                 // Every value in this table lies inside 0..255, so the setters' clamping never
                 // changes it.
                 colorObj.setRed(175);
                 colorObj.setGreen(180);
                 colorObj.setBlue(43);
                break;
            case 1:
                colorObj.setRed(66);
                colorObj.setGreen(66);
                colorObj.setBlue(66);
                break;
            case 2:
                colorObj.setRed(229);
                colorObj.setGreen(28);
                colorObj.setBlue(35);
                break;
            case 3:
                colorObj.setRed(255);
                colorObj.setGreen(152);
                colorObj.setBlue(0);
                break;
            case 4:
                colorObj.setRed(255);
                colorObj.setGreen(235);
                colorObj.setBlue(59);
                break;
            case 5:
                colorObj.setRed(37);
                colorObj.setGreen(155);
                colorObj.setBlue(36);
                break;
            case 6:
                colorObj.setRed(29);
                colorObj.setGreen(125);
                colorObj.setBlue(216);
                break;
            case 7:
                colorObj.setRed(165);
                colorObj.setGreen(29);
                colorObj.setBlue(216);
                break;

            // An out-of-range type, such as -1 or 8, gets the case 0 values 175, 180, 43.
            default:
                colorObj.setRed(175);
                colorObj.setGreen(180);
                colorObj.setBlue(43);
                break;
        }

        return colorObj;
    }
}
