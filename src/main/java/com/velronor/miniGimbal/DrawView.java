/*
 * Draws one anti-aliased blue circle centred at currentX, currentY with radius currentL. The
 * public fields are read on each onDraw, so a caller changes them and then calls invalidate() to
 * see the new position.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The joystick knob. ControlActivity sets the centre and radius and calls invalidate() to move
 * it.
 */
public class DrawView extends View {
	public float currentX = 40;
	public float currentY = 50;
	public float currentL = 20;
	public Paint.Style paintStyle = Paint.Style.FILL;
	public int strokeWidth = 3;
	private Paint paint = new Paint();

	public DrawView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Style and width are applied on every draw rather than in the constructor, so changes to
		// paintStyle or strokeWidth take effect on the next draw.
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(currentX, currentY, currentL, paint);
	}
}
