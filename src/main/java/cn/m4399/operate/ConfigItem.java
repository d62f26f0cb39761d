/*
 * A serializable model that adds a main title and a subtitle to BaseModel.
 */
package cn.m4399.operate;

import java.io.Serializable;

public class ConfigItem extends BaseModel implements Serializable {
    /**
     * 主标题
     */
    public String title;

    /**
     * 子标题
     */
    public String subtitle;
}
