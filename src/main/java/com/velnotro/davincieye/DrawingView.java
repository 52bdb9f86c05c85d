package com.velnotro.davincieye;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that outlines a touch rectangle in red.
 */
public class DrawingView extends View {

    private Paint paint;
    private boolean haveTouch = false;
    private Rect touchArea;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        haveTouch = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (haveTouch) canvas.drawRect(touchArea, paint);
    }

    /**
     * Stores whether there is a touch and its rectangle; onDraw outlines it while there is one.
     */
    public void setHaveTouch(boolean ht, Rect rect) {
       haveTouch = ht;
       touchArea = rect;
    }


}
