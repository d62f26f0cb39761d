/*
 * Runs one static-data upload and records the outcome in StaticDataService's shared result. When
 * anything is thrown, it stores a failed UploadResult with a description of the error.
 */
package cn.m4399.operate;

public final class StaticDataUploadRunnable implements Runnable {

  public final StaticDataRequest data;
  public final StaticDataService uploader;

  public StaticDataUploadRunnable(StaticDataService uploader, StaticDataRequest data) {
    this.uploader = uploader;
    this.data = data;
  }

  @Override
  public final void run() {
    try {
      StaticDataService.setResult(StaticDataService.getService(uploader).upload());
    } catch (Throwable e) {
      StaticDataService.setResult(new UploadResult());
      StaticDataService.getResult().success = false;
      StaticDataService.getResult().message = "static data rpc upload error, " + MapUtils.describe(e);
      MapUtils.describe(e);
    }
  }
}
