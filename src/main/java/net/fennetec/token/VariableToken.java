/*
 * Token that holds a variable name and passes 6 to the Token superclass.
 */
package net.fennetec.token;

public class VariableToken extends Token {

	private final String name;

	/**
	 * Type code 6.
	 */
	public VariableToken(final String name) {
		super(6);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
