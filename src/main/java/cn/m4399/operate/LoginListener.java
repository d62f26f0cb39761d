/*
 * Single callback that receives the one-tap login's code, message and user.
 */
package cn.m4399.operate;

/**
 * Told the outcome of a one-tap login: code 0 with the signed-in user, otherwise the failure.
 */
public interface LoginListener {
    void onLoginFinished(long code, String message, UserInfo3 user);
}
