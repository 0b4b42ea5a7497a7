/*
 * Status subclass whose data list of Category starts empty rather than null.
 */
package com.telrotro.www.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 首页新闻列表分类
 */
public class HomeCategory extends Status {
    public List<Category> data = new ArrayList<>();
}
