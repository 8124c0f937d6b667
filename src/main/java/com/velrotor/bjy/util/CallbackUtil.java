/*
 * Wraps an event name and a message into one JSON object and hands it to a uni-app script
 * callback, doing nothing when no callback is given.
 */
package com.velrotor.bjy.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class CallbackUtil {

    /**
     * 回调给JS: {"event": event, "msg": msg}
     */
    public static void onCallback(String event, String msg, UniJSCallback callback){
        if (callback!=null){
            JSONObject object = new JSONObject();
            object.put("event",event);
            object.put("msg",msg);
            callback.invoke(object);
        }
    }
}
