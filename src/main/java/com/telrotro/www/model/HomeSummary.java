/*
 * Status subclass; data starts null, but each Data's summary list starts empty.
 */
package com.telrotro.www.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 首页信息流
 */
public class HomeSummary extends Status{
    public  Data data;

    public class Data{
        public List<Summary> summary = new ArrayList<>();
    }
}
