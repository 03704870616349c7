package com.talririo.live2dviewerex.entity;

/**
 * A desktop widget of Unity's resource data. setting is its JSON; _setting caches the parsed object.
 */
public class WidgetData {
    public int id;
    public boolean isOn;
    public String setting;
    public transient Object _setting;
}
