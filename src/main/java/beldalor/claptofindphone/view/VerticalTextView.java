/*
 * Draws a TextView's text turned a quarter turn. It reads downward by default, or upward when the
 * gravity asks for bottom, and it measures with width and height swapped to fit.
 */
package beldalor.claptofindphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
    boolean topToBottom;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int gravity = getGravity();
        // Example: BOTTOM|CENTER_HORIZONTAL becomes TOP|CENTER_HORIZONTAL with topToBottom false.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topToBottom = false;
        } else {
            topToBottom = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // super.onDraw is not called, so the paint colour and drawable state are set by hand
        // before the layout draws with that paint.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        float degree;
        if (topToBottom) {
            // Moving to the top-right corner and turning 90 degrees clockwise makes the text run
            // downward. The other branch starts at the bottom-left and turns back 90 degrees, so
            // the text runs upward.
            canvas.translate(getWidth(), 0);
            degree = 90;
        } else {
            canvas.translate(0, getHeight());
            degree = -90;
        }

        canvas.rotate(degree);
        // The layout starts inside the padding, as TextView draws it.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        if (getLayout() != null)
            getLayout().draw(canvas);

        // Restores the canvas so the rotation does not leak into later drawing.
        canvas.restore();
    }

    // Text is drawn rotated, so width and height are swapped
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
