/*
 * Draws a thin gray rectangle just inside the edges of an EditText, on top of its normal drawing.
 */
package com.veldelin.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class BorderEditText extends EditText{
    /**
     * Uses the default stroke width of 0, so each border line is a one-pixel hairline whatever the
     * screen density.
     */
    private Paint mPaint = new Paint();
    
    public BorderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The border is drawn after super.onDraw so it lies over the text and background.
        // Coordinates end at width-1 and height-1 because the last pixel column and row sit there,
        // e.g. x 0 to 99 for a view 100 pixels wide.
        super.onDraw(canvas);
        // draw上下左右四边
        canvas.drawLine(0, 0, this.getWidth() - 1, 0, mPaint);
        canvas.drawLine(0, 0, 0, this.getHeight() - 1, mPaint);
        canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1,
                this.getHeight() - 1, mPaint);
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
                this.getHeight() - 1, mPaint);
    }
}
