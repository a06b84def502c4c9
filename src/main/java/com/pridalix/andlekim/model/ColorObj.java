/*
 * Holds an RGB colour whose setters clamp each channel to 0..255: setRed(300) stores 255 and
 * setRed(-5) stores 0. Channels that are never set stay 0.
 */
package com.pridalix.andlekim.model;

public class ColorObj {

    int red;
    int green;
    int blue;

    public void setRed(int red) {
        if(red < 0) this.red = 0;
        else if(red > 255) this.red = 255;
        else this.red = red;
    }

    public void setGreen(int green) {
        if(green < 0) this.green = 0;
        else if(green > 255) this.green = 255;
        else this.green = green;
    }

    public void setBlue(int blue) {
        if(blue < 0) this.blue = 0;
        else if(blue > 255) this.blue = 255;
        else this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
