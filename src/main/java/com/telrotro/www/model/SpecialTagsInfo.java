/*
 * Serializable tag with an id, a display color string and a tag name.
 */
package com.telrotro.www.model;

import java.io.Serializable;

/**
 * Desc: 标签
 */
public class SpecialTagsInfo implements Serializable, BaseAttr {
    public String id;
    public String displayColor;
    public String specTagName;
}
