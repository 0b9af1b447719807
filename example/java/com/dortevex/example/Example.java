package com.dortevex.example;

import android.app.Activity;
import android.app.Application;

import com.dortevex.guiji_auth.GuijiAuthPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: does the Flutter engine's part and no more. It attaches every plugin, with an
 * activity, to the stand-in engine API, sends one call on each channel and prints the answers.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(application, messenger);

        GuijiAuthPlugin guijiAuth = new GuijiAuthPlugin();
        guijiAuth.onAttachedToEngine(binding);
        guijiAuth.onAttachedToActivity(() -> activity);
        print("guiji_auth", "canLaunch", Map.of("redirectUrl", "com.example.app,com.example.app.MainActivity"));
    }

    private void print(String channel, String method, Map<String, Object> arguments) {
        Object answer = messenger.send(channel, method, new HashMap<>(arguments));
        System.out.println(channel + "." + method + " -> " + answer);
    }
}
