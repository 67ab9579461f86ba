/*
 * Parses decimal, 0x hex and 0b binary literals into a long, logging failures through the source
 * token and returning 0 on overflow.
 */
package cs61c.ida.assemble;

import cs61c.ida.main.Constants;

import java.util.Locale;

public final class NumberParser {

	public static long parse(String number, Token source) {
		number = number.toLowerCase(Locale.ENGLISH).trim();
		boolean sign = false;
		int base = 10;
		int d = 0;

		// Only decimal literals may carry a '-' sign. The variable d counts the prefix characters
		// so failure carets point at the digits.
		if (number.startsWith("0x")) {
			number = number.substring(2);
			base = 16;
			d = 2;
		} else if (number.startsWith("0b")) {
			number = number.substring(2);
			base = 2;
			d = 2;
		} else {
			sign = number.startsWith("-");
			if (sign) {
				number = number.substring(1);
				d = 1;
			}
		}

		return parseUNumber(number.trim(), base, sign, d, source);
	}

	public static long parseUDecimal(String number, Token source) {
		return parseUNumber(number, 10, false, 0, source);
	}
	
	private static long parseUNumber(String number,
			int base, boolean sign, int d, Token source) {
		long parsed = 0;

		int index = d;
		for (char digit : number.toCharArray()) {
			// Underscores, commas and whitespace act as digit separators, so "0x1_F" reads the
			// digits 1 and F and gives 31.
			if (digit != '_' && digit != ',' && !Character.isWhitespace(digit)) {
				parsed *= base;
				parsed += parseDigit(digit, base, index, source);

				if (sign) {
					// The check runs after every digit, so the value never goes past 2^31 for
					// negatives (allowing -2147483648) or 0xFFFFFFFF for positives.
					if (parsed > 1l << 31) {
						FailureLog.log(source.error(Constants.PR_NEGATIVE_TOO_LARGE_32, d));
						return 0;
					}
				}
				else if (parsed > 0xFFFFFFFFl) {
					FailureLog.log(source.error(Constants.PR_POSITIVE_TOO_LARGE_32, d));
					return 0;
				}

				index++;
			}
		}

		return sign ? -parsed : parsed;
	}

	private static long parseDigit(char character, int base, int index, Token source) {
		long digit;

		if (character >= '0' && character <= '9') {
			digit = character - '0';
		} else if (character >= 'a' && character <= 'z') {
			digit = character - 'a' + 10;
		} else if (character >= 'A' && character <= 'Z') {
			digit = character - 'A' + 10;
		} else {
			// A bad digit logs a failure and counts as 0, and parsing of the rest continues.
			FailureLog.log(source.error(Constants.PR_INVALID_ANY_DIGIT, index));
			return 0;
		}

		if (digit >= base) {
			FailureLog.log(source.error(String.format(Constants.PR_DIGIT_TOO_LARGE_$RADIX, base), index));
			return 0;
		}

		return digit;
	}

	private NumberParser() { /* Do Nothing */ }

}
