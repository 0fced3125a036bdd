/*
 * A text view that sets a bold font loaded from the app's assets in each of its three
 * constructors, so it looks the same whether built from a layout or from code.
 */
package com.alravan.riddles;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class fontText extends AppCompatTextView {
    public fontText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setType(context);
    }

    public fontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public fontText(Context context) {
        super(context);
        setType(context);
    }

    private void setType(Context context) {
        // A new Typeface is created from the asset file for each view instance, and the BOLD style
        // is applied on top of it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YesevaOne-Regular.ttf");
        setTypeface(typeface, Typeface.BOLD);
    }
}
