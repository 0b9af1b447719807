package com.dortevex.jiunuo_cgm;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava schedulers of the Android main thread, where Flutter replies have to be given.
 */
public class AndroidScheduler {
    private static final Scheduler MAIN_THREAD = Schedulers.from(runnable -> new Handler(Looper.getMainLooper()).post(runnable));

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
