package com.baijiayun.videoplayer.ui.bean;

import com.baijiayun.videoplayer.bean.LPHorseLamp;

/**
 * Stand-in for the live-class SDK's playback player settings.
 */
public class VideoPlayerConfig {
    public boolean supportBackgroundAudio;
    public boolean supportLooping;
    public boolean supportBreakPointPlay;
    public String userName;
    public String userId;
    public LPHorseLamp horseLamp;
    public boolean supportSeek;
}
