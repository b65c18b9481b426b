/*
 * Solves a one-variable equation in x given as text, evaluates arithmetic expressions with
 * brackets and operator precedence, and formats numbers as HTML scientific notation. solveForX
 * moves the known terms to the other side and evaluates that side through evaluate(String).
 * evaluate(String) splits the text into parallel number and operator lists and reduces them in the
 * list overload. solveForX then undoes, step by step, the multiplication, division and power
 * around x. Negative numbers inside the text are written with 'n' in place of the minus sign, and
 * each parse step swaps it back before parsing. The double formatter picks a pattern by order of
 * magnitude and passes the text to the String overload, which turns an exponent into a
 * superscript.
 */
package com.oblafen.alevelphysics.handlers;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MathHandler {

    /**
     * Regex alternation of every operator and bracket character; evaluate(String) wraps it in a
     * lookbehind and a lookahead so the split happens on both sides of each operator, keeping it
     * as its own token.
     */
    private static final String operators = "(\\+|\\-|\\*|/|\\^|\\(|\\)|=)";

    /**
     * Consider BODMAS and evaluates the equation accordingly.
     *
     * @param equation equation to be solved for X (the equation must only contain one variable X)
     * @return the value for X
     */
    public static double solveForX(String equation) {
        Log.e("Equation", equation);

        String sideWithX;
        String sideWithoutX;

        // The side holding x is found by comparing the first 'x' with the first '='; when there is
        // no 'x' at all, indexOf gives -1 and the left side is taken.
        if (equation.indexOf('x') < equation.indexOf('=')) {             // x is on the left side
            sideWithX = equation.substring(0, equation.indexOf('='));
            sideWithoutX = equation.substring(equation.indexOf('=') + 1);
        } else {                                                          // x is on the right side
            sideWithoutX = equation.substring(0, equation.indexOf('='));
            sideWithX = equation.substring(equation.indexOf('=') + 1);
        }

        // Deal with addition and subtraction on the side with X
        if (sideWithX.contains("+") || sideWithX.contains("-")) {
            // Splits on '+' (dropped) or just before '-' (kept), so each term keeps its sign.
            // "x-3+2=5" moves the known terms across with flipped signs: "5+3-2" = 6. Only the
            // last term that contains x is kept, and a subtracted one, "-x", is kept as "-1*x".
            String[] split = sideWithX.split("\\+|(?=\\-)");
            for (String term : split) {
                if (!term.contains("x")) {
                    if (!term.startsWith("-")) {
                        sideWithoutX += "-" + term;
                    } else {
                        sideWithoutX += "+" + term.substring(1);
                    }
                } else {
                    sideWithX = term.startsWith("-") ? "-1*" + term.substring(1) : term;
                }
            }
        }

        // The known side, with any moved terms appended, is now a plain expression, so its value
        // becomes the coefficient that each remaining operation on x is undone against.
        double finalCoefficient = evaluate(sideWithoutX);

        // Deal with multiplication & division on the side with X
        if (sideWithX.contains("*") || sideWithX.contains("/")) {
            String[] split = sideWithX.split("\\*|(?=/)");
            for (String factor : split) {
                if (!factor.contains("x")) {
                    if (!factor.startsWith("/")) {
                        finalCoefficient = finalCoefficient / Double.parseDouble(factor.replace("n", "-"));
                    } else {
                        finalCoefficient = finalCoefficient * Double.parseDouble(factor.substring(1).replace("n", "-"));
                    }
                } else {
                    sideWithX = factor;
                }
            }
        }

        // Deal with exponentiation and divide when x is left with no multiplier
        if (sideWithX.startsWith("/")) {
            finalCoefficient = 1 / finalCoefficient;
            sideWithX = sideWithX.substring(1);
        }
        // A power on x is undone with the matching root, so "x^2=9" gives 9^(1/2) = 3; because
        // this runs after the multiplication step, "2*x^2=8" gives the square root of 8/2, which
        // is 2.
        if (sideWithX.contains("^")) {
            finalCoefficient = Math.pow(finalCoefficient, 1 / Double.parseDouble(sideWithX.substring(sideWithX.indexOf("^") + 1).replace("n", "-")));
            sideWithX = sideWithX.substring(0, sideWithX.indexOf("^"));
        }

        Log.e("knownSideSum", finalCoefficient + "");

        // Only a bare x counts as solved; anything else still left around x makes the method
        // return 0.
        if (sideWithX.equals("x")) {
            return finalCoefficient;
        }

        return 0;
    }

    /**
     * A lone number, possibly written with 'n' for its minus sign, is parsed directly; anything
     * else is split into a number list and an operator list and handed to the list overload.
     */
    private static double evaluate(String equation) {
        if (isNumber(equation.replace("n", ""))) {
            return Double.parseDouble(equation.replace("n", "-"));
        }

        List<Double> numberList = new ArrayList<>();
        List<String> operationList = new ArrayList<>();
        // For "3*(2+n1)" this gives the tokens 3, *, (, 2, +, ), and "n1", which becomes -1 below,
        // so the numbers are [3, 2, -1] and the operators [*, (, +, )].
        String[] components = equation.split("(?<=" + operators + ")|(?=" + operators + ")");
        // Counts operators seen since the last operand; a second one in a row marks a '-' that
        // negates the next number rather than subtracting.
        int operatorsInARow = 0;

        for (String component : components) {
            Log.e("string", component);

            if (component.contains("n")) {
                component = component.replace("n", "-");
            }

            if (isNumber(component)) {
                // For "3*-2" the tokens 3, *, -, 2 leave the count at 2 when 2 arrives, so -2 is
                // stored and the '-' is dropped, giving numbers [3, -2] and operators [*].
                if (operatorsInARow >= 2 && operationList.get(operationList.size() - 1).equals("-")) {
                    numberList.add(Double.parseDouble(component) * -1);
                    operationList.remove(operationList.size() - 1);
                } else {
                    numberList.add(Double.parseDouble(component));
                }
                operatorsInARow = 0;
            } else {
                operationList.add(component);
                // A ')' closes an operand, as a number does, so a '-' after it is subtraction.
                operatorsInARow = component.equals(")") ? 0 : operatorsInARow + 1;
            }
        }

        return evaluate(numberList, operationList);
    }

    /**
     * Reduces the parallel lists in place to one value. Once brackets are gone, operator i always
     * sits between numbers i and i+1; bracket tokens take operator slots but no numbers, which the
     * bracket step accounts for.
     */
    private static double evaluate(List<Double> numbers, List<String> operations) {
        // Each pass takes the first '(' and finds its matching ')', counting nested bracket tokens
        // in bracketFound. With no unresolved bracket before it, the first number inside sits at
        // the same index as the '(' in the operator list, and the inner numbers end at
        // bracketClosing - bracketFound. For "2*(3+4)", numbers [2, 3, 4] and operators [*, (, +,
        // )] give the sublists [3, 4] and [+].
        while (operations.contains("(")) {
            int bracketOpening = operations.indexOf("(");
            int bracketClosing = bracketOpening + 1;
            int openBracketFound = 0;
            int bracketFound = 0;
            while (!operations.get(bracketClosing).equals(")") || openBracketFound != 0) {
                if (operations.get(bracketClosing).equals("(")) {
                    openBracketFound++;
                    bracketFound++;
                } else if (operations.get(bracketClosing).equals(")")) {
                    openBracketFound--;
                    bracketFound++;
                }
                bracketClosing++;
            }
            // The recursive call works on subList views, so it collapses the inner numbers to one
            // and deletes the inner operators from the backing lists themselves; the result lands
            // at the '(' slot.
            numbers.set(bracketOpening, evaluate(numbers.subList(bracketOpening, bracketClosing - bracketFound), operations.subList(bracketOpening + 1, bracketClosing)));

            // The inner operators are gone now, so the matching ')' is found again at its new
            // index.
            bracketClosing = bracketOpening + 1;
            while (!operations.get(bracketClosing).equals(")") || openBracketFound != 0) {
                if (operations.get(bracketClosing).equals("(")) {
                    openBracketFound++;
                } else if (operations.get(bracketClosing).equals(")")) {
                    openBracketFound--;
                }
                bracketClosing++;
            }
            // The ')' is removed before the '(' so the opening index stays valid; "2*(3+4)" is
            // left as numbers [2, 7] and operators [*].
            operations.remove(bracketClosing);
            operations.remove(bracketOpening);
        }

        // Applies one operation per pass: the leftmost '^' first, then the leftmost of '*' and
        // '/', then the leftmost of '+' and '-'. For "8-2*3", [8, 2, 3] with [-, *] becomes [8, 6]
        // with [-] and then [2]. Repeated powers run left to right, so 2^3^2 gives 64.
        while (operations.size() > 0 && numbers.size() > 1) {
            int operationIndex = 0;
            if (operations.contains("^")) {
                operationIndex = operations.indexOf("^");
                numbers.set(operationIndex, Math.pow(numbers.get(operationIndex), numbers.get(operationIndex + 1)));
            } else if (operations.contains("*") && operations.contains("/")) {
                if (operations.indexOf("*") < operations.indexOf("/")) {
                    operationIndex = operations.indexOf("*");
                    numbers.set(operationIndex, numbers.get(operationIndex) * numbers.get(operationIndex + 1));
                } else {
                    operationIndex = operations.indexOf("/");
                    numbers.set(operationIndex, numbers.get(operationIndex) / numbers.get(operationIndex + 1));
                }
            } else if (operations.contains("*")) {
                operationIndex = operations.indexOf("*");
                numbers.set(operationIndex, numbers.get(operationIndex) * numbers.get(operationIndex + 1));
            } else if (operations.contains("/")) {
                operationIndex = operations.indexOf("/");
                numbers.set(operationIndex, numbers.get(operationIndex) / numbers.get(operationIndex + 1));
            } else if (operations.contains("+") && operations.contains("-")) {
                if (operations.indexOf("+") < operations.indexOf("-")) {
                    operationIndex = operations.indexOf("+");
                    numbers.set(operationIndex, numbers.get(operationIndex) + numbers.get(operationIndex + 1));
                } else {
                    operationIndex = operations.indexOf("-");
                    numbers.set(operationIndex, numbers.get(operationIndex) - numbers.get(operationIndex + 1));
                }
            } else if (operations.contains("+")) {
                operationIndex = operations.indexOf("+");
                numbers.set(operationIndex, numbers.get(operationIndex) + numbers.get(operationIndex + 1));
            } else if (operations.contains("-")) {
                operationIndex = operations.indexOf("-");
                numbers.set(operationIndex, numbers.get(operationIndex) - numbers.get(operationIndex + 1));
            }
            // The right operand and the used operator are dropped together, keeping the lists
            // aligned.
            numbers.remove(operationIndex + 1);
            operations.remove(operationIndex);
        }

        return numbers.get(0);
    }

    /**
     * Convert String numbers to Scientific Notation
     *
     * @param numbers numbers as text, such as 1.25E6
     * @return see formatScientificNotation(String)
     */
    public static String[] formatScientificNotation(String[] numbers) {
        String[] scientificNotation = new String[numbers.length];

        for (int i = 0; i < numbers.length; i++) {
            scientificNotation[i] = formatScientificNotation(numbers[i]);
        }

        return scientificNotation;
    }

    /**
     * Add scientific notation tags as HTML to a number.
     *
     * @param text such as 1.25E6
     * @return "1.25 &times; 10<sup><small><small>6</small></small></sup>"
     */
    private static String formatScientificNotation(String text) {
        // Text without an 'E', and null, is returned unchanged.
        if (text != null && text.contains("E")) {
            return text.substring(0, text.indexOf("E")) + " &times; 10<sup><small><small>"
                    + text.substring(text.indexOf("E") + 1) + "</small></small></sup>";
        } else return text;
    }

    /**
     * @param number   the number to format
     * @return number in String format shown in Scientific Notation
     */
    public static String formatScientificNotation(double number) {
        String result;

        // Zero is handled first because log10(0) is negative infinity.
        if(number == 0) {
            return "0";
        }

        // The cast truncates toward zero, so case 0 covers magnitudes above 0.1 and below 10
        // (log10(0.5) is about -0.3, which becomes 0), and case -1 covers above 0.01 up to 0.1.
        // Magnitudes of 0.01 or less, or of 10000 or more, use the exponent pattern, so 25000
        // becomes "2.5E4" before the String overload adds the superscript.
        switch ((int) Math.log10(Math.abs(number))) {
            case -1:
                result = new DecimalFormat("0.####").format(number);
                break;
            case 0:
                DecimalFormat format;
                if (number > 0) {
                    format = new DecimalFormat("0.0##");
                } else {
                    // Negative numbers in this range keep at least two decimals, so -2.5 gives
                    // "-2.50" while 2.5 gives "2.5".
                    format = new DecimalFormat("0.00##");
                }
                result = format.format(number);
                break;
            case 1:
                result = new DecimalFormat("0.0#").format(number);
                break;
            case 2:
                result = new DecimalFormat("000.#").format(number);
                break;
            case 3:
                result = new DecimalFormat("####").format(number);
                break;
            default:
                result = new DecimalFormat("0.0##E0").format(number);
                break;
        }
        return formatScientificNotation(result);
    }

    private static boolean isNumber(String s) {
        // Allows an optional leading '-', digits with at most one '.', and an E followed by
        // digits, signed when the order of magnitude is negative ("1.7E-8"). The bare "-", "E"
        // and "-E" also match the pattern, so they are excluded.
        return s.length() > 0 && s.matches("^\\-?+\\d*+\\.?+\\d*+(E\\-?)?+\\d*$") &&
                !s.equals("-") && !s.equals("E") && !s.equals("-E");
    }

    /**
     * Builds a random string of digits from three random numbers of up to ten digits each and
     * inserts operators between some digits. Each slot gets '^' with probability 0.1, otherwise
     * '+' with 0.2, otherwise '*' with 0.3, because each test draws a new random number; the
     * result has no '=' or 'x'.
     */
    public static String randomEquation() {
        StringBuilder sb = new StringBuilder(String.format("%.0f", Math.random() * 1e10)
                + String.format("%.0f", Math.random() * 1e10)
                + String.format("%.0f", Math.random() * 1e10));
        // The bound is rechecked each pass as insertions lengthen the builder; after an insertion
        // the step of two skips the operator and one digit, and without one it leaves two digits
        // joined.
        for (int i = 1; i < sb.length() - 3; i += 2) {
            if (Math.random() < 0.1) {
                sb.insert(i, "^");
            } else if (Math.random() < 0.2) {
                sb.insert(i, "+");

            } else if (Math.random() < 0.3) {
                sb.insert(i, "*");
            }
        }

        return sb.toString();
    }
}
