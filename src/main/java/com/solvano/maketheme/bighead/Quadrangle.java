package com.solvano.maketheme.bighead;

import android.graphics.PointF;

public class Quadrangle {

	/**
	 * True when p lies inside or on the convex quadrangle a-b-c-d (corners in order, either
	 * winding, so rotated or mirrored corners work). A quadrangle with no area holds no point.
	 */
	public static boolean pInQuadrangle(PointF a, PointF b, PointF c, PointF d, PointF p) {
		if (cross(a, b, c) == 0 && cross(a, c, d) == 0) {
			return false;
		}
		float s1 = cross(a, b, p), s2 = cross(b, c, p), s3 = cross(c, d, p), s4 = cross(d, a, p);
		return (s1 >= 0 && s2 >= 0 && s3 >= 0 && s4 >= 0) || (s1 <= 0 && s2 <= 0 && s3 <= 0 && s4 <= 0);
	}

	private static float cross(PointF a, PointF b, PointF p) {
		return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
	}
}
