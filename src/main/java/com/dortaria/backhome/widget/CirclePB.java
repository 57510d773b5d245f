/*
 * Draws every frame in onDraw: a grey full ring first, then a red arc over it, then the text
 * centred in the ring. While rotating, each frame draws a quarter arc, moves its start by 8
 * degrees and asks for the next frame. Otherwise the arc sweeps clockwise from the top by 360 ×
 * current / max. The setters only store a value and invalidate.
 */
package com.dortaria.backhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dpower.st.owner.R;

/**
 * A round progress view with two modes: a spinning arc while the length of the work is unknown,
 * and a ring filled to current / max with the percentage in its middle. A text set with
 * {@link #setTextString} shows in the middle instead of the percentage.
 */
public class CirclePB extends View {
    /**
     * At 60 frames a second this turns the arc once about every 0.75 s, since 360 / 8 = 45 frames.
     */
    private static final int SPIN_DEGREES_PER_FRAME = 8;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Chooses the mode onDraw paints; it starts false, so the view shows the percentage until
     * changeToRotateProgressAndStart is called.
     */
    private boolean rotating;
    private int startAngle;
    private int progressMaxValue = 100;
    private float currentProgress;
    private String textString;

    public CirclePB(Context context) {
        this(context, null);
    }

    public CirclePB(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.c_DDDDDD));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.c_FF0628));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setColor(ContextCompat.getColor(context, R.color.c_666666));
    }

    public void changeToRotateProgressAndStart() {
        rotating = true;
        invalidate();
    }

    public void changeToPercentProgress() {
        rotating = false;
        invalidate();
    }

    public void setProgressMaxValue(int progressMaxValue) {
        this.progressMaxValue = progressMaxValue;
        invalidate();
    }

    public int getProgressMaxValue() {
        return progressMaxValue;
    }

    /**
     * Stored as a float, so the ratio in onDraw divides as floats: 30 of 120 gives 0.25.
     */
    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        invalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public void setTextString(String textString) {
        this.textString = textString;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by a full stroke width keeps the stroke, which straddles the oval's outline,
        // inside the padded area.
        float inset = arcPaint.getStrokeWidth();
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(arcBounds, ringPaint);

        String text = textString;
        if (rotating) {
            canvas.drawArc(arcBounds, startAngle, 90, false, arcPaint);
            // Modulo keeps the angle within 0 to 359; drawArc angles run clockwise from 3 o'clock.
            startAngle = (startAngle + SPIN_DEGREES_PER_FRAME) % 360;
            // Keeps spinning while it is on screen.
            postInvalidateOnAnimation();
        } else {
            // A max of 0 or less gives an empty ring instead of a division by zero, and progress
            // over max is capped at a full ring. E.g. 30 of 120 gives a ratio of 0.25, a 90-degree
            // sweep from -90 (12 o'clock) and the text "25%".
            float ratio = progressMaxValue > 0 ? Math.min(1F, currentProgress / progressMaxValue) : 0F;
            canvas.drawArc(arcBounds, -90, 360 * ratio, false, arcPaint);
            if (text == null) {
                text = Math.round(ratio * 100) + "%";
            }
        }
        if (text != null) {
            // ascent is negative and descent positive, so subtracting half their sum from the
            // centre puts the glyphs' vertical middle on it.
            float y = arcBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, arcBounds.centerX(), y, textPaint);
        }
    }
}
