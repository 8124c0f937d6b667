/*
 * Exposes script-callable methods for a uni-app page that check permissions, set up the SDK, enter
 * a live room and enter a playback room. Each method reads its options from a fastjson object,
 * uses BJYConverter to build the SDK models, and starts the SDK screens with the page's context.
 * Setup goes through the BJYManager singleton, which builds only once. Permission results arrive
 * in onRequestPermissionsResult and are forwarded through the same PermissionUtil accessor that
 * checkPermission uses to start a request.
 */
package com.velrotor.bjy;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.baijiayun.live.ui.LiveSDKWithUI;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;
import com.baijiayun.videoplayer.ui.playback.PBRoomUI;
import com.tencent.mmkv.MMKV;
import com.velrotor.bjy.util.CallbackUtil;
import com.velrotor.bjy.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class BJYModule extends UniModule {

    /**
     * 申请权限的监听
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded to PermissionUtil.getInstance() whatever its request code,
        // after the superclass handling runs.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @UniJSMethod
    public void checkPermission(UniJSCallback jsCallback){
        // With a context that is not an Activity, no request is made and jsCallback is never
        // called, so the script gets no reply.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity)mWXSDKInstance.getContext();
            PermissionUtil.getInstance().requestPermissions(activity,new PermissionUtil.OnPermissionListener(){
                @Override
                public void onCompleted(boolean result,String msg) {
                    if (jsCallback!=null){
                        JSONObject object = new JSONObject();
                        // The script receives an object shaped like {"result":true,"msg":...} that
                        // carries the listener's two values.
                        object.put("result",result);
                        object.put("msg",msg);
                        jsCallback.invoke(object);
                    }
                }
            });
		}
    }

    @UniJSMethod
    public void initSDK(JSONObject params) {
        // Only an Activity context can supply the Application here; with any other context, setup
        // is skipped without notice.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity)mUniSDKInstance.getContext();
            BJYManager.getInstance().initSDK(activity.getApplication(),params);
        }
    }

    /**
     * 直播间号加入码加入直播间
     */
    @UniJSMethod
    public void enterRoom(JSONObject params) {
        if(params!=null){
            // getIntValue gives 0 when templateType is missing, so only an explicit 1 selects the
            // one-to-one template and any other value uses the default entry.
            int templateType = params.getIntValue("templateType");
            // When both code and sign are present, code wins; when neither is present, no room is
            // entered.
            if (params.containsKey("code")) {
                // A code key mapped to null passes null to the converter, which then returns a
                // model holding only constructor defaults.
                LPJoinCodeEnterRoomModel model = BJYConverter.convertToLPJoinCodeEnterRoomModel(params.getJSONObject("code"));
                if(templateType == 1){
					//一对一模板
                    LiveSDKWithUI.enterRoomWithOne2OneTemplate(mUniSDKInstance.getContext(),model);
                }else{
                    //大班课/直播模板
                    LiveSDKWithUI.enterRoom(mUniSDKInstance.getContext(),model);
                }
            }  else if (params.containsKey("sign")) {
                LPSignEnterRoomModel model = BJYConverter.convertToLPSignEnterRoomModel(params.getJSONObject("sign"));
                if(templateType == 1){
					//一对一模板
                    LiveSDKWithUI.enterRoomWithOne2OneTemplate(mUniSDKInstance.getContext(),model);
                }else{
                    //大班课/直播模板
                    LiveSDKWithUI.enterRoom(mUniSDKInstance.getContext(),model);
                }
            }
        }
    }

    /**
     * 进入回放Activity
     */
    @UniJSMethod
    public void enterPBRoom(JSONObject params, UniJSCallback jsCallback){
        if (params!=null){
            // Only the presence of the mmkv key matters and its value is never read; MMKV is
            // initialized before any playback screen starts.
            if (params.containsKey("mmkv")){
                MMKV.initialize(mUniSDKInstance.getContext());
            }
            // One listener serves every overload below and reports each failure to the script as
            // an onEnterPBRoomFailed event carrying the message.
            PBRoomUI.OnEnterPBRoomFailedListener listener = new PBRoomUI.OnEnterPBRoomFailedListener() {
                @Override
                public void onEnterPBRoomFailed(String msg) {
                    CallbackUtil.onCallback("onEnterPBRoomFailed", msg,jsCallback);
                }
            };
            // Mixed playback needs both keys. If only one is present, the normal path runs, and
            // getString returns null for any of roomId, roomToken or sessionId that is absent.
            if (params.containsKey("mixedId") && params.containsKey("mixedToken")){
                //混合回放
                String roomId = params.getString("mixedId");
                String roomToken = params.getString("mixedToken");
                PBRoomUI.enterPBRoom(mUniSDKInstance.getContext(),roomId,roomToken,listener);
            }else{
                String roomId = params.getString("roomId");
                String roomToken = params.getString("roomToken");
                String sessionId = params.getString("sessionId");
                if (params.containsKey("playerConfig")){
                    VideoPlayerConfig config = BJYConverter.convertToVideoPlayerConfig(params.getJSONObject("playerConfig"));
                    // A version key selects the overload that takes an explicit version number;
                    // without it, the overload that has no version argument is used.
                    if(params.containsKey("version")){
                        int version = params.getIntValue("version");
                        PBRoomUI.enterPBRoom(mUniSDKInstance.getContext(),roomId,roomToken,sessionId,version,config,listener);
                    }else{
                        PBRoomUI.enterPBRoom(mUniSDKInstance.getContext(),roomId,roomToken,sessionId,config,listener);
                    }
                }else{
                    PBRoomUI.enterPBRoom(mUniSDKInstance.getContext(),roomId,roomToken,sessionId,listener);
                }
            }
        }else{
            // A null params still answers the script, using the same failure event name as the
            // listener.
            CallbackUtil.onCallback("onEnterPBRoomFailed", "params is null",jsCallback);
        }
    }
}
