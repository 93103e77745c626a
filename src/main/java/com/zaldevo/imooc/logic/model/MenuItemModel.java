package com.zaldevo.imooc.logic.model;

/**
 * One navigation menu entry; fields are filled directly with no validation.
 */
public class MenuItemModel{
	//菜单名称
	public String name;
	//菜单图标路径
	public String leftIcon;
	//菜单选中图标路径
	public String leftIconSelected;
	//该菜单对应的Fragment路径
	public String fragment;
	//界面布局文件
	public String layout;
	//点击菜单加载的默认网页（若有）
	public String webviewUrl;
	//是否默认选中
	public boolean defaultSelected;
	/**
	 * Runtime selection state, kept apart from defaultSelected.
	 */
	public boolean currentSelect;
	
}
