/*
 * Shows an image whose right-hand part is drawn in greyscale to mark unfinished progress.
 * setProgress stores a value read as a percentage. draw renders the normal image into an offscreen
 * bitmap and paints it in colour, then repaints the part from the progress point to the right edge
 * through a zero-saturation filter. At 100 or more the ordinary drawing path is used.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ProgressImageView extends AppCompatImageView {

	private Paint paint;
	private Paint grayPaint;
	private Canvas bitmapCanvas;
	private Bitmap bitmap;
	private int progressPosition;
	private Rect rectGray;

	public ProgressImageView(Context context) {
		super(context);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setProgress(int progress) {
		// Only stored here; the new value shows on the next draw pass.
		progressPosition = progress;
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		rectGray = new Rect();
		rectGray.top = 0;
		rectGray.bottom = getHeight();
		rectGray.left = 0;
		rectGray.right = getWidth();
	}

	@Override
	public void draw(Canvas canvas) {
		if (progressPosition < 100) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas();
			bitmapCanvas.setBitmap(bitmap);
			super.draw(bitmapCanvas);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			rectGray.bottom = getHeight();
			// For example, width 200 and progress 30 give left = 60, so columns 60 to 200 are
			// grey.
			rectGray.left = (int) (getWidth() / 100f * progressPosition);
			rectGray.right = getWidth();
			canvas.drawBitmap(bitmap, rectGray, rectGray, grayPaint);
		} else {
			super.draw(canvas);
		}
	}
}
