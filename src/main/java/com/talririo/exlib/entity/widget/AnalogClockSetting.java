package com.talririo.exlib.entity.widget;

/**
 * The analog clock widget's settings, stored as JSON in WidgetData.setting.
 */
public class AnalogClockSetting {
    public int color = 0xffffff;
    public float alpha = 1.0f;
    public boolean shadowEnable;
    public int shadowColor;
    public int shadowX;
    public int shadowY;
}
