/*
 * Drives the plug-in's module directly under Robolectric, as the uni-app host would, and checks
 * what it answers and which Intents it starts. Each test gets a freshly set-up Activity wrapped as
 * the module's page instance. Callbacks land in the answers list. Permissions are granted, or left
 * denied, through the application's shadow. Started rooms are read back in order from the
 * Activity's shadow. The SDK classes used here put each model's set fields and the current SDK
 * settings on every room Intent, so extras show what the module passed in.
 */
package com.velrotor.bjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baijiayun.live.ui.LiveSDKWithUI;
import com.baijiayun.videoplayer.ui.playback.PBRoomUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;

@RunWith(RobolectricTestRunner.class)
public class BJYModuleTest {
    private Activity activity;
    private BJYModule module;
    /**
     * Every value the module hands to a callback, in order; tests pass answers::add as the
     * callback and index the JSON objects it receives.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new BJYModule();
        // Both instance fields point at the same page instance, so whichever one the module reads
        // gives this Activity as its context.
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
    }

    @Test
    public void hostLoadsThePluginFromItsRegistration() throws Exception {
        // Loads the plug-in as UniAppHost.run does. It builds the first native plugin's hooks
        // class with its no-argument constructor and passes it the application. The first plugin
        // entry's class must then be a UniModule exposing each of the four script methods through
        // find, which requires the UniJSMethod annotation.
        JSONObject plugin = UniAppHost.read("src/main/assets/dcloud_uniplugins.json").getJSONArray("nativePlugins").getJSONObject(0);
        UniAppHookProxy hook = (UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance();
        hook.onCreate(RuntimeEnvironment.getApplication());
        Class<?> moduleClass = Class.forName(plugin.getJSONArray("plugins").getJSONObject(0).getString("class"));
        assertTrue(UniModule.class.isAssignableFrom(moduleClass));
        for (String name : new String[]{"checkPermission", "initSDK", "enterRoom", "enterPBRoom"}) {
            assertNotNull(name, UniAppHost.find(moduleClass, name));
        }
    }

    @Test
    public void checkPermissionAnswersAtOnceWhenAlreadyGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        module.checkPermission(answers::add);
        // A null last request shows that no permission request was made, since both permissions
        // were already granted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(true, ((JSONObject) answers.get(0)).getBoolean("result"));
    }

    @Test
    public void checkPermissionAsksForWhatIsMissingAndAnswersOnTheForwardedResult() {
        // With only CAMERA granted, the request is expected to name RECORD_AUDIO alone.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.checkPermission(answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
        // A result with a different request code, here one above the real one, must be ignored,
        // leaving no answer yet.
        module.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(answers.isEmpty());
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(true, ((JSONObject) answers.get(0)).getBoolean("result"));
        // Passing the same result a second time must not answer again, so exactly one answer
        // remains.
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, answers.size());
    }

    @Test
    public void checkPermissionNamesADeniedPermission() {
        // With nothing granted, both permissions are asked, CAMERA first. The result grants the
        // first and denies the second, and the message must name only the denied one.
        module.checkPermission(answers::add);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(false, answer.getBoolean("result"));
        assertTrue(answer.getString("msg").contains(Manifest.permission.RECORD_AUDIO));
        assertFalse(answer.getString("msg").contains(Manifest.permission.CAMERA));
    }

    @Test
    public void initSDKAppliesItsKeysOnceAndRoomsCarryThem() {
        // The second call changes every key but must have no effect: the room Intent still carries
        // the first call's prefix, mode, domain and encrypt flag.
        module.initSDK(JSON.parseObject("{customEnvironmentPrefix: 'env', developMode: true, customDomain: 'd.test', encrypt: true}"));
        module.initSDK(JSON.parseObject("{customEnvironmentPrefix: 'other', developMode: false, customDomain: 'x.test', encrypt: false}"));
        // A join code alone is enough to start a room, whose Intent shows the SDK settings then in
        // force.
        module.enterRoom(JSON.parseObject("{code: {joinCode: 'j1'}}"));
        Intent intent = started();
        assertEquals("env", intent.getStringExtra("customEnvironmentPrefix"));
        assertTrue(intent.getBooleanExtra("developMode", false));
        assertEquals("d.test", intent.getStringExtra("customDomain"));
        assertTrue(intent.getBooleanExtra("encrypt", false));
    }

    @Test
    public void enterRoomByCodeWithTheOneToOneTemplate() {
        // templateType 1 is expected to pick the one-to-one template, and userType 1 to give
        // Teacher, the LPUserType with code 1.
        module.enterRoom(JSON.parseObject("{templateType: 1, code: {joinCode: 'j1', userName: 'Ann', userType: 1}}"));
        Intent intent = started();
        assertEquals(LiveSDKWithUI.ACTION_LIVE_ROOM, intent.getAction());
        assertEquals("one2one", intent.getStringExtra("template"));
        assertEquals("j1", intent.getStringExtra("joinCode"));
        assertEquals("Ann", intent.getStringExtra("userName"));
        assertEquals("Teacher", intent.getStringExtra("userType"));
    }

    @Test
    public void enterRoomBySignWithTheBigClassTemplateKeepsDefaultsOfAbsentKeys() {
        // Without templateType the big-class template is expected, and without userType Student.
        // roomId is a long and groupId an int, so they reach the Intent as the strings
        // "21120512345678" and "3". userName is absent and stays null, and null fields are not put
        // on the Intent.
        module.enterRoom(JSON.parseObject("{sign: {roomId: 21120512345678, sign: 's1', groupId: 3,"
                + " replaceUserNumber: 'u9', replaceUserRole: '2'}}"));
        Intent intent = started();
        assertEquals("bigClass", intent.getStringExtra("template"));
        assertEquals("21120512345678", intent.getStringExtra("roomId"));
        assertEquals("s1", intent.getStringExtra("sign"));
        assertEquals("3", intent.getStringExtra("groupId"));
        assertEquals("u9", intent.getStringExtra("replaceUserNumber"));
        assertEquals("2", intent.getStringExtra("replaceUserRole"));
        assertEquals("Student", intent.getStringExtra("userType"));
        assertNull(intent.getStringExtra("userName"));
    }

    @Test
    public void enterRoomUsesCodeOverSignAndStartsNothingWithoutEither() {
        // When both code and sign are given, code wins and no sign extra appears. started()
        // consumes that Intent, so the check below sees only what the next two calls would start.
        module.enterRoom(JSON.parseObject("{code: {joinCode: 'j1'}, sign: {sign: 's1'}}"));
        Intent intent = started();
        assertEquals("j1", intent.getStringExtra("joinCode"));
        assertNull(intent.getStringExtra("sign"));
        // A templateType with neither code nor sign, and null params, must each start nothing.
        module.enterRoom(JSON.parseObject("{templateType: 1}"));
        module.enterRoom(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enterPBRoomReportsFailures() {
        // Null params, and a roomId without a roomToken, must each give one onEnterPBRoomFailed
        // callback with the message shown, in call order, and start no playback.
        module.enterPBRoom(null, answers::add);
        module.enterPBRoom(JSON.parseObject("{roomId: 'r1'}"), answers::add);
        assertEquals("onEnterPBRoomFailed", ((JSONObject) answers.get(0)).getString("event"));
        assertEquals("params is null", ((JSONObject) answers.get(0)).getString("msg"));
        assertEquals("onEnterPBRoomFailed", ((JSONObject) answers.get(1)).getString("event"));
        assertEquals("roomToken is empty", ((JSONObject) answers.get(1)).getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void enterPBRoomOpensAMixedPlayback() {
        // mixedId and mixedToken are expected to go through the mixed playback entry. That entry
        // marks the Intent with mixed=true and carries them as roomId and roomToken. Success sends
        // no callback.
        module.enterPBRoom(JSON.parseObject("{mixedId: 'm1', mixedToken: 't1'}"), answers::add);
        Intent intent = started();
        assertEquals(PBRoomUI.ACTION_PLAYBACK, intent.getAction());
        assertTrue(intent.getBooleanExtra("mixed", false));
        assertEquals("m1", intent.getStringExtra("roomId"));
        assertEquals("t1", intent.getStringExtra("roomToken"));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void enterPBRoomCarriesPlayerConfigAndVersionAfterInitialisingMMKV() {
        // version 2 is expected to reach the playback entry that puts an int version extra. Player
        // config fields arrive as strings, with horse lamp fields prefixed "horseLamp.". count was
        // not given, so it shows the int default "0". mmkv true is expected to create the
        // files/mmkv folder.
        module.enterPBRoom(JSON.parseObject("{mmkv: true, roomId: 'r1', roomToken: 't1', sessionId: 's1', version: 2,"
                + " playerConfig: {supportLooping: true, userId: 'u1', horseLamp: {value: 'Ann', fontSize: 14}}}"), answers::add);
        Intent intent = started();
        assertEquals("r1", intent.getStringExtra("roomId"));
        assertEquals("s1", intent.getStringExtra("sessionId"));
        assertEquals(2, intent.getIntExtra("version", 0));
        assertEquals("true", intent.getStringExtra("supportLooping"));
        assertEquals("u1", intent.getStringExtra("userId"));
        assertEquals("Ann", intent.getStringExtra("horseLamp.value"));
        assertEquals("14", intent.getStringExtra("horseLamp.fontSize"));
        assertEquals("0", intent.getStringExtra("horseLamp.count"));
        assertTrue(new File(activity.getFilesDir(), "mmkv").isDirectory());
    }

    /**
     * Takes the next Intent the Activity started and fails the test if there is none; each call
     * consumes one, so tests read starts in the order they happened.
     */
    private Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
