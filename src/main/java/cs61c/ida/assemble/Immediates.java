/*
 * Turns immediate tokens into masked field values, logging range failures and returning 0 for
 * them.
 */
package cs61c.ida.assemble;

import static cs61c.ida.assemble.TokenType.LABEL;

import cs61c.ida.main.Constants;

public class Immediates {

	public static long imm24(Token immediate, Labels labels) {
		// A label token skips the range check and yields the label's address as it is.
		if (immediate.type == LABEL) {
			return labels.lookup(immediate);
		}

		long value = imm32(immediate);
		// Accepts both signed and unsigned 24-bit values, from -2^23 to 2^24-1. Masking stores
		// negatives as two's complement, so -1 becomes 0xFFFFFF.
		if (value < -(1 << 23) || value > (1 << 24) - 1) {
			FailureLog.log(immediate.error(Constants.OVERFLOWING_IMM24));
			return 0;
		}

		return value & 0x00FFFFFF;
	}

	public static long imm17(Token immediate) {
		long value = imm32(immediate);
		// Same rule for 17 bits, allowing -65536 to 131071.
		if (value < -(1 << 16) || value > (1 << 17) - 1) {
			FailureLog.log(immediate.error(Constants.OVERFLOWING_IMM17));
			return 0;
		}

		return value & 0x0001FFFF;
	}

	private static long imm32(Token immediate) {
		return NumberParser.parse(immediate.stringValue, immediate);
	}

	private Immediates() { /* Do Nothing */ }

}
