/*
 * Maps case-insensitive label names to instruction addresses. The scanner fills it for the whole
 * file before any lookup, so forward references resolve.
 */
package cs61c.ida.assemble;

import static cs61c.ida.assemble.TokenType.LABEL;

import cs61c.ida.main.Constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Labels {

	/**
	 * Map location labels to the line it references. Label IDs are
	 * case-insensitive, mapping to the lower-case label name.
	 */
	private final Map<String, Integer> labels = new HashMap<String, Integer>();

	public void associate(String label, int value, Context context) {
		String id = label.toLowerCase(Locale.ENGLISH);

		// Declaring the same label again with the same address is allowed. A different address
		// logs a failure and keeps the first one.
		if (labels.containsKey(id)) {
			Integer existing = labels.get(id);
			if (existing != null && value != existing) {
				FailureLog.log(context.error(Constants.REDECLARED_LABEL));
				return;
			}
		}

		labels.put(id, value);
	}

	public int lookup(Token label) {
		if (label.type != LABEL) {
			FailureLog.log(label.error(Constants.EXPECTED_LABEL));
			return 0;
		}

		// Unknown labels log a failure and give address 0, so parsing can go on and collect more
		// failures.
		Integer value = labels.get(label.stringValue.toLowerCase(Locale.ENGLISH));

		if (value == null) {
			FailureLog.log(label.error(Constants.UNDECLARED_LABEL));
			return 0;
		} else {
			return value;
		}
	}

}
