package net.fennetec.token;

public class VariableToken extends Token {

	private final String name;

	/**
	 * Type code 6. The provider id passed in becomes the token's name.
	 */
	public VariableToken(final String variableProviderId) {
		super(6);
		this.name = variableProviderId;
	}

	public String getName() {
		return name;
	}
}
