package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.widget.TextView;

import com.lorvivel.android.utils.FontManager;

/**
 * A text view in the SDK's Roboto light font. The font loads in the background, so views made
 * before it is ready keep the default typeface.
 */
public class RobotoLightTextView extends TextView {

    public RobotoLightTextView(Context context) {
        super(context);
        setTypeface(FontManager.getInstance(context.getApplicationContext()).getRobotoLight());
    }
}
