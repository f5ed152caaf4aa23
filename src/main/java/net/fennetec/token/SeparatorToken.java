/*
 * Package-private Token with no data of its own that passes 7 to the superclass.
 */
package net.fennetec.token;

class SeparatorToken extends Token {

	SeparatorToken() {
		super(7);
	}
}
