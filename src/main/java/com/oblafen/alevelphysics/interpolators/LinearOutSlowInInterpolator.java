/*
 * Passes the fixed control values 0, 0, 0.2, 1 to the cubic Bézier base interpolator.
 */
package com.oblafen.alevelphysics.interpolators;

public class LinearOutSlowInInterpolator extends CubicBezierInterpolator{
    public LinearOutSlowInInterpolator() {
        super(0f, 0f, 0.2f, 1f);
    }
}
