package com.wx.credit.model;

public class SettingModel {
    public int icon;//图标
    public String name;//名称
    public String title;//标题
}
