package cs61c.ida.assemble;

/**
 * A classifier for value entities in an entry file
 *
 */
public enum TokenType {
	/**
	 * The number is the prefix length that error columns skip.
	 */
	GENERIC(0), LABEL(1), REGISTER(1),
	;
	/**
	 * The number of characters used to specify a token type
	 */
	public final int prefixLength;

	private TokenType(int prefixLength) {
		this.prefixLength = prefixLength;
	}

	/**
	 * A leading '$' or '@' is removed from line in place. Any other text is GENERIC and left
	 * unchanged.
	 */
	public static TokenType extractTypeFrom(StringBuilder line) {

		if (line.length() > 0) {
			// Look for prefixes for each token type
			switch (line.charAt(0)) {
			case '$':
				line.deleteCharAt(0);
				return REGISTER;
			case '@':
				line.deleteCharAt(0);
				return LABEL;
			}
		}

		return GENERIC;
	}

}
