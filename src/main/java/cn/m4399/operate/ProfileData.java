package cn.m4399.operate;

/**
 * What a ProfileStore's action yields; no file reads a member of it.
 */
public final class ProfileData {
}
