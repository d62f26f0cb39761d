package cn.m4399.operate;

/**
 * What an ActionState hands its work to; no file calls a member of it.
 */
public interface ActionDelegate {
}
