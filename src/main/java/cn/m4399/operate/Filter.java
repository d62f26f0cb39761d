package cn.m4399.operate;

/**
 * Returns true to keep the candidate; the caller defines what rejection means.
 */
public interface Filter<T> {

  /**
   * @param candidate Element to inspect.
   */
  boolean accept(T candidate);
}
