/*
 * Keeps a running calculation. pressKey applies unary keys such as square root, square,
 * reciprocal, sign change and the trig functions to the current value at once, and treats every
 * other key as a binary operator. An operator key first completes the pending operation against
 * the saved operand, then saves itself and the current value. The caller enters each following
 * number with setValue.
 */
package obterel.com.personalaccounting;

/**
 * Calculator
 *
 *
 * تعریف محاسبه گر ساده
 *
 */

public class Calculator {

    /**
     * operand holds the left-hand number saved at the last operator key; value is the number on
     * display and the right-hand side.
     */
    private double value, operand;
    private String operator;
    private double memory;

    public Calculator() {
        value = 0;
        operand = 0;
        operator = "";
        memory = 0;
    }

    public double getValue() {
        return value;
    }

    /**
     * Example: setValue(8), pressKey("-"), setValue(3), pressKey("="). The first press saves
     * operand 8 with nothing to apply; the second computes 8 - 3 = 5 and returns it.
     */
    protected double pressKey(String key) {
        if (key.equals("C")) {
            value = 0;
            operator = "";
            operand = 0;
        } else if (key.equals("MC")) {
            memory = 0;
        } else if (key.equals("M+")) {
            memory += value;
        } else if (key.equals("M-")) {
            memory -= value;
        } else if (key.equals("MR")) {
            value = memory;
        } else if (key.equals("√")) {
            value = Math.sqrt(value);
        } else if (key.equals("x²")) {
            value = value * value;
        } else if (key.equals("1/x")) {
            if (value == 0) {
            } else {
                value = 1 / value;
            }
        } else if (key.equals("+/-")) {
            value = -value;
        } else if (key.equals("sin")) {
            value = Math.sin(Math.toRadians(value));
        } else if (key.equals("cos")) {
            value = Math.cos(Math.toRadians(value) );
        } else if (key.equals("tan")) {
            value = Math.tan(Math.toRadians(value));
        } else {
            applyOperator();
            operator = key;
            operand = value;
        }
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    protected void applyOperator() {
        if (operator.equals("+")) {
            value += operand;
        } else if (operator.equals("-")) {
            value = operand - value;
        } else if (operator.equals("*")) {
            value *= operand;
        } else if (operator.equals("/")) {
            if (value == 0) {
            } else {
                value = operand / value;
            }
        }
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
