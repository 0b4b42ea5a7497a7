/*
 * Serializable summary item with ids, long times, image urls, title, merchant, phone, content url,
 * coordinates kept as strings, and arrays of tag ids and special tags.
 */
package com.telrotro.www.model;

import java.io.Serializable;

/**
 * Desc: 领域模型，信息流摘要
 */
public class Summary implements Serializable, BaseAttr {

    private static final long serialVersionUID = 3098519133262596652L;

    public String id;

    public long createTime;

    public long publishTime;

    public String summaryImgUrl;

    public String bigSummaryImgUrl;

    public String summaryTitle;

    public String merchant;

    public String phone;

    public String summaryContentUrl;

    public int isCollected;

    public String categoryId;

    public int type;

    public String latitude;

    public String longitude;

    public long endTime;

    public String[] tagIds;

    /**
     * SpecialTagsInfo is Serializable, so this array serializes along with the rest of the
     * summary.
     */
    public SpecialTagsInfo[] specialTagInfos;

}
