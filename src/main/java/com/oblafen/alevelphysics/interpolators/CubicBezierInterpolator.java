package com.oblafen.alevelphysics.interpolators;

import android.view.animation.Interpolator;

/**
 * The cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2), as CSS's
 * cubic-bezier(). The curve's parameter is found for x = input, and its y is returned.
 */
public class CubicBezierInterpolator implements Interpolator {

    private final float x1, y1, x2, y2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        // x(t) rises from 0 to 1 while both x control points lie in [0, 1], so halving finds t.
        double low = 0, high = 1, t = input;
        for (int i = 0; i < 30; i++) {
            t = (low + high) / 2;
            if (bezier(t, x1, x2) < input)
                low = t;
            else
                high = t;
        }
        return (float) bezier(t, y1, y2);
    }

    private static double bezier(double t, double p1, double p2) {
        double u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
