package com.baijiayun.livecore;

/**
 * Stand-in for the live-class SDK's core settings.
 */
public class LiveSDK {
    public static String customEnvironmentPrefix;
}
