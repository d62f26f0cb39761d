/*
 * Serializable base with a public selection flag, false by default, and a name.
 */
package cn.m4399.operate;

import java.io.Serializable;

public class BaseModel implements Serializable {
    // 当前是否被选中
    public boolean selected = false;
    // 当前元素的名称
    public String name;
}
