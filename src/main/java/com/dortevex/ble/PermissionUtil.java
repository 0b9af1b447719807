/*
 * Collects the permissions the app still lacks. These are fine and coarse location on every
 * version, plus Bluetooth scan and connect from API level S (31) on. If any are missing, it logs
 * each one, asks the system for them with request code 0 and replies false at once. It does not
 * wait for the user's answer. It replies true only when nothing is missing. The activity passed in
 * must not be null.
 */
package com.dortevex.ble;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.heaton.blelibrary.ble.BleLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    public static void askForPermissions(Activity context, MethodChannel.Result result) {
        List<String> list = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API level S, so earlier versions
        // check location alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                System.out.println(ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT));
                list.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                System.out.println(ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT));
                list.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                BleLog.e("权限检查未打开", list.get(i));
            }

            // The request only opens the system dialog, so Dart must call "check" again to learn
            // what the user granted.
            ActivityCompat.requestPermissions(context, list.toArray(new String[list.size()]), 0);

            result.success(false);
        } else {
            result.success(true);
        }
    }
}
