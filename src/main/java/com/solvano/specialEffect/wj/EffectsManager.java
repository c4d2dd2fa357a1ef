package com.solvano.specialEffect.wj;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;

import java.util.Random;

/**
 * this is a lib of some effects include: <br>
 * Raining<br>
 * Star<br>
 * LightShade--spotlight effect <br>
 * Light <br>
 * 
 */
public class EffectsManager {
	private static final Random RNG = new Random();

	/**
	 * SetShadePen
	 * 
	 * @param x
	 *            central point
	 * @param y
	 *            central point
	 * @param radius
	 *            light source fringe radius
	 * @param startColor
	 * @param endColor
	 * @param canvas
	 * @param myPen
	 */
	public static void SetShadePen(int x, int y, int radius, int startColor,
			int endColor, Canvas canvas, Paint myPen) {
		// Filled circle shaded from startColor at the centre to endColor at the radius.
		RadialGradient radialGradientShader = new RadialGradient(x, y, radius,
				startColor, endColor, TileMode.CLAMP);
		myPen.setShader(radialGradientShader);
		canvas.drawCircle(x, y, radius, myPen);
		// Clearing the shader keeps the shared Paint from carrying it into later draws.
		myPen.setShader(null);
	}

	/**
	 * SetShadePen
	 * 
	 * @param x
	 *            central point
	 * @param y
	 *            central point
	 * @param radius
	 *            light source fringe radius
	 * @param startColor
	 * @param endColor
	 * @param canvas
	 * @param myPen
	 */
	public static void SetShadePen(int x, int y, int startColor, int endColor,
			int radius, Canvas canvas, Paint myPen, Rect showRect) {
		// Same gradient, but it fills showRect. Beyond the radius, CLAMP keeps endColor.
		RadialGradient radialGradientShader = new RadialGradient(x, y, radius,
				startColor, endColor, TileMode.CLAMP);
		myPen.setShader(radialGradientShader);
		canvas.drawRect(showRect, myPen);
		myPen.setShader(null);
	}

	/**
	 * SetShadePen
	 * 
	 * @param startx
	 *            start point
	 * @param starty
	 *            start point
	 * @param endx
	 *            end point
	 * @param endy
	 *            end point
	 * @param startColor
	 * @param endColor
	 * @param canvas
	 * @param myPen
	 */
	public static void SetShadePen(int startx, int starty, int endx, int endy,
			int startColor, int endColor, Canvas canvas, Paint myPen) {
		// Gradient is centred on the segment's midpoint with half its length as radius, e.g.
		// (0,0)-(30,40) gives length 50, centre (15,20), radius 25.
		int radius = (int) Math.sqrt((endy - starty) * (endy - starty)
				+ (endx - startx) * (endx - startx));
		RadialGradient radialGradientShader = new RadialGradient(
				(startx + endx) / 2, (starty + endy) / 2, radius / 2,
				startColor, endColor, TileMode.CLAMP);
		myPen.setShader(radialGradientShader);
		myPen.setStrokeWidth(2);
		canvas.drawLine(startx, starty, endx, endy, myPen);
		myPen.setShader(null);
	}

	/**
	 * Raining effect
	 * 
	 * @param rainRect
	 *            where area
	 * @param canvas
	 * @param myPen
	 */
	public static void Raining(Rect rainRect, Canvas canvas, Paint myPen) {
		// Vertical fade along the rect's centre line, from alpha 200 at the top to 100 at the
		// bottom.
		LinearGradient shader = new LinearGradient(
				(rainRect.left + rainRect.right) / 2, rainRect.top,
				(rainRect.left + rainRect.right) / 2, rainRect.bottom,
				Color.argb(200, 255, 255, 255), Color.argb(100, 255, 255, 255),
				TileMode.CLAMP);
		myPen.setShader(shader);
		myPen.setStrokeWidth(1);
		int offH = 90;
		// One streak per 5 px column, each 90 px long at a random height.
		for (int i = rainRect.left; i < rainRect.right; i += 5) {
			// Start offset lies in [0, height-90). For rects shorter than 90 px it is clamped to
			// 0, and the streak runs past the bottom edge.
			int radom = (int) (Math.random() * (rainRect.height() - offH));
			if (radom < 0) {
				radom = 0;
			}
			canvas.drawLine(i, rainRect.top + radom, i, rainRect.top + radom
					+ offH, myPen);
		}
	}

