/*
 * Integration tests run the built Ida.jar in a separate java process from a temporary working
 * folder, with one test per command-line option. setUp copies Ida.jar and run.circ from the
 * project folder into it and writes tests/add.ida. ida() returns the process's standard output and
 * keeps its standard error in the stderr field for the caller to inspect. The Logisim tests pass a
 * Logisim jar at a fixed path to the -l and -v options.
 */
package cs61c.ida.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job as a user starts it: java -jar Ida.jar in a working folder that holds Ida.jar,
 * run.circ and tests/.
 */
public class MainIT {

    private static final String LOGISIM = "/usr/share/logisim/logisim.jar";
    /**
     * Leaves $t0 = 5, $t1 = 10 and $v0 = 10 - 3 = 7, the values the emulate table is checked for.
     */
    private static final String ADD_PROGRAM =
            "# add alone, with a register and with an immediate\n" +
            "        add $t0, $0, 5\n" +
            "        add $t1, $t0, $t0\n" +
            "        add $v0, $t1, -3\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path work;
    private String stderr;

    @Before
    public void setUp() throws IOException {
        work = folder.getRoot().toPath();
        Files.copy(Paths.get("Ida.jar"), work.resolve("Ida.jar"));
        Files.copy(Paths.get("run.circ"), work.resolve("run.circ"));
        Files.createDirectory(work.resolve("tests"));
        write("tests/add.ida", ADD_PROGRAM);
    }

    private void write(String name, String text) throws IOException {
        Files.write(work.resolve(name), text.getBytes(StandardCharsets.US_ASCII));
    }

    private String ida(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList("java", "-jar", "Ida.jar"));
        command.addAll(Arrays.asList(args));
        File output = folder.newFile();
        File error = folder.newFile();
        // Both streams go to files, so neither needs draining while the process runs; exit status
        // 0 is required even when the job reports failures, as in assemble().
        Process process = new ProcessBuilder(command).directory(work.toFile())
                .redirectOutput(output).redirectError(error).start();
        assertEquals(0, process.waitFor());
        stderr = new String(Files.readAllBytes(error.toPath()), StandardCharsets.US_ASCII);
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.US_ASCII);
    }

    private void assembleTests(String... names) throws Exception {
        // Each file is assembled by its own process.
        for (String name : names)
            ida("-a", "tests/" + name + ".ida");
    }

    @Test
    public void usage() throws Exception {
        // Without options the usage goes to standard output; an unknown option prints the version
        // banner first.
        assertTrue(ida().startsWith("Usage: java -jar Ida.jar [options]"));
        String wrong = ida("-x");
        assertTrue(wrong.startsWith("Running Ida.jar version 1.\n-------\nUsage: java -jar Ida.jar"));
        assertTrue(ida("-e").contains("Usage:"));
    }

    @Test
    public void assemble() throws Exception {
        write("tests/bad.ida", "# comment\nstart:\n        add $t0, $0\n");
        // A failing file does not stop the other one from being written.
        ida("-a", "tests/add.ida", "tests/bad.ida");
        assertEquals("v2.0 raw\n0 6b000005 6358000c 691bfffd ",
                new String(Files.readAllBytes(work.resolve("tests/add.hex")), StandardCharsets.US_ASCII));
        assertFalse(Files.exists(work.resolve("tests/bad.hex")));
        assertTrue(stderr, stderr.contains("NOT ENOUGH ARGUMENTS FOR INSTRUCTION ADD: EXPECTED 3, FOUND 2"));
        // The location shows the path as it was given on the command line.
        assertTrue(stderr, stderr.contains("tests/bad.ida | LINE 3 | COLUMN 9"));
    }

    @Test
    public void emulate() throws Exception {
        write("tests/loop.ida", "end: j @end\n");
        assembleTests("add", "loop");
        String table = ida("-e", "tests/add.hex");
        assertTrue(table, table.contains("\n  $t0  = 0x00000005 =          5 =           5\n"));
        assertTrue(table, table.contains("\n  $t1  = 0x0000000A =         10 =          10\n"));
        assertTrue(table, table.contains("\n  $v0  = 0x00000007 =          7 =           7\n"));
        // add.ida never writes $t19, yet its row is expected to hold this value.
        assertTrue(table, table.contains("\n  $t19 = 0x48AA1870 = 1219106928 =  1219106928"));
        // loop.ida jumps to itself forever, so the run is cut off and reported under the bare file
        // name.
        assertEquals("Running Ida.jar version 1.\n-------\n"
                + "\"loop.hex\" -- program was cut off and skipped; consider making it shorter\n",
                ida("-e", "tests/loop.hex"));
    }

    @Test
    public void runInLogisim() throws Exception {
        // ./cpu.circ, the one run.circ names, is the bare skeleton: Logisim must run add.circ.
        Files.copy(Paths.get("src/main/resources/cs61c/ida/check/cpu.circ"), work.resolve("cpu.circ"));
        Files.copy(Paths.get("src/test/resources/add-cpu.circ"), work.resolve("add.circ"));
        assembleTests("add");
        // Logisim's run of add.circ must print the same table as the emulator.
        assertEquals(ida("-e", "tests/add.hex"), ida("-l", LOGISIM, "add.circ", "tests/add.hex"));
    }

    @Test
    public void verifyCPU() throws Exception {
        Files.copy(Paths.get("src/test/resources/add-cpu.circ"), work.resolve("cpu.circ"));
        write("tests/sub.ida", "        sub $t0, $0, 5\n");
        assembleTests("add", "sub");
        // -v checks cpu.circ, then runs each .hex in tests and scores one point per pass; -vs
        // condenses that to one line starting with the score.
        String report = ida("-v", LOGISIM, "cpu.circ");
        assertTrue(report, report.contains("PASS -- \"cpu.circ\".\n"));
        assertTrue(report, report.contains("PASS -- \"add.hex\".\n+1, CPU passed the test.\n"));
        assertTrue(report, report.contains("FAIL -- \"sub.hex\".\n+0, CPU failed the test.\n"));
        assertTrue(report, report.endsWith("Score: 1/2\n\n"));
        assertEquals("1 - Score: 1/2; Failed: sub.hex\n", ida("-vs", LOGISIM, "cpu.circ"));
    }

    @Test
    public void testTheTests() throws Exception {
        assembleTests("add");
        String report = ida("-t");
        // Here the scored CPUs are the broken ones: one counts when a test fails on it, as add.hex
        // does on BROKEN_CPU_04. The -ts line lists the sixteen not caught, leaving 4 of 20.
        assertTrue(report, report.contains("Running test cases on CPU: \"BROKEN_CPU_04\".\nFAIL -- \"add.hex\".\n"));
        assertTrue(report, report.contains("\n04:  add.hex\n05: --\n"));
        assertTrue(report, report.endsWith("Score: 4/20\n\n"));
        assertEquals("4 - Score: 4/20; Failed: BROKEN_CPU_02, BROKEN_CPU_03, BROKEN_CPU_05, BROKEN_CPU_06, "
                + "BROKEN_CPU_07, BROKEN_CPU_09, BROKEN_CPU_10, BROKEN_CPU_11, BROKEN_CPU_12, BROKEN_CPU_13, "
                + "BROKEN_CPU_14, BROKEN_CPU_15, BROKEN_CPU_16, BROKEN_CPU_17, BROKEN_CPU_18, BROKEN_CPU_20\n",
                ida("-ts"));
    }
}
