package com.talririo.exlib.entity.widget;

/**
 * The digital clock widget's settings, stored as JSON in WidgetData.setting.
 */
public class DigitalClockSetting {
    public int color = 0xffffff;
    public float alpha = 1.0f;
    public String fontName;
    public int is12Hour;
    public int showSeconds;
    public boolean showDate;
    public boolean showSeparator;
    public boolean shadowEnable;
    public int shadowColor;
    public int shadowX;
    public int shadowY;
}
