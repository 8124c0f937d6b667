/*
 * Runs as a JUnit test only so that Robolectric supplies an Android runtime. Nothing is asserted,
 * so a run passes unless a step throws. Each entry of the calls file is looked up by name through
 * find and invoked by reflection. Any new permission request is answered at once, then every
 * Intent the call started is printed. BJYModuleTest reuses find and read to check the same
 * registration.
 */
package com.velrotor.bjy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The start: does the uni-app host's part and no more. It reads the plug-in's registration, calls its hooks, creates
 * its module on a started Activity, then invokes the module's methods as the calls file (-Dcalls) names them,
 * answering permission requests with each call's "grant" list, and prints what the module answered and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    @Test
    public void run() throws Exception {
        // Only the first native plugin, and its first plugin entry, are loaded.
        JSONObject plugin = read("src/main/assets/dcloud_uniplugins.json").getJSONArray("nativePlugins").getJSONObject(0);
        Application application = RuntimeEnvironment.getApplication();
        ((UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getDeclaredConstructor().newInstance())
                .onCreate(application);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniModule module = (UniModule) Class.forName(plugin.getJSONArray("plugins").getJSONObject(0).getString("class"))
                .getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(activity);
        ShadowActivity shadow = shadowOf(activity);

        // The calls file path comes from the "calls" system property, defaulting to
        // examples/calls.json. It must be a JSON array of objects with "method", optional "params"
        // and optional "grant".
        for (Object item : (JSONArray) JSON.parse(Files.readString(Paths.get(System.getProperty("calls", "examples/calls.json"))))) {
            JSONObject call = (JSONObject) item;
            String name = call.getString("method");
            System.out.println("> " + name + " " + call.getJSONObject("params"));
            Method method = find(module.getClass(), name);
            if (method == null) {
                System.out.println("  no such method");
                continue;
            }
            // Each parameter gets the call's params object, except a UniJSCallback, which gets a
            // printer of whatever it receives. A method taking params and a callback thus gets
            // both, in its own parameter order.
            List<Object> args = new ArrayList<>();
            for (Class<?> type : method.getParameterTypes()) {
                args.add(type == UniJSCallback.class
                        ? (UniJSCallback) data -> System.out.println("  callback: " + data)
                        : call.getJSONObject("params"));
            }
            // The shadow keeps returning the last request ever made, so comparing with the one
            // seen before the call tells a new request from one left by an earlier call.
            ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
            method.invoke(module, args.toArray());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != before) {
                // Without a "grant" list, every permission asked in this call is denied.
                List<String> grant = call.containsKey("grant") ? call.getJSONArray("grant").toJavaList(String.class) : List.of();
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    String permission = request.requestedPermissions[i];
                    // A grant entry may be the full permission name or only the part after its
                    // last dot, so "android.permission.CAMERA" and "CAMERA" both grant the camera.
                    boolean granted = grant.contains(permission) || grant.contains(permission.substring(permission.lastIndexOf('.') + 1));
                    results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    if (granted) {
                        // Granting on the application as well makes later permission checks see
                        // it, so a later call need not ask again.
                        shadowOf(application).grantPermissions(permission);
                    }
                }
                System.out.println("  asked for " + String.join(", ", request.requestedPermissions));
                // Passes the result to the module as the host would; any callback it triggers
                // prints during this call.
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // Drains every Intent the call started. Intents with the permission-request action
            // belong to the request handled above and are not printed.
            for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    continue;
                }
                System.out.println("  started " + intent.getAction());
                // Keys are sorted through a TreeSet, so the printed extras come out in a fixed
                // order.
                for (String key : new TreeSet<>(intent.getExtras().keySet())) {
                    System.out.println("    " + key + " = " + intent.getExtras().get(key));
                }
            }
        }
    }

    /** The module's method that a page's script may call by that name; null if none. */
    static Method find(Class<?> moduleClass, String name) {
        // getMethods includes inherited public methods. If several annotated methods share the
        // name, which one comes first is not fixed by getMethods.
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Parses the whole file as one JSON object; a relative path resolves against the working
     * directory.
     */
    static JSONObject read(String path) throws Exception {
        return JSON.parseObject(Files.readString(Paths.get(path)));
    }
}
