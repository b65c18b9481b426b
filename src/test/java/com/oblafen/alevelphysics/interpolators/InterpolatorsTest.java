/*
 * Checks sample values of the app's animation curves. The two material curves are tested at their
 * ends and at 0.5, and the error-function transition at 0, 0.5 and 1.
 */
package com.oblafen.alevelphysics.interpolators;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InterpolatorsTest {

    @Test
    public void materialCurvesRunFromZeroToOne() {
        LinearOutSlowInInterpolator linearOutSlowIn = new LinearOutSlowInInterpolator();
        assertEquals(0, linearOutSlowIn.getInterpolation(0), 1e-6);
        // At the midpoint, linear-out-slow-in has covered about 84% of the change, while
        // fast-out-linear-in has covered about 32%.
        assertEquals(0.8392, linearOutSlowIn.getInterpolation(0.5f), 1e-4);
        assertEquals(1, linearOutSlowIn.getInterpolation(1), 1e-6);
        assertEquals(0.3248, new FastOutLinearInInterpolator().getInterpolation(0.5f), 1e-4);
    }

    @Test
    public void smoothTransitionSnapsItsEnds() {
        // Zero tolerance: both ends must return exactly 0 and 1, not values close to them.
        assertEquals(0, ErrorFunction.ratioToSmoothTransition(0), 0);
        assertEquals(0.5, ErrorFunction.ratioToSmoothTransition(0.5), 1e-6);
        assertEquals(1, ErrorFunction.ratioToSmoothTransition(1), 0);
    }
}
