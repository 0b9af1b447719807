/*
 * Lets Dart check whether another app is installed and launch one of its activities with an auth
 * code. Both calls read "redirectUrl" as "package,activityClass". canLaunch looks up only the
 * package part through the attached Activity's PackageManager. launchActivity builds an explicit
 * intent from both parts and starts it from the application context. The activity field is set
 * only when an Activity attaches.
 */
package com.dortevex.guiji_auth;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class GuijiAuthPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    /**
     * Needed by canLaunch; the lifecycle callbacks below never clear it.
     */
    Activity activity;

    private Application context;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        context = (Application) flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "guiji_auth");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // 是否已安装目标APP
        if (call.method.equals("canLaunch")) {
            // For "com.example.app,com.example.app.MainActivity" this yields "com.example.app";
            // "redirectUrl" must be present.
            String packageName = call.argument("redirectUrl").toString().split(",")[0];
            PackageManager packageManager = activity.getPackageManager();
            // A null launch intent means the package has no launchable activity visible to this
            // app, and that case is reported as not installed.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);

            if (intent == null) {
                Log.d("onMethodCall", "context:" + "没有安装硅基");
                result.success(false);
            } else {
                result.success(true);
            }
        } else if (call.method.equals("launchActivity")) {
            // 启动目标APP
            String packageName = call.argument("redirectUrl").toString().split(",")[0];
            // The part after the first comma is required; a value with no comma leaves no index 1
            // to read.
            String activityClass = call.argument("redirectUrl").toString().split(",")[1];
            String authCode = call.argument("authCode");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityClass));
            // The start happens from the Application context rather than an Activity, so the new
            // activity needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An absent "authCode" puts a null extra under the same key.
            intent.putExtra("authCode", authCode);
            ContextCompat.startActivity(context, intent, null);
            // Reports success once startActivity returns, without waiting for anything from the
            // launched app.
            result.success(true);
        } else {
            result.notImplemented();
        }

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    // 绑定activity
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    // activity分离
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    /**
     * Leaves activity as it was, so it keeps the Activity from the first attach.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    /**
     * Leaves activity holding the last attached Activity after detach.
     */
    @Override
    public void onDetachedFromActivity() {

    }
}
