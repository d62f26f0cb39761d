/*
 * Holds the SDK's process-wide state behind the single INSTANCE: user and session managers,
 * anti-addiction control, toggles and the loaded game config. init must run first: it keeps a weak
 * reference to the activity, prepares the managers and asynchronously requests the game config.
 * Only once that request succeeds does it create the game watcher, set the ping address and report
 * success. Most other methods delegate to infoManager (the signed-in user, which observers follow)
 * or to userManager (account name, device id and stored values), and the config getters read
 * whatever the loader holds.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Observer;

import org.json.JSONObject;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.aga.anti.AntiController;
import cn.m4399.operate.component.NavigationBarUtils;
import cn.m4399.operate.coupon.CouponDelayManager;

public class AppContext {
  /**
   * Evaluates to "operate", because the prefix "cn.m4399." is cut from the package name.
   */
  public static final String MODULE_NAME = "cn.m4399.operate".replace("cn.m4399.", "");

  private final GameConfigLoader gameConfigLoader = new GameConfigLoader();
  public static final String SERVER_ENVIRONMENT_KEY = "server_environment_key";
  private GameWatcher environment;
  protected final SessionManager sessionManager;
  protected final UserInfoManager infoManager;
  private PayCallback<Void> initCallback;
  private final UserManager userManager;

  private final RedirectResolver redirectResolver;
  protected final StatusCache statusCache;
  private final AntiController antiAddiction;
  private final ToggleFlags toggleFlags;
  private OperateCenter.OnPhoneBindResultListener phoneBindListener;
  private PayCallback<Void> authListener;

  /**
   * Shared instance returned by getInstance; the constructor is public, so any other instance
   * holds its own managers.
   */
  private static final AppContext INSTANCE = new AppContext();
  private CouponDelayManager couponDelayManager = null;
  private WeakReference<Activity> activityRef;
  private final OrientationUtils orientationUtils;

  /**
   * statusCache and antiAddiction are given the same infoManager instance that this class uses.
   */
  public AppContext() {
    this.userManager = new UserManager();
    this.infoManager = new UserInfoManager();
    this.sessionManager = new SessionManager();
    this.redirectResolver = new RedirectResolver();
    this.statusCache = new StatusCache(this.infoManager);
    this.antiAddiction = new AntiController(this.infoManager);
    this.toggleFlags = new ToggleFlags();
    this.orientationUtils = new OrientationUtils();
  }

  // Init app context and load the game config.
  public void init(Activity activity, PayCallback<Void> initCallback) {
    // Held weakly so this singleton does not keep a finished activity alive, which means
    // getActivity can later return null.
    this.activityRef = new WeakReference<>(activity);
    this.userManager.load();
    this.antiAddiction.setup();
    this.couponDelayManager = new CouponDelayManager();
    this.orientationUtils.init();

    // The request is asynchronous, so init returns before the config arrives and the rest of setup
    // waits in the callback below.
    this.gameConfigLoader.requestConfig(
        activity,
        new PayCallback<cn.m4399.operate.ConfigResponse>() {
          @Override
          public void onResult(Result<ConfigResponse> result) {
            // The failure goes to the callback passed to init, not to the one stored by
            // setInitCallback.
            if (!result.isSuccess()) {
              initCallback.onResult(new Result<Void>(result));
              return;
            }

            // Created only on success; until then getEnvironment returns null and
            // isEnvironmentReady reports true.
            environment = new GameWatcher(result.getData().getOperateConfig().gamewatcherTimeInterval);

            // getOperateConfig reads the loader's stored config, not result.getData(), and returns
            // null when none is stored.
            getSessionManager().setPingAddress(getOperateConfig().gamePingAddress);

            // gamestore download address.

            redirectResolver.resolveRedirect(result.getData().getPopwindowConfig().gamestoreApkDownloadUrl);

            // Check navigation bar visibility.
            NavigationBarUtils.isNavBarHiddenFlag(activity);

            initCallback.onResult(Result.SUCCESS);
          }

        });

  }

  public void setInitCallback(PayCallback<Void> initCallback) {
    this.initCallback = initCallback;
  }

  public PayCallback<Void> getInitCallback() {
    return this.initCallback;
  }

  public void loadUserInfo(Activity activity, PayCallback<UserInfo2> callback) {
    this.infoManager.load(activity, callback);
  }

  public void fetchUserInfo(boolean refreshCache, PayCallback<UserInfo2> cb) {
    this.infoManager.fetch(refreshCache,cb);
  }

  public void requestLogin(String username, String password, PayCallback<OauthModel> loginCb) {
    this.infoManager.login(username,password,loginCb);
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  @Override
  public String toString() {
    // Calls getDeviceInfo and getUserInfo, so it works even with no user stored.
    return "Device: \n" + getDeviceInfo() + "\n" + getUserInfo().toString();
  }

  public ToggleFlags getToggleFlags() {
    return toggleFlags;
  }

  public static AppContext getInstance() {
    return INSTANCE;
  }

  /**
   * Requires init or setActivity to have run first, since activityRef starts null; it returns null
   * once the activity has been collected.
   */
  public Activity getActivity() {
    return activityRef.get();
  }

  public AntiController getAntiAddiction() {
    return antiAddiction;
  }

  /** The game as the SDK knows it: the game key and the config's ids, names and switches. */
  public GameInfo getConfig() {
    return GameInfo.from(OperateCenter.getInstance().getConfig(), gameConfigLoader.gameConfig);
  }

  public GameInfo getGameInfo() {
    return getConfig();
  }

  /** Forgets the signed-in user (observers hear an empty user). */
  public void logout() {
    this.infoManager.setUserInfo(new UserInfo2());
  }

  public boolean isLoggedIn() {
    return getUserInfo().isLoggedIn();
  }

  public boolean isBackground() {
    return !FileUtils.isAppForeground();
  }

  public void setAuthListener(PayCallback<Void> listener) {
    this.authListener = listener;
  }

  public PayCallback<Void> getAuthListener() {
    return authListener;
  }

  public long getLastLoginTime() {
    // Same value as getInfoTimestamp: the timestamp held by infoManager.
    return getInfoTimestamp();
  }

  public UserManager getUserManager() {
    return userManager;
  }

  public String getDevice() {
    return getDeviceInfo();
  }

  public String getDeviceId() {
    return userManager.getDeviceId();
  }

  public void setInfoObserver(Observer obs) {
    this.infoManager.addObserver(obs);
  }

  public String getUserValue(String key) {
    return userManager.getValue(key);
  }

  public StatusCache getStatusCache() {
    return this.statusCache;
  }

  public String getUserId() {
    return this.userManager.getUserId();
  }

  public String getAccountName() {
    return this.userManager.getAccountName();
  }

  public String getDeviceInfo() {
    return this.userManager.getDeviceInfo();
  }

  public UserInfo2 getUserInfo() {
    // Never returns null: with no user stored, it returns a fresh empty UserInfo2 that is not
    // kept.
    return (this.infoManager.userInfo != null) ? this.infoManager.userInfo : new UserInfo2();
  }

  public void setUserInfo(UserInfo2 userInfo) {
    this.infoManager.setUserInfo(userInfo);
  }

  public void setAccountName(String accountName) {
    this.userManager.setAccountName(accountName);
  }

  /**
   * Only an Activity is taken, and the reference is replaced only when it differs from the one
   * held, so repeated calls with the same activity change nothing.
   */
  public void setActivity(Context ctx) {
    if (ctx instanceof Activity) {
      if (this.activityRef == null || ctx != this.activityRef.get()) {
        this.activityRef = new WeakReference<>((Activity) ctx);
      }
    }
  }

  public void refreshUserInfo() {
    this.infoManager.refresh();
  }

  public boolean isUserInfoValid() {
    return this.infoManager.userInfo != null && this.infoManager.userInfo.isValid();
  }

  public boolean isEnvironmentReady() {
    return environment == null || environment.isReady();
  }

  public boolean hasAppContext() {
    return null != SdkContext.getAppContext();
  }

  public long getInfoTimestamp() {
    return this.infoManager.timestamp;
  }

  public GameWatcher getEnvironment() {
    return this.environment;
  }

  public ConfigResponse.AuthFlags getAuthFlags() {
    // Like getPayConfig, getCommonConfig and getPopwindowConfig, this dereferences the stored
    // config with no null check, so it needs a config loaded first; getOperateConfig instead
    // returns null.
    return gameConfigLoader.gameConfig.getFlags();
  }

  public static String getVersion() {
    return "3.1.0".replace("-SNAPSHOT", "") + ".264";
  }

  public JSONObject getPayConfig() {
    return gameConfigLoader.gameConfig.getPayConfig();
  }

  public ConfigResponse.CommonConfig getCommonConfig() {
    return gameConfigLoader.gameConfig.getCommonConfig();
  }

  public ConfigResponse.PopwindowConfig getPopwindowConfig() {
    return gameConfigLoader.gameConfig.getPopwindowConfig();
  }


  public ConfigResponse.OperateConfig getOperateConfig() {
    ConfigResponse config = gameConfigLoader.gameConfig;
    return (config != null) ? config.getOperateConfig() : null;
  }

  public CouponDelayManager getCouponDelayManager() {
    return couponDelayManager;
  }

  public void setPhoneBindListener(OperateCenter.OnPhoneBindResultListener bindResultListener) {
    phoneBindListener = bindResultListener;
  }

  public OperateCenter.OnPhoneBindResultListener getPhoneBindListener() {
    return phoneBindListener;
  }

  private PopWindowManager floatWindow;

  /** The user-center button's owner; it follows logins through the user info observers. */
  public PopWindowManager getFloatWindow() {
    // Created on the first call and reused afterwards.
    if (floatWindow == null) {
      floatWindow = new PopWindowManager(infoManager);
    }
    return floatWindow;
  }
}
