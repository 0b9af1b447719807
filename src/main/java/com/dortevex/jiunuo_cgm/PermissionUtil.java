/*
 * Checks which runtime permissions the app still lacks and asks for them in one system dialog.
 * Both location permissions are always checked, and from Android 12 (API 31, S) on, Bluetooth scan
 * and connect are checked as well. The Flutter caller hears back through the MethodChannel result
 * whether everything was already granted.
 */
package com.dortevex.jiunuo_cgm;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.Log;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Answers result once, right away: true only when none of the checked permissions is missing.
     * False means a request has just been started, not that the user refused, so the caller must
     * check again after the dialog closes to learn the outcome.
     */
    public static void askForPermissions(Activity activity, MethodChannel.Result result) {
        List<String> arr = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arr.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            arr.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT only exist from API 31, so older devices skip them;
        // an API 30 device with both location permissions granted gets true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                System.out.println(ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT));
                arr.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                System.out.println(ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT));
                arr.add(Manifest.permission.BLUETOOTH_CONNECT);
            }

        }
        if (arr.size() > 0) {
            for (int i = 0; i < arr.size(); i++) {
                Log.e("权限检查未打开", arr.get(i));
            }
            // The array holds only the missing permissions, for example just BLUETOOTH_CONNECT
            // when the other three are granted; request code 0 is what the activity's
            // onRequestPermissionsResult receives.
            ActivityCompat.requestPermissions(activity, arr.toArray(new String[0]), 0);
            result.success(false);
        } else {
            result.success(true);
        }

    }
}
