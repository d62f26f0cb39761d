/*
 * Builds ProfileStore instances whose execute hands each action to one shared single-thread
 * executor, so actions from every store made here run one after another in submission order. The
 * returned Future completes after the action's state has been marked done, yielding a fresh
 * ProfileData.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Makes the settings store of an application context: it runs the actions it is given one at a
 * time, in order, marking each done.
 */
public final class ProfileFactory {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ProfileStore create(Context context) {
        return new ProfileStore() {
            @Override
            public Future<ProfileData> execute(final ActionState state) {
                return executor.submit(new Callable<ProfileData>() {
                    @Override
                    public ProfileData call() {
                        state.markDone();
                        return new ProfileData();
                    }
                });
            }
        };
    }
}
