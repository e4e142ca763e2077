package com.dordabex.seriesmate.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view for spoilers. While concealed, each line of text is covered by a solid bar in the
 * text colour, so the text cannot be read until it is revealed.
 */
public class CustomTextView extends AppCompatTextView {

    private final Paint coverPaint = new Paint();
    private boolean concealed = false;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void conceal() {
        concealed = true;
        invalidate();
    }

    public void reveal() {
        concealed = false;
        invalidate();
    }

    public boolean isConcealed() {
        return concealed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!concealed) {
            super.onDraw(canvas);
            return;
        }
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        // The text itself is not drawn; only a bar over the extent of every line.
        coverPaint.setColor(getCurrentTextColor());
        int left = getCompoundPaddingLeft();
        int top = getExtendedPaddingTop();
        for (int line = 0; line < layout.getLineCount(); line++) {
            canvas.drawRect(left + layout.getLineLeft(line), top + layout.getLineTop(line),
                    left + layout.getLineRight(line), top + layout.getLineBottom(line), coverPaint);
        }
    }
}
