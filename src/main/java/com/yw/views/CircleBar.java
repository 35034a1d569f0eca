/*
 * Draws a grey full ring, a blue progress arc over it and the progress number, recomputing the
 * geometry from the view size on each draw. setMaxstepnumber and the animator's updates only
 * change fields and invalidate.
 */
package com.yw.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with progress / max and shows the progress value in its centre. */
public class CircleBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF ring = new RectF();

	private int max = 100;

	private int progress;

	public CircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxstepnumber(int max) {
		this.max = max;
		invalidate();
	}

	/** Runs the ring from 0 up to value in durationMs milliseconds. */
	public void setProgressAnimated(int value, int durationMs) {
		ValueAnimator animator = ValueAnimator.ofInt(0, value);
		animator.setDuration(durationMs);
		animator.addUpdateListener(animation -> {
			progress = (Integer) animation.getAnimatedValue();
			invalidate();
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// The ring is inset by half the stroke so the stroke stays inside the view. In a 240x200
		// view the size is 200 and the oval spans 200 minus one stroke across.
		float stroke = size / 12;
		ring.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
				(getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x2a, 0x9d, 0xe0));
		// The arc starts at the top (-90 degrees), with progress clamped to 0..max. Progress 30 of
		// max 120 sweeps 90 degrees, and a max of 0 or less draws no arc.
		canvas.drawArc(ring, -90, max > 0 ? 360f * Math.max(0, Math.min(progress, max)) / max : 0, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		// Subtracting ascent and descent centres the text vertically. The text shows the raw
		// progress, even when it is above max.
		canvas.drawText(String.valueOf(progress), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
