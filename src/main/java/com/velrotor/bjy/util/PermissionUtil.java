/*
 * Asks an Activity for camera and microphone access and reports one yes-or-no answer with a
 * message to a listener. Only the permissions not yet granted are asked. If nothing is missing,
 * the listener is answered at once and nothing is stored. Otherwise the singleton keeps the
 * listener and the asked list until the host passes the Activity's result to
 * onRequestPermissionsResult, which must happen for the listener to hear anything.
 */
package com.velrotor.bjy.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * A result is ignored unless it carries this code, so results of other requests made through
     * the same Activity are not taken as this one's.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static PermissionUtil instance = null;

    /**
     * The listener waiting for the Activity's answer (null when none waits), and what it asked for.
     */
    private OnPermissionListener listener;
    private List<String> asked;

    private PermissionUtil(){ }

    public interface OnPermissionListener {
        void onCompleted(boolean result, String msg);
    }

    public static synchronized PermissionUtil getInstance(){
        if(instance == null){
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * 申请直播间需要的权限; those already granted are not asked again.
     */
    public void requestPermissions(Activity activity, OnPermissionListener listener){
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS){
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                missing.add(permission);
            }
        }
        if (missing.isEmpty()){
            listener.onCompleted(true,"granted");
        }else{
            this.listener = listener;
            this.asked = missing;
            activity.requestPermissions(missing.toArray(new String[0]),REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if (requestCode != REQUEST_CODE || listener == null){
            return;
        }
        // Starts from everything asked and drops each permission reported granted, so an asked
        // permission absent from the result arrays counts as denied. For example, asking CAMERA
        // and RECORD_AUDIO and getting GRANTED, DENIED leaves "denied:
        // android.permission.RECORD_AUDIO".
        List<String> denied = new ArrayList<>(asked);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++){
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                denied.remove(permissions[i]);
            }
        }
        OnPermissionListener completed = listener;
        // Clearing the listener before answering makes a repeated result with the same code return
        // early, so each request is answered once.
        listener = null;
        if (denied.isEmpty()){
            completed.onCompleted(true,"granted");
        }else{
            completed.onCompleted(false,"denied: " + String.join(", ",denied));
        }
    }
}
