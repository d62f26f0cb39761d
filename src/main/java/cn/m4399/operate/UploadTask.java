/*
 * Runnable that uploads params through a DeviceIdProvider built from the reporter's context. If a
 * callback was given, it then receives the reporter's result on the same thread, after upload
 * returns.
 */
package cn.m4399.operate;

import java.util.Map;

public class UploadTask implements Runnable{
    public final Map params;
    public final StatReporter.UploadCallback callback;
    public final StatReporter owner;
    public UploadTask(StatReporter reporter,Map params,StatReporter.UploadCallback callback){
        owner = reporter;
        this.params = params;
        this.callback = callback;
    }
    @Override
    public void run() {
        // 上传参数
        new DeviceIdProvider(StatReporter.getContext(owner)).upload(params);
        // 回调
        if (callback != null) {
            callback.onResult(owner.getResult());
        }
    }
}
