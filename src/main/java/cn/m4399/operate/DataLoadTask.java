/*
 * Callable that lets LoginDataLoader.load run on an executor with the stored context and params.
 * Its result and any exception reach whoever waits on the task.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class DataLoadTask implements Callable {
    public final LoginDataLoader helper;
    public final Context context;
    public final HashMap params;

    public DataLoadTask(LoginDataLoader helper,Context context,HashMap params){
        this.helper = helper;
        this.context = context;
        this.params = params;
    }

    private String loadInfo() throws Exception {
        return LoginDataLoader.load(context,params);
    }

    @Override
    public final Object call() throws Exception {
        return LoginDataLoader.load(context,params);
    }
}
