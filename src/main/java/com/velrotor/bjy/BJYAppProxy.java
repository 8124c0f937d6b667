/*
 * Registers a uni-app application hook whose main-process and sub-process creation callbacks both
 * do nothing.
 */
package com.velrotor.bjy;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class BJYAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
    }


    @Override
    public void onSubProcessCreate(Application application) {
        // 此方法在应用的子进程中被执行
    }

    
}
