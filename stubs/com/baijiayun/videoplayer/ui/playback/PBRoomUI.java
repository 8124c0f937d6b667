/*
 * Every enterPBRoom overload goes through start, which checks the id and token before anything
 * reaches the Intent; only the first overload marks mixed and only the last sets version.
 */
package com.baijiayun.videoplayer.ui.playback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;

/**
 * Stand-in for the live-class SDK's playback room: a null or empty id or token goes to the listener and nothing starts;
 * else it starts an Intent for the playback carrying ids, token, session, version, the player config's fields and the
 * SDK's current settings.
 */
public class PBRoomUI {
    public static final String ACTION_PLAYBACK = "com.baijiayun.videoplayer.ui.PLAYBACK";

    public interface OnEnterPBRoomFailedListener {
        void onEnterPBRoomFailed(String msg);
    }

    /** Mixed playback. */
    public static void enterPBRoom(Context context, String roomId, String roomToken, OnEnterPBRoomFailedListener listener) {
        start(context, new Intent(ACTION_PLAYBACK).putExtra("mixed", true), roomId, roomToken, null, null, listener);
    }

    public static void enterPBRoom(Context context, String roomId, String roomToken, String sessionId,
                                   OnEnterPBRoomFailedListener listener) {
        start(context, new Intent(ACTION_PLAYBACK), roomId, roomToken, sessionId, null, listener);
    }

    public static void enterPBRoom(Context context, String roomId, String roomToken, String sessionId,
                                   VideoPlayerConfig config, OnEnterPBRoomFailedListener listener) {
        start(context, new Intent(ACTION_PLAYBACK), roomId, roomToken, sessionId, config, listener);
    }

    public static void enterPBRoom(Context context, String roomId, String roomToken, String sessionId, int version,
                                   VideoPlayerConfig config, OnEnterPBRoomFailedListener listener) {
        start(context, new Intent(ACTION_PLAYBACK).putExtra("version", version), roomId, roomToken, sessionId, config,
                listener);
    }

    private static void start(Context context, Intent intent, String roomId, String roomToken, String sessionId,
                              VideoPlayerConfig config, OnEnterPBRoomFailedListener listener) {
        // With both empty, only the roomId message reaches the listener.
        if (TextUtils.isEmpty(roomId)) {
            listener.onEnterPBRoomFailed("roomId is empty");
        } else if (TextUtils.isEmpty(roomToken)) {
            listener.onEnterPBRoomFailed("roomToken is empty");
        } else {
            intent.putExtra("roomId", roomId).putExtra("roomToken", roomToken).putExtra("sessionId", sessionId);
            BJYPlayerSDK.startRoom(context, intent, config);
        }
    }
}
