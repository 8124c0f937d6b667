/*
 * Settings live in static fields that startRoom reads, so build() must run first; before it they
 * are false and null.
 */
package com.baijiayun;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.videoplayer.bean.LPHorseLamp;

import java.lang.reflect.Field;

/**
 * Stand-in for the live-class SDK's setup: build() makes the builder's settings the SDK's current ones. The rooms
 * that the stand-ins open carry those settings on their Intents.
 */
public class BJYPlayerSDK {
    public static boolean developMode;
    public static String customDomain;
    public static boolean encrypt;

    /** Starts a room's Intent carrying the SDK's current settings and each public field of the model that is set. */
    public static void startRoom(Context context, Intent intent, Object model) {
        intent.putExtra("customEnvironmentPrefix", LiveSDK.customEnvironmentPrefix);
        intent.putExtra("developMode", developMode);
        intent.putExtra("customDomain", customDomain);
        intent.putExtra("encrypt", encrypt);
        if (model != null) {
            putFields(intent, "", model);
        }
        context.startActivity(intent);
    }

    private static void putFields(Intent intent, String prefix, Object model) {
        for (Field field : model.getClass().getFields()) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // Horse-lamp fields go in under a dotted prefix, such as horseLamp.value.
            if (value instanceof LPHorseLamp) {
                putFields(intent, prefix + field.getName() + ".", value);
            } else if (value != null) {
                intent.putExtra(prefix + field.getName(), String.valueOf(value));
            }
        }
    }

    public static class Builder {
        private boolean developMode;
        private String customDomain;
        private boolean encrypt;

        public Builder(Application application) {
        }

        public Builder setDevelopMode(boolean developMode) {
            this.developMode = developMode;
            return this;
        }

        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public void build() {
            BJYPlayerSDK.developMode = developMode;
            BJYPlayerSDK.customDomain = customDomain;
            BJYPlayerSDK.encrypt = encrypt;
        }
    }
}
