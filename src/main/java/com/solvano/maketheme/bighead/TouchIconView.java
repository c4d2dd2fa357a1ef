/*
 * Draws a bitmap transformed by a Matrix, plus a handle image pinned at its transformed
 * bottom-right corner, and turns touches into a drag, a two-finger zoom and rotate, or a zoom and
 * rotate driven by the handle. onDraw recomputes the icon's corners from matrix and places the
 * handle next to them. onTouchEvent hit-tests those same corner fields, so the hit areas come from
 * the last draw. Each gesture copies matrix into savedMatrix when it starts; each move builds
 * matrix1 from savedMatrix, and matrixCheck decides whether matrix1 replaces matrix.
 */
package com.solvano.maketheme.bighead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.solvano.R;

@SuppressWarnings("deprecation")
public class TouchIconView extends ImageView {

	/**
	 * In DRAG these hold where the finger went down; in handle mode they hold the icon's top-left
	 * corner, which spacing and rotation measure against.
	 */
	float x_down = 0;
	float y_down = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	float oldRotation = 0;
	/**
	 * matrix is the accepted transform that is drawn; matrix1 is the candidate for each move, so a
	 * rejected move leaves the image at its last valid pose.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix(); // 点击下的矩阵值
	private static final int NONE = 0; // 初始化状态
	private static final int DRAG = 1; // 拖动
	private static final int ZOOM = 2; // 旋转或缩放
	int mode = NONE;

	/**
	 * True means matrixCheck rejected the last candidate.
	 */
	boolean matrixCheck = false;

	private Bitmap iconBmp;

	/**
	 * Defaults used until initScreenInfo is called.
	 */
	int widthScreen = 480;
	int heightScreen = 800;
	int densityDpi = 240;
	
	/**
	 * iconBmpDown lets a second finger start a zoom; it stays set after the finger lifts, until
	 * the next ACTION_DOWN.
	 */
	boolean iconBmpDown = false;
	boolean rotateBmpDown = false;

	PointF iBmpLeftTop = new PointF();
	PointF iBmpRightTop = new PointF();
	PointF iBmpRightBottom = new PointF();
	PointF iBmpLeftBottom = new PointF();
	PointF rBmpLeftTop = new PointF();
	PointF rBmpRightTop = new PointF();
	PointF rBmpRightBottom = new PointF();
	PointF rBmpLeftBottom = new PointF();

	/**
	 * Field initializers run after super(), so getResources() is available here.
	 */
	private Bitmap rotateBmp = BitmapFactory.decodeResource(getResources(),
			R.drawable.make_theme_rotate_bg);

	public TouchIconView(Context context) {
		super(context);

		matrix = new Matrix();

		matrix.postTranslate(100, 100);
	}

