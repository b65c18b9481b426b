/*
 * Checks MathHandler's equation solver and its number formatter. solveForX takes a single equation
 * string containing x on either side and returns x as a double. The tests cover operator
 * precedence, brackets, left-to-right chains and the letter n as a minus sign.
 * formatScientificNotation is pinned to exact strings for several magnitudes, including HTML
 * output for powers of ten.
 */
package com.oblafen.alevelphysics.handlers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MathHandlerTest {

    @Test
    public void solveForXOnEitherSide() {
        assertEquals(14, MathHandler.solveForX("x=2+3*4"), 1e-9);
        // Worked example: 4 + x*3 = 10 gives x*3 = 6, so x = 2.
        assertEquals(2, MathHandler.solveForX("10=4+x*3"), 1e-9);
        assertEquals(6, MathHandler.solveForX("x-3+2=5"), 1e-9);
        assertEquals(8, MathHandler.solveForX("3*x/2=12"), 1e-9);
        // 0.5/x*100 = 5 means 50/x = 5, so x = 10, which checks that x can be solved as a divisor.
        assertEquals(10, MathHandler.solveForX("5=0.5/x*100"), 1e-9);
        assertEquals(3, MathHandler.solveForX("x^2=9"), 1e-9);
        // x is subtracted here, so the solver must reverse the sign: 10 - 6 = 4.
        assertEquals(6, MathHandler.solveForX("10-x=4"), 1e-9);
    }

    @Test
    public void evaluatesOperatorsInOrderWithBrackets() {
        assertEquals(14, MathHandler.solveForX("x=2*(3+4)"), 1e-9);
        assertEquals(7, MathHandler.solveForX("x=((1+2)*(3-1))+1"), 1e-9);
        // Division is left-associative: (10/2)/2 = 2.5, not 10/(2/2) = 10.
        assertEquals(2.5, MathHandler.solveForX("x=10/2/2"), 1e-9);
        assertEquals(1, MathHandler.solveForX("x=8-4-3"), 1e-9);
        assertEquals(4, MathHandler.solveForX("x+1=(2+3)"), 1e-9);
        // '^' runs left to right
        assertEquals(64, MathHandler.solveForX("x=2^3^2"), 1e-9);
    }

    @Test
    public void nMarksANegativeNumber() {
        assertEquals(-6, MathHandler.solveForX("x=n2*3"), 1e-9);
        assertEquals(-6, MathHandler.solveForX("x=2*n3"), 1e-9);
        // n2 is -2, so x/2 = -2 gives x = -4 with x on the right side.
        assertEquals(-4, MathHandler.solveForX("n2=x/2"), 1e-9);
        // negative orders of magnitude, as the calculator writes them
        assertEquals(0.034, MathHandler.solveForX("x=1.7En8*2/1En6"), 1e-12);
    }

    @Test
    public void formatScientificNotationByRange() {
        // Zero gives "0" with no decimals, unlike 5, which gives "5.0".
        assertEquals("0", MathHandler.formatScientificNotation(0));
        assertEquals("0.05", MathHandler.formatScientificNotation(0.05));
        assertEquals("5.0", MathHandler.formatScientificNotation(5));
        // A negative number keeps one more decimal place than its positive value.
        assertEquals("-5.00", MathHandler.formatScientificNotation(-5));
        assertEquals("19.62", MathHandler.formatScientificNotation(19.62));
        assertEquals("123.4", MathHandler.formatScientificNotation(123.4));
        assertEquals("1234", MathHandler.formatScientificNotation(1234));
        // From 25000 up and from 0.005 down, numbers are written as mantissa times ten to a power,
        // using HTML for the times sign and the superscript.
        assertEquals("2.5 &times; 10<sup><small><small>4</small></small></sup>", MathHandler.formatScientificNotation(25000));
        assertEquals("5.0 &times; 10<sup><small><small>-3</small></small></sup>", MathHandler.formatScientificNotation(0.005));
        // The String[] overload parses Java's E notation and returns an array of formatted strings
        // in the same order.
        assertEquals("1.7 &times; 10<sup><small><small>-8</small></small></sup>", MathHandler.formatScientificNotation(new String[]{"1.7E-8"})[0]);
    }
}
