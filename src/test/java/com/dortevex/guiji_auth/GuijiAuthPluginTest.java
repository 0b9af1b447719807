/*
 * Runs GuijiAuthPlugin under Robolectric through the "guiji_auth" method channel. Each test
 * attaches a fresh plugin to the engine and an activity; call sends a redirect as
 * "package,activity class" together with the fixed auth code "code-42", and returns only the
 * reply's value.
 */
package com.dortevex.guiji_auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GuijiAuthPluginTest {
    /**
     * A package and its activity class, split by a comma, as the redirect the plugin reads.
     */
    private static final String REDIRECT = "com.example.app,com.example.app.MainActivity";
    private final BinaryMessenger messenger = new BinaryMessenger();
    private Application application;

    @Before
    public void attach() {
        application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuijiAuthPlugin plugin = new GuijiAuthPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
        plugin.onAttachedToActivity(() -> activity);
    }

    private Object call(String method, String redirectUrl) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("redirectUrl", redirectUrl);
        arguments.put("authCode", "code-42");
        return messenger.send("guiji_auth", method, arguments).value;
    }

    @Test
    public void canLaunchAnswersWhetherThePackageHasALauncherActivity() {
        ComponentName main = ComponentName.unflattenFromString("com.example.app/.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the activity and gives it a MAIN/LAUNCHER filter, so the package has something
        // to launch.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertEquals(true, call("canLaunch", REDIRECT));
        // This package was never registered, so the answer is false.
        assertEquals(false, call("canLaunch", "com.missing.app,com.missing.app.MainActivity"));
    }

    @Test
    public void launchActivityStartsTheGivenActivityWithTheAuthCode() {
        assertEquals(true, call("launchActivity", REDIRECT));

        // The intent Robolectric recorded for the launch is checked for the component built from
        // both halves of the redirect and for the auth code extra.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.app", "com.example.app.MainActivity"), started.getComponent());
        assertEquals("code-42", started.getStringExtra("authCode"));
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A method the plugin does not handle is answered as not implemented rather than with a
        // value.
        assertTrue(messenger.send("guiji_auth", "nothing", new HashMap<>()).notImplemented);
    }
}
