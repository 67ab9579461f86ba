/*
 * Keeps one static, process-wide list of Failures. Assemble resets it per run, checks isEmpty to
 * decide whether to write output, and prints it afterwards.
 */
package cs61c.ida.assemble;

import java.util.ArrayList;
import java.util.List;

public class FailureLog {

	private static final List<Failure> log = new ArrayList<Failure>();

	public static void reset() {
		log.clear();
	}
	public static void log(Failure reason) {
		log.add(reason);
	}
	public static void print() {
		for (Failure msg : log) {
			msg.print();
		}
	}
	public static boolean isEmpty() {
		return log.isEmpty();
	}

	private FailureLog() { /* Do Nothing */ }

}
