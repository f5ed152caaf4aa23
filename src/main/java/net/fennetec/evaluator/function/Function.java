package net.fennetec.evaluator.function;

/**
 * A function that a FunctionToken stands for.
 */
public abstract class Function {
}
