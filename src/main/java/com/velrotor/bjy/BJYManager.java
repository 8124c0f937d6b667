/*
 * Holds one process-wide manager that builds the player SDK once, using the options from the first
 * initSDK call. Calls after a successful build are ignored, so options sent later have no effect.
 */
package com.velrotor.bjy;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.livecore.LiveSDK;

public class BJYManager {
    private boolean isInited = false;
    /**
     * Created lazily by getInstance, which checks once without the lock and again inside it so
     * that concurrent first calls still create a single object.
     */
    private static BJYManager instance = null;

    private BJYManager(){ }

    /**
     * 获取单例引用
     */
    public static BJYManager getInstance(){
        if(instance == null){
            synchronized (BJYManager.class){
                if(instance == null){
                    instance = new BJYManager();
                }
            }
        }
        return instance;
    }

    public void initSDK(Application application, JSONObject params) {
        // isInited is set only after build() returns, so if build throws, the next call tries
        // again.
        if(!isInited){
            BJYPlayerSDK.Builder builder = new BJYPlayerSDK.Builder(application);
            if(params!=null){
                if(params.containsKey("customEnvironmentPrefix")){
                    //设置客户自己的环境前缀
                    String customEnvironmentPrefix = params.getString("customEnvironmentPrefix");                    
                    // Goes into a static field on LiveSDK rather than through the builder, and is
                    // assigned before build() runs.
                    LiveSDK.customEnvironmentPrefix = customEnvironmentPrefix;
                }
                if(params.containsKey("developMode")){
                    //是否使用开发环境
                    boolean developMode = params.getBooleanValue("developMode");
                    builder.setDevelopMode(developMode);
                }
                if(params.containsKey("customDomain")){
                    //使用私有化环境
                    String customDomain = params.getString("customDomain");
                    builder.setCustomDomain(customDomain);
                }
                if(params.containsKey("encrypt")){
                    //加密
                    boolean isEncrypt = params.getBooleanValue("encrypt");
                    builder.setEncrypt(isEncrypt);
                }
            }
            builder.build();
            isInited = true;
        }
    }
}
