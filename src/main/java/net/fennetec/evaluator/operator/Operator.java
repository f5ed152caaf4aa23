package net.fennetec.evaluator.operator;

/**
 * An operator that an OperatorToken stands for.
 */
public abstract class Operator {
}