	public TouchIconView(Context context, AttributeSet attrs) {
		super(context, attrs);

		matrix = new Matrix();

		matrix.postTranslate(100, 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 更新iconBmp的四个顶点信息
		setIconPoints(iBmpLeftTop, iBmpRightTop, iBmpRightBottom,
				iBmpLeftBottom, matrix);
		
		// rotatePoints赋在iconBmp右下角四个点位置
		if (iBmpRightBottom.x > iBmpLeftTop.x) {
			// If the bottom-right corner lies left of the top-left one (image rotated or flipped),
			// the handle is shifted left by its width: corner x 50 and width 40 give a handle left
			// edge of 10.
			rBmpLeftTop.x = iBmpRightBottom.x;
		} else {
			rBmpLeftTop.x = iBmpRightBottom.x - rotateBmp.getWidth();
		}
		if (iBmpRightBottom.y > iBmpLeftTop.y) {
			rBmpLeftTop.y = iBmpRightBottom.y;
		} else {
			rBmpLeftTop.y = iBmpRightBottom.y - rotateBmp.getHeight();
		}
		// 更新rotateBmp的四个顶点信息
		setRotatePoints(rBmpLeftTop, rBmpRightTop, rBmpRightBottom,
				rBmpLeftBottom);

		canvas.save();

		canvas.drawBitmap(iconBmp, matrix, null);
		// 旋转只能在操作模式NONE下
		if (mode == NONE) {
			canvas.drawBitmap(rotateBmp, rBmpLeftTop.x, rBmpLeftTop.y, null);
		}

		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			PointF p = new PointF(event.getX(), event.getY());
			
			iconBmpDown = false;
			rotateBmpDown = false;
			
			// The icon is tested before the handle, so a touch where both overlap starts a drag.
			if (Quadrangle.pInQuadrangle(iBmpLeftTop, iBmpRightTop,
					iBmpRightBottom, iBmpLeftBottom, p)) {
				
				iconBmpDown = true;
				mode = DRAG;
				x_down = event.getX();
				y_down = event.getY();
				savedMatrix.set(matrix);
				return true;
			}
			if (Quadrangle.pInQuadrangle(rBmpLeftTop, rBmpRightTop,
					rBmpRightBottom, rBmpLeftBottom, p)) {
				
				rotateBmpDown = true;
				
				x_down = iBmpLeftTop.x;	// 起始点为图片的起始位置
				y_down = iBmpLeftTop.y;
				mode = ZOOM;
				oldDist = spacing(event);

				oldRotation = rotation(event);
				savedMatrix.set(matrix);
				// In handle mode mid is halfway between the finger and the icon's top-left corner,
				// and scaling and rotation pivot there.
				midPoint(mid, event);
				return true;
			}

			break;
		case MotionEvent.ACTION_MOVE:

			if (!iconBmpDown && !rotateBmpDown) {
				return false;
			}
			if (mode == ZOOM) {
			
				// Starting from savedMatrix on every move keeps scale and rotation relative to the
				// gesture's start instead of compounding.
				matrix1.set(savedMatrix);

				// 旋转
				float rotation = rotation(event) - oldRotation;

				// 缩放比例
				float newDist = spacing(event);
				// Example: a distance of 100 at the start and 200 now gives a scale of 2, applied
				// once to the saved pose.
				float scale = newDist / oldDist;

				matrix1.postScale(scale, scale, mid.x, mid.y);
				matrix1.postRotate(rotation, mid.x, mid.y);

				matrixCheck = matrixCheck();
				if (!matrixCheck) {
					matrix.set(matrix1);
					invalidate();
				}

				return true;
			} else if (mode == DRAG) {

				matrix1.set(savedMatrix);

				// 拖动
				matrix1.postTranslate(event.getX() - x_down, event.getY()
						- y_down);

				matrixCheck = matrixCheck();

				matrixCheck = matrixCheck();
				if (!matrixCheck) {
					matrix.set(matrix1);
					invalidate();
				}
				return true;
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			
			// A lifted second finger also ends the gesture; mode returns to NONE, so the handle is
			// drawn again.
			rotateBmpDown = false;
			
			if (mode != NONE) {
				mode = NONE;

				invalidate();
				return true;
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Because rotateBmpDown is false here, spacing, rotation and midPoint use pointers 0
			// and 1.
			if (iconBmpDown) {
				mode = ZOOM;
				oldDist = spacing(event);
				oldRotation = rotation(event);
				savedMatrix.set(matrix);
				midPoint(mid, event);
				return true;
			}

			break;
		default:
			break;
		}
		return false;

	}

	/**
	 * 矩阵检测边界
	 */
	private boolean matrixCheck() {

		// Maps the bitmap corners (0,0), (w,0), (0,h) and (w,h) through matrix1 with x' = f0*x +
		// f1*y + f2 and y' = f3*x + f4*y + f5; the perspective entries are not used.
		float[] f = new float[9];
		matrix1.getValues(f);
		// 图片四个顶点的坐标
		float x1 = f[0] * 0 + f[1] * 0 + f[2];
		float y1 = f[3] * 0 + f[4] * 0 + f[5];
		float x2 = f[0] * iconBmp.getWidth() + f[1] * 0 + f[2];
		float y2 = f[3] * iconBmp.getWidth() + f[4] * 0 + f[5];
		float x3 = f[0] * 0 + f[1] * iconBmp.getHeight() + f[2];
		float y3 = f[3] * 0 + f[4] * iconBmp.getHeight() + f[5];
		float x4 = f[0] * iconBmp.getWidth() + f[1] * iconBmp.getHeight() + f[2];
		float y4 = f[3] * iconBmp.getWidth() + f[4] * iconBmp.getHeight() + f[5];
		// 图片现宽度
		double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		// 缩放比率判断
		if (width < widthScreen/10 || width > widthScreen * 2) {
			return true;
		}
		// 出界判断
		int adNum = 50;
		// This is 100 at 240 dpi; at 160 dpi, 100*160/240.0 = 66.67 is cast to 66.
		int controlLayoutHeight = (int)(100 * densityDpi/240.0);
		// A move is rejected only when all four corners lie past the same margin, so an image that
		// is partly off screen is allowed. The bottom band is raised by controlLayoutHeight: 800 -
		// 50 - 100 = 650.
		if ((x1 < adNum && x2 < adNum && x3 < adNum && x4 < adNum)
				|| (x1 > widthScreen - adNum && x2 > widthScreen - adNum && x3 > widthScreen - adNum && x4 > widthScreen - adNum)
				|| (y1 < adNum && y2 < adNum && y3 < adNum && y4 < adNum)
				|| (y1 > heightScreen - adNum - controlLayoutHeight && y2 > heightScreen - adNum - controlLayoutHeight
						&& y3 > heightScreen - adNum - controlLayoutHeight && y4 > heightScreen - adNum - controlLayoutHeight)) {

			return true;
		}
		return false;

	}

	/**
	 * 计算两点间的距离
	 * 
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;
		// In handle mode this is the distance from the finger to the icon's top-left corner.
		if (rotateBmpDown) {
			// 获取触点与图片左上角间距离d
			x = event.getX(0) - x_down;
			y = event.getY(0) - y_down;
		} else {
			// 获取两点间距离d
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两点之间的中间点
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = 0;
		float y = 0;
		if (rotateBmpDown) {
			

			 x = event.getX(0) + iBmpLeftTop.x;
			 y = event.getY(0) + iBmpLeftTop.y;
			
			 point.set(x / 2, y / 2);
		} else {
			 x = event.getX(0) + event.getX(1);
			 y = event.getY(0) + event.getY(1);
			
			 point.set(x / 2, y / 2);
		}
	}

	/**
	 * 计算两点连线的旋转角度
	 * 
	 * @param event
	 * @return
	 */
	private float rotation(MotionEvent event) {
		float theta = 0;

		// atan2 returns -180 to 180 degrees; ACTION_MOVE subtracts oldRotation to get the rotation
		// to apply.
		if (rotateBmpDown) {
			// 触点相对图片左上角的角度
			 double x = event.getX(0) - x_down;
			 double y = event.getY(0) - y_down;
		
			 double radians = Math.atan2(y, x);
			
			 theta = (float) Math.toDegrees(radians);
		} else {

			// 两个触点连线的角度
			double delta_x = (event.getX(0) - event.getX(1));
			double delta_y = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(delta_y, delta_x);

			theta = (float) Math.toDegrees(radians);
		}
		return theta;
	}

	/**
	 * 更新image四个顶点坐标
	 * 
	 * @param left_top
	 *            左上
	 * @param right_top
	 *            右上
	 * @param right_bottom
	 *            右下
	 * @param left_bottom
	 *            左下
	 * @param tmpMatrix
	 *            未使用，坐标始终按matrix计算
	 */
	private void setIconPoints(PointF left_top, PointF right_top,
			PointF right_bottom, PointF left_bottom, Matrix tmpMatrix) {
		// Uses the same corner mapping as matrixCheck, but on the accepted matrix.
		float[] f = new float[9];
		matrix.getValues(f);
		// 图片四个顶点的坐标
		left_top.set(f[0] * 0 + f[1] * 0 + f[2], f[3] * 0 + f[4] * 0 + f[5]);
		right_top.set(f[0] * iconBmp.getWidth() + f[1] * 0 + f[2], f[3]
				* iconBmp.getWidth() + f[4] * 0 + f[5]);
		right_bottom.set(f[0] * iconBmp.getWidth() + f[1] * iconBmp.getHeight()
				+ f[2],
				f[3] * iconBmp.getWidth() + f[4] * iconBmp.getHeight() + f[5]);
		left_bottom.set(f[0] * 0 + f[1] * iconBmp.getHeight() + f[2], f[3] * 0
				+ f[4] * iconBmp.getHeight() + f[5]);

	}

	/**
	 * The handle is an axis-aligned rectangle the size of rotateBmp; it never rotates with the
	 * icon.
	 */
	private void setRotatePoints(PointF left_top, PointF right_top,
			PointF right_bottom, PointF left_bottom) {
		right_top.set(left_top.x + rotateBmp.getWidth(), left_top.y);
		right_bottom.set(left_top.x + rotateBmp.getWidth(), left_top.y
				+ rotateBmp.getHeight());
		left_bottom.set(left_top.x, left_top.y + rotateBmp.getHeight());

	}

	public void initScreenInfo(int width, int height, int dpi) {
		this.widthScreen = width;
		this.heightScreen = height;
		this.densityDpi = dpi;
	}

	
	/**
	 * Resets the pose to the 100,100 offset and drops any earlier transform.
	 */
	public void setBitmap(Bitmap bitmap) {
		iconBmp = bitmap;
		matrix = new Matrix();
		matrix.postTranslate(100, 100);
		invalidate();
	}

	/**
	 * Returns the live field rather than a copy, so the caller's changes affect drawing.
	 */
	public Matrix getBitmapMatrix() {
		return matrix;
	}
	
	
}
