package net.fennetec.token;

/**
 * One token of an expression. The type codes are 1 number, 2 operator, 3 function, 4 open
 * bracket, 5 close bracket, 6 variable and 7 separator.
 */
public abstract class Token {

	private final int type;

	protected Token(final int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
