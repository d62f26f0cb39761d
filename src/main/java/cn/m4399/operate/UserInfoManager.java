/*
 * Observable owner of the current UserInfo2 and the time it was last set. load restores the user
 * from a private preferences file as JSON, and setUserInfo saves it back and notifies observers.
 * fetch and login reach the oauth server and send successful answers through setUserInfo, so
 * storage and observers follow one path. Only uid, state, name, nick, username and the two tokens
 * are saved, so the other fields are empty or default after a restart.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.account.OauthRequest;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Holds the signed-in user and tells its observers (anti-addiction, status cache) when it
 * changes. The user is kept across starts in a preferences file.
 */
public class UserInfoManager extends Observable {
    public static final String PREFS = "m4399_operate_user_info";
    public static final String KEY_USER = "user";

    public UserInfo2 userInfo;
    public long timestamp;

    private SharedPreferences prefs() {
        return SdkContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Restores the user saved on this device and hands it on (empty when nobody signed in). */
    public void load(Activity activity, PayCallback<UserInfo2> callback) {
        UserInfo2 saved = new UserInfo2();
        // A missing key or unparsable JSON leaves saved as an empty UserInfo2; a parse failure is
        // logged, not thrown.
        String json = prefs().getString(KEY_USER, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                saved.parse(new JSONObject(json));
            } catch (JSONException e) {
                Logger.logError("bad saved user: %s", e);
            }
        }
        // Only a logged-in record replaces userInfo. The callback always gets SUCCESS with saved,
        // even when it is empty. Observers are not notified here.
        if (saved.isLoggedIn()) {
            userInfo = saved;
            timestamp = System.currentTimeMillis();
        }
        callback.onResult(new Result<>(Result.SUCCESS, saved));
    }

    public void setUserInfo(UserInfo2 info) {
        this.userInfo = info;
        this.timestamp = System.currentTimeMillis();
        try {
            // A null info writes an empty string, which load later treats as no saved user.
            prefs().edit().putString(KEY_USER, info == null ? "" : new JSONObject()
                    .put("uid", info.uid).put("state", info.state).put("name", info.name)
                    .put("nick", info.nick).put("username", info.username)
                    .put("access_token", info.accessToken).put("token", info.token).toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set; the new info, possibly null, goes to observers as the argument.
        setChanged();
        notifyObservers(info);
    }

    /** The user, from memory unless refreshCache, else asked of the oauth server with its state. */
    public void fetch(boolean refreshCache, final PayCallback<UserInfo2> callback) {
        // Unless a refresh is forced, a logged-in cached user is answered at once, with no network
        // call.
        if (!refreshCache && userInfo != null && userInfo.isLoggedIn()) {
            callback.onResult(new Result<>(Result.SUCCESS, userInfo));
            return;
        }
        // Without a state there is nothing to send the oauth server, so the call fails with code 7
        // and the user-invalid message.
        if (userInfo == null || TextUtils.isEmpty(userInfo.state)) {
            callback.onResult(new Result<UserInfo2>(7, false, ResUtils.getResId("m4399_ope_user_invalid")));
            return;
        }
        new OauthRequest().requestOauth(userInfo, new PayCallback<OauthModel>() {
            @Override
            public void onResult(Result<OauthModel> result) {
                // A successful answer with no user object is passed on as a failure, built from
                // the original result.
                if (result.isSuccess() && result.getData().user != null) {
                    setUserInfo(result.getData().user);
                    callback.onResult(new Result<>(result, userInfo));
                } else {
                    callback.onResult(new Result<UserInfo2>(result));
                }
            }
        });
    }

    public void refresh() {
        fetch(true, new PayCallback<UserInfo2>() {
            @Override
            public void onResult(Result<UserInfo2> result) {
                Logger.printDebug("user refreshed: %s", result);
            }
        });
    }

    /** Signs in with an account name and password at the oauth server. */
    public void login(String username, String password, final PayCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDeviceInfo());
        params.put("username", username);
        params.put("password", password);
        RequestBuilder.post().setUrl(OauthRequest.oauthUrl).addBodyParams(params)
                .executeAsyncAs(OauthModel.class, new PayCallback<OauthModel>() {
                    @Override
                    public void onResult(Result<OauthModel> result) {
                        // Only a successful answer with a user updates the stored user and
                        // notifies observers; the callback gets the raw result either way.
                        if (result.isSuccess() && result.getData().user != null) {
                            setUserInfo(result.getData().user);
                        }
                        callback.onResult(result);
                    }
                });
    }
}
