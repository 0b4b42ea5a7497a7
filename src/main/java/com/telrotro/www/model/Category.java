/*
 * Serializable category entry with id, icon and title; title starts as an empty string rather than
 * null.
 */
package com.telrotro.www.model;

import java.io.Serializable;

public class Category implements Serializable, BaseAttr{
	private static final long serialVersionUID = 4497603138975272099L;

	public String id;

	public String icon;

	public String title = "";
	
	//1:左侧边栏的收藏分类
	//2:首页列表中的收藏分类
	//3:首页列表中的本地生活攻略分类
	public int categoryAttr;

}
