/*
 * Holds one scanned item's source line, file, zero-based row and starting column, and turns
 * failures into Failure records to keep, or warnings printed at once, at that spot.
 */
package cs61c.ida.assemble;

public class Context implements FailureSource {
	public final String line;
	public final String file;
	public final int row;
	public final int col;

	public Context(String line, String file, int row, int col) {
		this.line = line;
		this.file = file;
		this.row = row;
		this.col = col;
	}

	@Override
	public Failure error(String reason) {
		return error(reason, 0);
	}
	@Override
	public Failure error(String reason, int nudge) {
		return new Failure(reason, line, file, row, col + nudge);
	}
	@Override
	public void warning(String reason) {
		warning(reason, 0);
	}
	@Override
	public void warning(String reason, int nudge) {
		Failure.warn(reason, line, file, row, col + nudge);
	}
	@Override
	public String toString() {
		return "[" + file + ":" + row + "," + col + "] " + line;
	}
	@Override
	public Context context() {
		return this;
	}
}
