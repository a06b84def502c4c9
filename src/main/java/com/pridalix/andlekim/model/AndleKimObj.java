/*
 * Holds display and touch settings that Gson reads and writes by field name when AndlekimManager
 * saves and loads them. Renaming a field would stop values saved under the old name from loading.
 * Each getter and setter passes values through with no checks; strings start empty and ints start
 * at zero.
 */
package com.pridalix.andlekim.model;

public class AndleKimObj {
    /**
     * The class has a no-argument constructor, so when saved JSON lacks a key Gson leaves the
     * field at this initial value.
     */
    String currentMode = "";
    String controlSize = "";
    String touchPortGravity = "";
    String touchLandGravity = "";
    /**
     * Unlike ColorObj, nothing here clamps the int settings, so any value is stored as given.
     */
    int filterAlpha;
    int filterColor;
    int touchMinAlpha;
    int touchMaxAlpha;

    public int getFilterAlpha() {
        return filterAlpha;
    }

    public void setFilterAlpha(int filterAlpha) {
        this.filterAlpha = filterAlpha;
    }

    public String getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(String currentMode) {
        this.currentMode = currentMode;
    }

    public String getTouchPortGravity() {
        return touchPortGravity;
    }

    public String getControlSize() {
        return controlSize;
    }

    public void setControlSize(String controlSize) {
        this.controlSize = controlSize;
    }

    public void setTouchPortGravity(String touchPortGravity) {
        this.touchPortGravity = touchPortGravity;
    }

    public String getTouchLandGravity() {
        return touchLandGravity;
    }

    public void setTouchLandGravity(String touchLandGravity) {
        this.touchLandGravity = touchLandGravity;
    }

    public int getFilterColor() {
        return filterColor;
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
    }

    public int getTouchMinAlpha() {
        return touchMinAlpha;
    }

    public void setTouchMinAlpha(int touchMinAlpha) {
        this.touchMinAlpha = touchMinAlpha;
    }

    public int getTouchMaxAlpha() {
        return touchMaxAlpha;
    }

    public void setTouchMaxAlpha(int touchMaxAlpha) {
        this.touchMaxAlpha = touchMaxAlpha;
    }
}
