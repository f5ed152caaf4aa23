/*
 * Exception that holds the expression, the token name cut from it and its start position, with the
 * message text built once in the constructor.
 */
package net.fennetec.token;

/**
 * Thrown when an expression contains an unknown function or variable name.
 */
public class UnknownTokenException extends IllegalArgumentException {

	private final String expression;
	private final String tokenName;
	private final int position;

	private final String message;

	public UnknownTokenException(final String expr, final int startPos,
			final int length) {
		expression = expr;
		tokenName = extractName(expr, startPos, length);
		position = startPos;
		message = "Unknown function or variable '" + tokenName + "' at pos " + startPos
				+ " in expression '" + expr + "'";
	}

	/**
	 * The end index is startPos + length - 1, capped at the expression length; a startPos beyond
	 * the end still makes substring throw.
	 */
	private static String extractName(final String expression,
			final int startPos, final int length) {
		final int inputLength = expression.length();
		final int endPos = startPos + length - 1;
		return expression.substring(startPos,
				(inputLength >= endPos ? endPos : inputLength));
	}

	/**
	 * Needed because the superclass is built with no message, so its own getMessage would return
	 * null.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
