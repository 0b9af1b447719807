/*
 * Android application subclass whose startup only runs the default Application initialization.
 */
package ist.com.sdk;

import android.app.Application;

public class SDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
