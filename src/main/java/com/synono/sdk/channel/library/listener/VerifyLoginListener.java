/*
 * Reports success or failure of the check, plus onVerifyLoginFinish; UserPlugin closes its loading
 * dialog in that last callback.
 */
package com.synono.sdk.channel.library.listener;

import java.util.Map;

/**
 * The partner server's check of a channel login: success carries its answer (token and user).
 */
public interface VerifyLoginListener {
    void onVerifyLoginSuccess(Map<String, String> data);

    void onVerifyLoginFailure(int code, String msg);

    void onVerifyLoginFinish();
}
