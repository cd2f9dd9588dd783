/*
 * Adds no behaviour to TextView: icon text is inflated from the layout attributes and drawn as
 * ordinary text.
 */
package com.telsalia.fish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标文字（返回等按钮），按普通文字显示
 */
public class IconFontView extends TextView {

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
