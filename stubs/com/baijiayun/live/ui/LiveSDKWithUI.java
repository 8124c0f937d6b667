package com.baijiayun.live.ui;

import android.content.Context;
import android.content.Intent;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

/**
 * Stand-in for the live-class SDK's live room (its UI and its server): each call starts an Intent for the room that
 * says which template and carries the model's fields and the SDK's current settings.
 */
public class LiveSDKWithUI {
    public static final String ACTION_LIVE_ROOM = "com.baijiayun.live.ui.LIVE_ROOM";

    public static void enterRoom(Context context, LPJoinCodeEnterRoomModel model) {
        start(context, "bigClass", model);
    }

    public static void enterRoom(Context context, LPSignEnterRoomModel model) {
        start(context, "bigClass", model);
    }

    public static void enterRoomWithOne2OneTemplate(Context context, LPJoinCodeEnterRoomModel model) {
        start(context, "one2one", model);
    }

    public static void enterRoomWithOne2OneTemplate(Context context, LPSignEnterRoomModel model) {
        start(context, "one2one", model);
    }

    private static void start(Context context, String template, Object model) {
        BJYPlayerSDK.startRoom(context, new Intent(ACTION_LIVE_ROOM).putExtra("template", template), model);
    }
}
