/*
 * Draws its drawable as a circle that fills the view center-crop style, with an optional ring
 * border from the border_width and border_color attributes. onDraw gets a bitmap from getBitmap,
 * which caches it until the drawable changes, then scales and centers it through a shader matrix
 * and paints a circle with that shader. super.onDraw is not called, so the ImageView's own
 * scaleType drawing never runs.
 */
package com.brinovio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinovio.apps.R;

/**
 * 圆形头像: 图片裁成圆形(居中铺满), 可带边框 (border_width, border_color)
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;
	private Drawable lastDrawable;
	private Bitmap bitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		// The border defaults to a width of 0 and to white.
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = getBitmap();
		// Nothing is drawn before layout or without an image.
		if (bmp == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		// A 100x60 view and a 200x200 bitmap give scale max(0.5, 0.3) = 0.5, so the bitmap becomes
		// 100x100 and is shifted by (0, -20) to center it; r is 30.
		float scale = Math.max(getWidth() / (float) bmp.getWidth(), getHeight() / (float) bmp.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate((getWidth() - bmp.getWidth() * scale) / 2f, (getHeight() - bmp.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		bitmapPaint.setShader(shader);
		// The image circle shrinks by the border width, and the stroke is centered on its path at
		// r - borderWidth/2, so with a width of 4 and r of 30 the image fills to 26 and the ring
		// covers 26 to 30.
		canvas.drawCircle(cx, cy, r - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, borderPaint);
		}
	}

	/** 当前图片转为 Bitmap (换图时才重新生成) */
	private Bitmap getBitmap() {
		Drawable d = getDrawable();
		if (d != lastDrawable || bitmap == null) {
			lastDrawable = d;
			bitmap = null;
			if (d instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) d).getBitmap();
			} else if (d != null) {
				// Drawables without an intrinsic size are rendered at the view's size; if that
				// size is 0, no bitmap is made and the lookup is retried on the next draw.
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
				int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
				if (w > 0 && h > 0) {
					bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(bitmap);
					d.setBounds(0, 0, w, h);
					d.draw(c);
				}
			}
		}
		return bitmap;
	}
}
