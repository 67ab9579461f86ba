/*
 * Is one whitespace-separated word of an operation. A leading '$' or '@' is stripped into its
 * type, and failures are reported at the shared Context's column.
 */
package cs61c.ida.assemble;

public class Token implements FailureSource {

	/**
	 * The property of type, specified by attached prefixes
	 */
	public final TokenType type;

	private final Context context;

	/**
	 * The string representation of the token, minus any pre/suffix
	 */
	public final String stringValue;

	public Token(String line, Context context) {
		StringBuilder builder = new StringBuilder(line);
		// extractTypeFrom removes the prefix from the builder, so stringValue holds only the bare
		// name or number.
		this.type = TokenType.extractTypeFrom(builder);

		this.stringValue = builder.toString();
		this.context = context;
	}

	public Token(String line, Token base) {
		// Reuses another token's position, so failures point at the same source column.
		this(line, base.context());
	}

	@Override
	public String toString() {
		return context + "\t\t" + stringValue;
	}
	@Override
	public Context context() {
		return context;
	}
	@Override
	public Failure error(String reason) {
		return error(reason, 0);
	}
	@Override
	public Failure error(String reason, int nudge) {
		// Adds the prefix length so the caret lands on the first character after '$' or '@'.
		return context().error(reason, type.prefixLength + nudge);
	}
	@Override
	public void warning(String reason) {
		warning(reason, 0);
	}
	@Override
	public void warning(String reason, int nudge) {
		context().warning(reason, type.prefixLength + nudge);
	}
}
