/*
 * Paints a filled shape behind the text: a box from arrowHeight down to the bottom edge, with an
 * upward triangle whose tip sits at arrowX on the top edge. setArrowX moves the tip and redraws;
 * while arrowX is 0 no shape is drawn.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sytalor.im.R;

public class ClassStateAtDetailTextView extends TextView {

    int arrowX = 0;
    int arrowWidth;
    int arrowHeight;
    Paint paint;
    Path path;
    int arrowColor;

    public ClassStateAtDetailTextView(Context context) {
        this(context, null);
    }

    public ClassStateAtDetailTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassStateAtDetailTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.size_10dp);
        arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.size_5dp);
        arrowColor = context.getResources().getColor(R.color.alpha_color_666666);
        paint = new Paint();
        path = new Path();
        paint.setColor(arrowColor);
    }

    public void setArrowX(int x) {
        arrowX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(arrowX != 0) {
            path.reset();
            // With arrowX 100, arrowWidth 20 and arrowHeight 10, the triangle's base runs from x
            // 90 to 110 at y 10 and its tip is at (100, 0).
            path.moveTo(0, arrowHeight);
            path.lineTo(arrowX - arrowWidth / 2, arrowHeight);
            path.lineTo(arrowX, 0);
            path.lineTo(arrowX + arrowWidth / 2, arrowHeight);
            path.lineTo(getWidth(), arrowHeight);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();

            canvas.drawPath(path,paint);
        }
        // Drawn before super.onDraw so the text lands on top of the shape.
        super.onDraw(canvas);
    }
}
