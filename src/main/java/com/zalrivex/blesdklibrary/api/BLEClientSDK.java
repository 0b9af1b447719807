/*
 * Keeps one application context and one instance per module class, each built lazily through that
 * class's constructor taking a Context. initContext must come first, because getModule passes the
 * stored context, which is null before any initContext.
 */
package com.zalrivex.blesdklibrary.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry: initContext, then getModule for each of its modules (one instance each for a
 * context).
 */
public class BLEClientSDK {
    private static Context context;
    private static final Map<Class<?>, Object> modules = new HashMap<>();

    public static synchronized void initContext(Context context) {
        // A different application context drops every cached module, so later getModule calls
        // build new ones for it.
        if (BLEClientSDK.context != context.getApplicationContext()) {
            modules.clear();
        }
        BLEClientSDK.context = context.getApplicationContext();
    }

    public static synchronized <T> T getModule(Class<T> type) {
        return type.cast(modules.computeIfAbsent(type, key -> {
            try {
                // A class without a public Context constructor ends in IllegalArgumentException.
                return key.getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a module of the SDK: " + key.getName(), e);
            }
        }));
    }
}
