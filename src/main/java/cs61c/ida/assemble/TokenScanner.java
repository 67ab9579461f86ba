/*
 * Reads the file line by line and drops '#' comments. It records labels against the current
 * instruction address and appends the remaining words of each line as a token queue to the shared
 * operations list. A line with tokens advances the address, while each line advances the row.
 */
package cs61c.ida.assemble;

import cs61c.ida.main.Constants;
import cs61c.ida.main.Schema;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * Traverses through the assembly file, tokenizing and recording all operations
 * as a list of tokens to be read by the parser
 * 
 */
public class TokenScanner {

	private static final String IGNORE_CHARS = ",()";
	private static final String DELIMIT_COMMENT = "#";
	private static final String DELIMIT_LABEL = ":";

	public static void run(String target, List<Queue<Token>> operations, Labels labels) {
		TokenScanner scanner = new TokenScanner(target, operations, labels);
		// A NOP is scanned before the file, so it fills address 0 and the file's first instruction
		// gets address 1.
		scanner.scanOperation(Schema.Operation.NOP.name());
		try (BufferedReader reader = Files.newBufferedReader(Paths.get(target), StandardCharsets.US_ASCII)) {
			String line;
			while ((line = reader.readLine()) != null) {
				scanner.scanOperation(line);
			}
		} catch (IOException e) {
			FailureLog.log(new Failure(Constants.IO_BAD_READ, target));
		}
	}

	private String line = "";

	private final String file;

	// The NOP scanned before the file takes row -1, so the file's first line is row 0.
	private int row = -1;
	private int col = 0;
	/**
	 * The index of the next operation to be added to output, which is the address a label on this
	 * line receives.
	 */
	private int address = 0;

	private final List<Queue<Token>> output;
	private final Labels labels;
	private final StringBuilder buffer = new StringBuilder();

	private TokenScanner(String file, List<Queue<Token>> operations, Labels labels) {
		this.output = operations;
		this.labels = labels;
		this.file = file;
	}

	private void scanOperation(String line) {
		this.line = line;
		col = 0;

		buffer.setLength(0);
		buffer.append(line);

		// Comments go first so a ':' or word inside a comment is never taken as a label or
		// argument, and labels go before arguments so they are stripped from the line.
		findAndRemoveComments();

		scanLabels();

		if (scanArguments()) {
			address++;
		}
		row++;
	}

	private boolean scanArguments() {
		Queue<Token> arguments = new LinkedList<Token>();

		while (buffer.length() > 0) {
			trimLeading();
			int split = findFirstIgnore();

			// After trimLeading the buffer starts with a non-separator, so split is 0 only when
			// the buffer is empty. Deleting past the end just clears it.
			if (split > 0) {
				arguments.add(new Token(buffer.substring(0, split).trim(),
						new Context(line, file, row, col)));

				buffer.delete(0, split + 1);
				col += split + 1;
			}
		}
		if (!arguments.isEmpty()) {
			output.add(arguments);
			return true;
		}
		return false;
	}

	private void scanLabels() {
		while (true) {
			trimLeading();

			// As long as a ':' remains anywhere, each pass takes the text up to the first
			// separator or colon as a label. Empty pieces, such as a lone ':' after a space, are
			// skipped.
			int split = buffer.indexOf(DELIMIT_LABEL);
			if (split == -1) {
				break;
			}
			split = Math.min(findFirstIgnore(), split);

			String label = buffer.substring(0, split).trim();
			if (!label.isEmpty()) {
				labels.associate(label.toUpperCase(Locale.ENGLISH), address,
						new Context(line, file, row, col));
			}

			buffer.delete(0, split + 1);
			col += split + 1;
		}
	}

	private void findAndRemoveComments() {
		int dex = buffer.indexOf(DELIMIT_COMMENT);
		if (dex != -1) {
			buffer.delete(dex, buffer.length());
		}
	}

	private void trimLeading() {
		// Each removed character advances col, keeping token columns matched to the raw line.
		while (buffer.length() > 0 && ignore(buffer.charAt(0))) {
			buffer.deleteCharAt(0);
			++col;
		}
	}

	private int findFirstIgnore() {
		for (int index = 0; index < buffer.length(); ++index) {
			if (ignore(buffer.charAt(index))) {
				return index;
			}
		}
		// Without a separator, the whole rest of the buffer is one token.
		return buffer.length();
	}

	private static boolean ignore(char c) {
		return Character.isWhitespace(c) || IGNORE_CHARS.indexOf(c) != -1;
	}

}
