/*
 * Formats assembler diagnostics as multi-line text. The text has an upper-cased message, an
 * optional file, line and column header, and an optional copy of the source line with a caret
 * under the column. Failure objects render their text once in the constructor and print it later
 * through print(), while warn renders and prints at once.
 */
package cs61c.ida.assemble;

import cs61c.ida.main.Main;

import java.io.Serializable;
import java.util.Locale;

public class Failure implements Serializable {

	/**
	 * Prints straight away instead of building a Failure, so warnings never reach FailureLog and
	 * never block output.
	 */
	public static final void warn(
			String message, String line, String file, int row, int col) {
		Main.errorln(message(message, line, file, row, col));
	}
	public static final void warn(String message, String file) {
		warn(message, null, file, -1, -1);
	}

	public final String message;

	private static final long serialVersionUID = 225520757758553578L;

	public Failure(String message, String line, String file, int row, int col) {
		this.message = message(message, line, file, row, col);
	}
	/**
	 * Row and column of -1 leave out the line and column parts of the header.
	 */
	public Failure(String message, String file) {
		this(message, null, file, -1, -1);
	}

	public void print() {
		Main.errorln(message);
	}

	/**
	 * Shared by every message rendered after a call to setMaxDisplayWidth, since it is static.
	 */
	private static int MAX_WIDTH = 50;

	public static void setMaxDisplayWidth(int width) {
		MAX_WIDTH = width;
	}

	/* //////////////////////////////////////////////////////////////////////////
	 * Message rendering operations
	 *///////////////////////////////////////////////////////////////////////// 

	private static String message(
			String message, String line, String file, int row, int col) {
		// Tabs and other whitespace become single spaces so the caret lines up by character index,
		// and anything after a newline is dropped.
		String fixed = fixedWidth(line);
		StringBuilder msg = new StringBuilder();

		printError(msg, message);
		if (file != null) {
			newLine(msg); printInfo(msg, file, row, col, fixed == null ? 0 : fixed.length());
		}

		if (file != null || fixed != null) {
			newLine(msg);
		}
		if (fixed != null) {
			newLine(msg);
			// Caret position within the (possibly truncated) displayed line
			int caret = col;
			// Shows a MAX_WIDTH window centred on the column. With width 50, a 120-character line
			// and column 80, start is min(55, 70) = 55, so the caret sits at 25. The leading "..."
			// moves it to 28, and a trailing "..." follows because 105 is not 120.
			if (fixed.length() > MAX_WIDTH) {
				int start = Math.min(
						Math.max(0, col - MAX_WIDTH / 2), fixed.length() - MAX_WIDTH);
				caret -= start;

				if (start != 0) {
					msg.append("...");
					caret += 3;
				}
				msg.append(fixed.substring(start, start + MAX_WIDTH));
				if (start + MAX_WIDTH != fixed.length()) {
					msg.append("...");
				}
			} else {
				msg.append(fixed);
			}

			newLine(msg);
			// The caret is drawn only for a column inside the shown line, or one past its end.
			if (col >= 0 && col <= fixed.length()) {
				msg.append(repeat(' ', caret)).append("^");
			}
		}

		return msg.append("\n\n").toString();
	}

	private static StringBuilder newLine(StringBuilder message) {
		return message.append("\n   | ");
	}

	private static void printError(StringBuilder message, String msg) {
		message.append(msg == null ? "UNKNOWN ERROR" : msg.toUpperCase(Locale.ENGLISH));
	}

	private static void printInfo(StringBuilder message, String file,
			int row, int col, int strLen) {
		int lineLength = 0;

		if (file != null) {
			newLine(message); message.append(file); lineLength += file.length();
			if (row >= 0) {

				// Rows and columns are stored zero-based but displayed one-based.
				String add = " | LINE " + (row + 1); message.append(add); lineLength += add.length();
				if (col >= 0 && col <= strLen) {
					add = " | COLUMN " + (col + 1); message.append(add); lineLength += add.length();
				}
			}
		}

		if (lineLength > 0) {
			newLine(message).append(repeat('-', lineLength));
		}
	}

	private static String repeat(char character, int amount) {
		if (amount <= 0) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		StringBuilder clone = new StringBuilder();
		clone.append(character);

		// Builds the string by binary doubling. For an amount of 5 (101b), out takes the 1-char
		// block, clone grows to 2 and then 4 chars, and out takes the 4-char block for 5 in total.
		while (amount != 0) {
			if ((amount & 0b1) != 0) {
				out.append(clone);
			}

			amount >>= 1;
			clone.append(clone);
		}

		return out.toString();
	}

	/* //////////////////////////////////////////////////////////////////////////
	 * Line preconditioners
	 *///////////////////////////////////////////////////////////////////////// 
	
	private static String fixedWidth(String line) {
		if (line == null) {
			return null;
		}

		StringBuilder fixed = new StringBuilder();

		for (char character : line.toCharArray()) {
			if (character == '\n') {
				break;
			}
			if (Character.isWhitespace(character)) {
				fixed.append(" ");
			} else {
				fixed.append(character);
			}
		}
		return fixed.toString();
	}

}
