/*
 * Maps a ratio from 0 to 1 onto a smooth S-shaped curve from 0 to 1, using a polynomial
 * approximation of the error function.
 */
package com.oblafen.alevelphysics.interpolators;

public class ErrorFunction{

    private static double erf(double x) {
        int sign;
        double t, y;

        if (x >= 0)
            sign = 1;
        else
            sign = -1;

        x = Math.abs(x);

        // Chebyshev-fitted approximation of the complementary error function
        t = 1.0/(1.0 + 0.5*x);
        y = 1.0 - t*Math.exp(-x*x - 1.26551223 + t*(1.00002368 + t*(0.37409196 + t*(0.09678418
                + t*(-0.18628806 + t*(0.27886807 + t*(-1.13520398 + t*(1.48851587
                + t*(-0.82215223 + t*0.17087277)))))))));

        // Results within about 0.00234 of 0 or 1 snap to exactly 0 or 1, so the curve ends flat.
        if(y < 0.00234)
            y = 0;
        else if(y > 0.99766)
            y = 1;

        return sign*y;
    }

    public static double ratioToSmoothTransition(double x){
        // For example, x = 0.5 gives erf(0)/2 + 0.5 = 0.5, and x = 0 gives erf(-2.5), clamped to
        // -1, so 0.
        return erf((x - 0.5)*5)/2 + 0.5;
    }
}
