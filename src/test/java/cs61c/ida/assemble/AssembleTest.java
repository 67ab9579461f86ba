/*
 * Checks the assembler's parsing helpers one at a time, then whole-file assembly through
 * Assemble.assemble. Errors are not thrown but gathered in the static FailureLog. Each test
 * therefore resets the log first and reads it back through failures(), which captures what
 * FailureLog.print writes to System.err and empties the log for the next check. Whole-file cases
 * write a source into a JUnit temporary folder, assemble its path, and read the .hex file written
 * beside it, or confirm that none was written.
 */
package cs61c.ida.assemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssembleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Token token(String text) {
        return new Token(text, new Context(text, "t.ida", 0, 0));
    }

    private static long parse(String number) {
        return NumberParser.parse(number, token(number));
    }

    /**
     * Swaps System.err for an autoflushing buffer and restores it in finally, so an action that
     * throws cannot leave later output captured.
     */
    private static String stderrOf(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** Prints the logged failures to a string and clears the log. */
    private static String failures() {
        String failures = stderrOf(FailureLog::print);
        FailureLog.reset();
        return failures;
    }

    @Test
    public void numberParser() {
        FailureLog.reset();
        // Accepted forms are 0x and 0B prefixes in either case, underscores between digits, and
        // values from Integer.MIN_VALUE up to 0xFFFFFFFF, so unsigned 32-bit positives and signed
        // negatives both fit.
        assertEquals(31, parse("0x1F"));
        assertEquals(5, parse("0B101"));
        assertEquals(-12, parse("-12"));
        assertEquals(1000, parse("1_000"));
        assertEquals(0xFFFFFFFFL, parse("0xFFFFFFFF"));
        assertEquals(Integer.MIN_VALUE, parse("-2147483648"));
        assertEquals("", failures());

        // An out-of-range value returns 0 and logs one failure whose message names its sign.
        assertEquals(0, parse("4294967296"));
        assertTrue(failures().startsWith("POSITIVE NUMBER IS TOO LARGE TO PARSE"));
        assertEquals(0, parse("-2147483649"));
        assertTrue(failures().startsWith("NEGATIVE NUMBER IS TOO LARGE TO PARSE"));
        // A bad digit is logged but parsing goes on through the later positions, so 0b102 yields
        // 0b100, that is 4.
        assertEquals(0b100, parse("0b102"));
        String digit = failures();
        assertTrue(digit, digit.startsWith("INVALID BASE-2 DIGIT") && digit.contains("t.ida | LINE 1 | COLUMN 5"));
        parse("1?");
        assertTrue(failures().startsWith("CHARACTER IS NOT A DIGIT"));
    }

    @Test
    public void immediateRanges() {
        FailureLog.reset();
        // imm17 takes -65536 to 131071 and returns the value masked to 17 bits, so -65536 becomes
        // 0x10000; imm24 does the same over 24 bits.
        assertEquals(0x10000, Immediates.imm17(token("-65536")));
        assertEquals(0x1FFFF, Immediates.imm17(token("131071")));
        assertEquals(0xFFFFFF, Immediates.imm24(token("16777215"), new Labels()));
        assertEquals(0x800000, Immediates.imm24(token("-8388608"), new Labels()));
        assertEquals("", failures());

        assertEquals(0, Immediates.imm17(token("131072")));
        assertEquals(0, Immediates.imm17(token("-65537")));
        assertEquals(0, Immediates.imm24(token("16777216"), new Labels()));
        String overflow = failures();
        // Splitting on the phrase gives one piece more than its occurrences, since each message
        // goes on after it, so both 17-bit overflows must be logged.
        assertEquals(2, overflow.split("CANNOT FIT IN 17 BITS").length - 1);
        assertTrue(overflow.contains("IMMEDIATE NUMBER CANNOT FIT IN 24 BITS"));
    }

    @Test
    public void labels() {
        FailureLog.reset();
        Labels labels = new Labels();
        Context context = new Context("loop:", "t.ida", 0, 0);
        // Names match without regard to case, and declaring one again at the same address logs
        // nothing; only a different address fails.
        labels.associate("loop", 3, context);
        labels.associate("LOOP", 3, context);
        assertEquals("", failures());
        labels.associate("Loop", 4, context);
        assertTrue(failures().startsWith("REDCLARED LABEL"));
        assertEquals(3, labels.lookup(token("@LoOp")));
        assertEquals(3, Immediates.imm24(token("@loop"), labels));
        assertEquals("", failures());

        // lookup needs the @ form; an unknown name or a missing @ returns 0 along with a failure.
        assertEquals(0, labels.lookup(token("@none")));
        assertTrue(failures().startsWith("UNDECLARED LABEL"));
        assertEquals(0, labels.lookup(token("loop")));
        assertTrue(failures().startsWith("EXPECTED LABEL"));
    }

    private String assemble(String name, String program) throws Exception {
        Path ida = folder.getRoot().toPath().resolve(name);
        Files.write(ida, program.getBytes(StandardCharsets.US_ASCII));
        return stderrOf(() -> Assemble.assemble(ida.toString()));
    }

    private String hex(String name) throws Exception {
        return new String(Files.readAllBytes(folder.getRoot().toPath().resolve(name)), StandardCharsets.US_ASCII);
    }

    @Test
    public void encoding() throws Exception {
        // Covers register and offset operand forms, jumps to labels declared before and after use,
        // upper-case names and a numbered register.
        assertEquals("", assemble("good.ida",
                "start:  sl $t0, $t1, $t2      # register form\n" +
                "        lw $v0, -4($sp)       # rd, immediate, rs\n" +
                "        jal @start\n" +
                "        j $ra\n" +
                "        jgt @end\n" +
                "        ADD $T0, $12, 1\n" +
                "end:\n" +
                "        nop\n"));
        // Eight words: a leading 0, then one per instruction, with nop written as 0.
        assertEquals("v2.0 raw\n0 31a000e c905fffc ff000001 f0000006 f9000007 6b180001 0\n", hex("good.hex"));
    }

    @Test
    public void encodingFailures() throws Exception {
        String failures = assemble("bad.ida",
                "        foo $t0\n" +
                "        add $t0, $0, 1, 2\n" +
                "        add $t0, $32, 1\n" +
                "        add 5, $0, 1\n");
        // Any failure means no .hex file is written at all.
        assertFalse(Files.exists(folder.getRoot().toPath().resolve("bad.hex")));
        // Each failure prints its message, two lines of '   | ', then path | LINE | COLUMN; foo,
        // after eight spaces, sits in column 9.
        assertTrue(failures, failures.contains("UNKNOWN INSTRUCTION NAME, ASSUMING NOP\n   | \n   | "
                + folder.getRoot().toPath().resolve("bad.ida") + " | LINE 1 | COLUMN 9"));
        assertTrue(failures, failures.contains("TOO MANY ARGUMENTS FOR INSTRUCTION ADD: EXPECTED 3, FOUND 4"));
        assertTrue(failures, failures.contains("UNPARSABLE REGISTER"));
        assertTrue(failures, failures.contains("EXPECTED REGISTER"));
        // The 5 in '        add 5' is at column 13, where a register was expected.
        assertTrue(failures, failures.contains("bad.ida | LINE 4 | COLUMN 13"));

        // A name not ending in .ida is refused before anything is assembled.
        assertTrue(assemble("notes.txt", "add $0, $0, 0\n").startsWith("FILE IS NOT A '.IDA' FILE"));
    }
}
