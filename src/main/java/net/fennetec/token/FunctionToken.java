/*
 * Token that wraps an exp4j Function and passes the constant 3 to the Token superclass.
 */
package net.fennetec.token;

import net.objecthunter.exp4j.function.Function;

public class FunctionToken extends Token {

	private final Function function;
	
	public FunctionToken(final Function function) {
		super(3);
		this.function = function;
	}

	public Function getFunction() {
		return function;
	}
}
