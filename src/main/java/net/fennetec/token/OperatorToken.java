/*
 * Token that wraps an exp4j Operator and passes 2 to the Token superclass; a null operator is
 * rejected with IllegalArgumentException.
 */
package net.fennetec.token;

import net.objecthunter.exp4j.operator.Operator;

public class OperatorToken extends Token {

	private final Operator operator;

	public OperatorToken(final Operator operator) {
		super(2);
		if (operator == null) {
			throw new IllegalArgumentException("Operator is unknown for token.");
		}
		this.operator = operator;
	}

	public Operator getOperator() {
		return operator;
	}
}
