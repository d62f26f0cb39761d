/*
 * Shared constants; TIMEOUT_MS of 300000 ms is five minutes.
 */
package cn.m4399.operate;

public final class OperateConstants {

  public static final int TIMEOUT_MS = 300000;

  public static final String FLAG_ENABLED = "1";
}