	/**
	 * Star effect
	 * 
	 * @param size
	 * @param degrees
	 * @param bright
	 * @param canvas
	 * @param myPen
	 */
	public static void Star(int decivewidth, int deciveHeight, int size,
			int degrees, double bright, Canvas canvas, Paint myPen) {
		// bright is the alpha fraction. Values above 1 are capped at full opacity.
		int startColor = Color.argb((int) (255 * bright), 255, 255, 255);
		int endColor = Color.argb(0, 255, 255, 255);
		if (bright > 1)
			startColor = Color.argb(255, 255, 255, 255);
		for (int i = 0; i < 10; i++) {
			// Centres stay at least 50 px from the right and bottom. A width or height of 50 or
			// less makes nextInt throw IllegalArgumentException.
			int x = RNG.nextInt(decivewidth - 50);
			int y = RNG.nextInt(deciveHeight - 50);
			RadialGradient radialGradientShader = new RadialGradient(x, y,
					size, startColor, endColor, TileMode.CLAMP);
			myPen.setShader(radialGradientShader);
			canvas.save();
			// Rotation is about each star's own centre. save/restore keep it from affecting later
			// stars.
			canvas.rotate(degrees, x, y);
			canvas.drawLine(x - size, y, x + size, y, myPen);
			canvas.drawLine(x, y - size, x, y + size, myPen);
			canvas.restore();
			RadialGradient radialGradientShader2 = new RadialGradient(x, y,
					size / 4, startColor, endColor, TileMode.CLAMP);
			myPen.setShader(radialGradientShader2);
			// Core glow radius is a quarter of the ray length.
			canvas.drawCircle(x, y, size / 4, myPen);
		}
		myPen.setShader(null);
	}

	/**
	 * Light effect
	 * 
	 * @param startx
	 * @param starty
	 * @param size
	 * @param startColor
	 * @param endColor
	 * @param canvas
	 * @param myPen
	 */
	public static void Light(int startx, int starty, int size, int startColor,
			int endColor, Canvas canvas, Paint myPen) {
		RadialGradient radialGradientShader = new RadialGradient(startx,
				starty, size, startColor, endColor, TileMode.CLAMP);
		myPen.setShader(radialGradientShader);
		// Only a quarter sector is drawn, 0 to 90 degrees clockwise from the x axis, i.e. below
		// and right of the point.
		canvas.drawArc(new RectF(startx - size, starty - size, startx + size,
				starty + size), 0, 90, true, myPen);
		myPen.setShader(null);
		// The paint is left white for the caller.
		myPen.setColor(Color.WHITE);
	}

	/**
	 * LightShade effect
	 * 
	 * @param startx
	 *            start point
	 * @param starty
	 *            start point
	 * @param endx
	 *            end point
	 * @param endy
	 *            end point
	 * @param size
	 * @param startcolor
	 * @param endcolor
	 * @param canvas
	 * @param myPen
	 */
	public static void LightShade(int startx, int starty, int endx, int endy,
			int size, int startcolor, int endcolor, Canvas canvas, Paint myPen) {
		int startColor = startcolor;
		int endColor = endcolor;
		size = size << 1;
		// Slope of the line perpendicular to the start-end segment. With intercept below, that
		// line passes through the start point.
		double slope = -1.0 * ((double) (endx - startx) / (endy - starty));
		double intercept = starty - startx * slope;
		int x = startx;
		int y = (int) (x * slope + intercept);
		x = startx;
		// Steps x rightward along the perpendicular until the point is farther than the doubled
		// size from the start. The gradient then spans about that distance across the beam.
		while ((x - startx) * (x - startx) + (y - starty) * (y - starty) <= size
				* size) {
			y = (int) (x * slope + intercept);
			x++;
		}
		if (endy == starty) {
			// A horizontal beam has a vertical perpendicular through the start point.
			x = startx;
			y = starty + size;
		}
		// Across the beam, endColor sits at both edges and startColor at the middle.
		LinearGradient shader = new LinearGradient(startx, starty, x, y,
				new int[] { endColor, startColor, endColor }, new float[] {
						0.0f, 0.5f, 1.0f }, TileMode.CLAMP);
		myPen.setShader(shader);
		// Stroke is three times the doubled size, e.g. size 10 gives 20, then width 60.
		myPen.setStrokeWidth(size * 3);
		canvas.drawLine(startx, starty, endx, endy, myPen);
		myPen.setShader(null);
	}
}
