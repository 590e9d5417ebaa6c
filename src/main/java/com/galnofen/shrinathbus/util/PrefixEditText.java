/*
 * Draws the view's tag as a fixed prefix before the typed text and shifts the text right by the
 * prefix width. The tag must be a non-null String before the first measure.
 */
package com.galnofen.shrinathbus.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PrefixEditText extends AppCompatEditText {

    /**
     * -1 means not yet measured; afterwards it holds the original left padding, which is where the
     * prefix is drawn.
     */
    float prefixWidth = -1;

    private void measurePrefix() {
        if (prefixWidth == -1) {
            String prefix = (String)getTag();
            int prefixLength = prefix.length();
            float[] widths = new float[prefixLength];
            getPaint().getTextWidths(prefix, widths);
            float textWidth = 0;
            for (float w : widths) {
                textWidth += w;
            }
            // With 16 px of padding and a 30 px prefix, the text starts at 46 and the prefix at
            // 16.
            prefixWidth = getCompoundPaddingLeft();
            setPadding((int)(prefixWidth + textWidth), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText((String)getTag(), prefixWidth, getLineBounds(0, null), getPaint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measurePrefix();
    }
}
