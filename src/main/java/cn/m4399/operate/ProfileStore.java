/*
 * Takes an ActionState and returns a Future that later yields the ProfileData.
 */
package cn.m4399.operate;

import java.util.concurrent.Future;

public interface ProfileStore {
    Future<ProfileData> execute(ActionState state);
}
