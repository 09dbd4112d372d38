/*
 * Draws a 270-degree arc inside its padding. While visible, each draw advances the start angle and
 * requests another frame, which makes the arc spin. Once hidden, drawing stops asking for frames.
 */
package com.ralravo.android.application.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ralravo.android.application.R;

/** An indeterminate spinning ring, drawn while visible. */
public class CircularProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float startAngle;

	public CircularProgressWheel(Context context) {
		this(context, null);
	}

	public CircularProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// A 4 dp stroke converted to pixels: at density 2 it is 8 px.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setColor(ContextCompat.getColor(context, R.color.widget_progress));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by the stroke width keeps the thick line inside the padded area.
		float inset = paint.getStrokeWidth();
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, startAngle, 270, false, paint);
		if (getVisibility() == VISIBLE) {
			// Advances 8 degrees per frame and stays below 360: 356 plus 8 wraps to 4.
			startAngle = (startAngle + 8) % 360;
			postInvalidateOnAnimation();
		}
	}
}
