/*
 * Builds live-room entry models, a playback player config and an LPHorseLamp from fastjson objects
 * sent by script calls. Each converter starts from an object built with null, zero or default
 * arguments and copies only the keys that are present, so an absent key keeps the constructor
 * value. convertToVideoPlayerConfig calls convertToLPHorseLamp for its nested horseLamp object.
 * The two room converters accept a null argument and return the default model, while the player
 * and lamp converters read keys from their argument directly and need it to be non-null.
 */
package com.velrotor.bjy;

import com.alibaba.fastjson.JSONObject;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.videoplayer.bean.LPHorseLamp;
import com.baijiayun.videoplayer.ui.bean.VideoPlayerConfig;

public class BJYConverter {

    /**
     * 转换成房间号加入码加入直播间模型对象
     */
    public static LPJoinCodeEnterRoomModel convertToLPJoinCodeEnterRoomModel(JSONObject params){
        // Both constructor arguments are null and stay null unless the matching keys are present;
        // a null params returns this bare model.
        LPJoinCodeEnterRoomModel model = new LPJoinCodeEnterRoomModel(null,null);
        if (params!=null){
            if (params.containsKey("joinCode")){
                // containsKey is also true for a key mapped to JSON null, and getString then
                // stores null.
                model.joinCode = params.getString("joinCode");
            }
            if (params.containsKey("userName")){
                model.userName = params.getString("userName");
            }
            if (params.containsKey("userAvatar")){
                model.userAvatar = params.getString("userAvatar");
            }
            if (params.containsKey("userType")){
                // getIntValue turns a JSON null into 0, so {"userType":null} passes 0 to
                // LPUserType.from.
                model.userType = LPConstants.LPUserType.from(params.getIntValue("userType"));
            }
            if (params.containsKey("customStr")){
                model.customStr = params.getString("customStr");
            }
        }
        return model;
    }

    /**
     * 转换成房间号公钥加入直播间模型对象
     */
    public static LPSignEnterRoomModel convertToLPSignEnterRoomModel(JSONObject params){
        // The constructor gets zeros, nulls and LPUserType.Student; with {"roomId":123,"sign":"s"}
        // only roomId and sign are overwritten and userType keeps its constructor value.
        LPSignEnterRoomModel model = new LPSignEnterRoomModel(0,null,null,null,0, LPConstants.LPUserType.Student,null);
        if (params!=null){
            if (params.containsKey("roomId")){
                // getLongValue turns a JSON null into 0 and a numeric string such as "123" into
                // 123.
                model.roomId = params.getLongValue("roomId");
            }
            if (params.containsKey("userName")){
                model.userName = params.getString("userName");
            }
            if (params.containsKey("userNumber")){
                model.userNumber = params.getString("userNumber");
            }
            if (params.containsKey("userAvatar")){
                model.userAvatar = params.getString("userAvatar");
            }
            if (params.containsKey("groupId")){
                model.groupId = params.getIntValue("groupId");
            }
            if (params.containsKey("userType")){
                model.userType = LPConstants.LPUserType.from(params.getIntValue("userType"));
            }
            if (params.containsKey("sign")){
                model.sign = params.getString("sign");
            }
            if (params.containsKey("customStr")){
                model.customStr = params.getString("customStr");
            }
            if (params.containsKey("replaceUserNumber")){
                model.replaceUserNumber = params.getString("replaceUserNumber");
            }
            if (params.containsKey("replaceUserRole")){
                model.replaceUserRole = params.getString("replaceUserRole");
            }
        }
        return model;
    }

    /**
     * 转换成配置成VideoPlayerConfig对象
     */
    public static VideoPlayerConfig convertToVideoPlayerConfig(JSONObject jsonObject){
        // jsonObject must be non-null, because the first containsKey call dereferences it; fields
        // whose keys are absent keep the values VideoPlayerConfig sets itself.
        VideoPlayerConfig config = new VideoPlayerConfig();
        if(jsonObject.containsKey("supportBackgroundAudio")){
            config.supportBackgroundAudio = jsonObject.getBooleanValue("supportBackgroundAudio");
        }
        if(jsonObject.containsKey("supportLooping")){
            config.supportLooping = jsonObject.getBooleanValue("supportLooping");
        }
        if(jsonObject.containsKey("supportBreakPointPlay")){
            config.supportBreakPointPlay = jsonObject.getBooleanValue("supportBreakPointPlay");
        }
        if(jsonObject.containsKey("userName")){
            config.userName = jsonObject.getString("userName");
        }
        if(jsonObject.containsKey("userId")){
            config.userId = jsonObject.getString("userId");
        }
        if(jsonObject.containsKey("horseLamp")){
            // The horseLamp value must be a JSON object, because the nested converter reads keys
            // from it without a null check.
            config.horseLamp = convertToLPHorseLamp(jsonObject.getJSONObject("horseLamp"));
        }
        if(jsonObject.containsKey("supportSeek")){
            config.supportSeek = jsonObject.getBoolean("supportSeek");
        }
        return config;
    }

    /**
     * 转换成LPHorseLamp对象
     */
    public static LPHorseLamp convertToLPHorseLamp(JSONObject jsonObject){
        // As with the player config, the argument must be non-null; keys that are left out keep
        // whatever LPHorseLamp(null) set.
        LPHorseLamp lpHorseLamp = new LPHorseLamp(null);
        if(jsonObject.containsKey("type")){
            lpHorseLamp.type = jsonObject.getIntValue("type");
        }
        if(jsonObject.containsKey("value")){
            lpHorseLamp.value = jsonObject.getString("value");
        }
        if(jsonObject.containsKey("fontSize")){
            lpHorseLamp.fontSize = jsonObject.getIntValue("fontSize");
        }
        if(jsonObject.containsKey("color")){
            lpHorseLamp.color = jsonObject.getString("color");
        }
        if(jsonObject.containsKey("opacity")){
            // getFloatValue turns a numeric string such as "0.5" into 0.5f and a JSON null into 0.
            lpHorseLamp.opacity = jsonObject.getFloatValue("opacity");
        }
        if(jsonObject.containsKey("count")){
            lpHorseLamp.count = jsonObject.getIntValue("count");
        }
        if(jsonObject.containsKey("fontBold")){
            lpHorseLamp.fontBold = jsonObject.getIntValue("fontBold");
        }
        if(jsonObject.containsKey("backgroundColor")){
            lpHorseLamp.backgroundColor = jsonObject.getString("backgroundColor");
        }
        if(jsonObject.containsKey("backgroundOpacity")){
            lpHorseLamp.backgroundOpacity = jsonObject.getFloatValue("backgroundOpacity");
        }
        if(jsonObject.containsKey("displayMode")){
            lpHorseLamp.displayMode = jsonObject.getString("displayMode");
        }
        if(jsonObject.containsKey("displayRollDuration")){
            lpHorseLamp.displayRollDuration = jsonObject.getIntValue("displayRollDuration");
        }
        if(jsonObject.containsKey("displayBlinkDuration")){
            lpHorseLamp.displayBlinkDuration = jsonObject.getIntValue("displayBlinkDuration");
        }
        return lpHorseLamp;
    }
}
