package com.baijiayun.videoplayer.bean;

/**
 * Stand-in for the live-class SDK's horse lamp: a text that runs over a playback.
 */
public class LPHorseLamp {
    public int type;
    public String value;
    public int fontSize;
    public String color;
    public float opacity;
    public int count;
    public int fontBold;
    public String backgroundColor;
    public float backgroundOpacity;
    public String displayMode;
    public int displayRollDuration;
    public int displayBlinkDuration;

    public LPHorseLamp(String value) {
        this.value = value;
    }
}
