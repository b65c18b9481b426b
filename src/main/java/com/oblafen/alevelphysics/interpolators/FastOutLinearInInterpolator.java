/*
 * Passes the fixed control values 0.4, 0, 1, 1 to the cubic Bézier base interpolator.
 */
package com.oblafen.alevelphysics.interpolators;

public class FastOutLinearInInterpolator extends CubicBezierInterpolator{
    public FastOutLinearInInterpolator() {
        super(0.4f, 0f, 1f, 1f);
    }
}
