/*
 * Two scoring runs that share static state: the silent flag, the pass and total counters, and a
 * list of failure names. verify checks the CPU circuit, then runs each .hex file in ./tests
 * through the reference emulator and through LogisimUtility, scoring exact output matches.
 * verifyImages reverses the goal: a built-in broken CPU image counts as proven when any test's
 * output differs from the reference. Both end in exit, which prints the score and stops the JVM.
 * abortAll stops the run early the same way.
 */
package cs61c.ida.main;

import cs61c.ida.check.Check;
import cs61c.ida.emulate.CPUImage;
import cs61c.ida.emulate.CPUImages;
import cs61c.ida.emulate.Emulator;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Verify {
    /**
     * Static so both modes, abortAll and exit read the same counters. Each run resets
     * successfulTestCases at its start.
     */
    private static int successfulTestCases, totalTestCases;
    /**
     * In silent mode it collects the names of failures, plus "error" on an abort, for printing
     * after "; Failed: ".
     */
    private static final StringBuilder comments = new StringBuilder();
    private static boolean silentMode;

    public static void verifyImages(boolean silentMode) {
        Verify.silentMode = silentMode;

        successfulTestCases = 0;
        comments.setLength(0);
        logString("");

        List<Path> allTestCases = getTestCases();
        List<CPUImage> allCPUImages = CPUImages.testImages();
        // Here the total counts broken images, not test files.
        totalTestCases = allCPUImages.size();
        Map<CPUImage, List<String>> accumulateTestCases = new HashMap<>();
        // Starts with every test; a test is removed once it exposes any image, so what remains are
        // tests that exposed none.
        Set<Path> unusedTestCases = new HashSet<>(allTestCases);

        for (CPUImage testImage : allCPUImages) {
            final String brokenCPU = "BROKEN_CPU_" + testImage.toString();

            List<String> currentCPUAccumulated = new ArrayList<>();
            accumulateTestCases.put(testImage, currentCPUAccumulated);

            logString("");
            log("Running test cases on CPU: \"" + brokenCPU + "\"");
            boolean passed = false;

            // No early break, so every test runs against every image and the per-image list
            // records all tests that exposed it.
            for (Path test : allTestCases) {
                if (runTestImage(testImage, test)) {
                    passed = true;
                    currentCPUAccumulated.add(test.getFileName().toString());
                    unusedTestCases.remove(test);
                }
            }
            if (passed) {
                successfulTestCases++;
                log("+1, broken CPU was proven");
            } else {
                silentComment(brokenCPU);
                log("+0, broken CPU was not proven");
            }
        }

        logString("");
        logString("--------");
        log("Summary");
        logString("");
        log("Listing proof for each CPU");
        for (CPUImage testImage : allCPUImages) {
            List<String> currentCPUAccumulated = accumulateTestCases.get(testImage);
            if (currentCPUAccumulated.isEmpty()) {
                logString(testImage + ": --");
                continue;
            }
            logString(testImage + ": " + join(currentCPUAccumulated));
        }
        logString("");
        if (unusedTestCases.isEmpty()) {
            logString("Unused test cases: --");
        } else {
            List<String> unusedTestFiles = new ArrayList<>();
            for (Path unusedTestCase : unusedTestCases) {
                unusedTestFiles.add(unusedTestCase.getFileName().toString());
            }
            logString("Unused test cases: " + join(unusedTestFiles));
        }

        exit();
    }

    /**
     * Each item is prefixed with a space, so the result starts with one, e.g. ["a.hex", "b.hex"]
     * gives " a.hex b.hex". Path items are reduced to their file name.
     */
    private static String join(List<?> objects) {
        StringBuilder ret = new StringBuilder();
        for (Object o : objects) {
            if (o instanceof Path)
                o = ((Path) o).getFileName();
            ret.append(' ').append(o.toString());
        }
        return ret.toString();
    }

    /**
     * Returns true only when the image's output differs from the reference emulator. That mismatch
     * is logged as FAIL but counts as proof, and a skipped test never does.
     */
    public static boolean runTestImage(CPUImage image, Path test) {
        StringBuilder emulationData = new StringBuilder();
        if (!Emulator.emulateCPU(test, true, emulationData)) {
            skip(test, emulationData);
            return false;
        }
        final String emulatedCorrectly = emulationData.toString();

        StringBuilder cpuData = new StringBuilder();
        if (!Emulator.emulateImage(image, test, true, cpuData)) {
            skip(test, cpuData);
            return false;
        }
        if (!emulatedCorrectly.equals(cpuData.toString())) {
            fail(test, null);
            return true;
        } else {
            pass(test);
            return false;
        }
    }

    /**
     * The static state is reset first because a previous run in the same JVM could have left it
     * set.
     */
    public static void verify(Path logisimJARFile, Path cpuCircFile, boolean silentMode) {
        Verify.silentMode = silentMode;

        successfulTestCases = 0;
        comments.setLength(0);
        logString("");

        // The CPU check runs before tests are gathered, so a failing check aborts before
        // totalTestCases is assigned in this call.
        checkCPU(cpuCircFile);
        logString("");

        List<Path> testCases = getTestCases();
        totalTestCases = testCases.size();
        List<String> passedTestCases = new ArrayList<>();
        List<String> failedTestCases = new ArrayList<>();

        for (Path testCase : testCases) {
            logString("");
            if (runTest(logisimJARFile, cpuCircFile, testCase)) {
                successfulTestCases++;
                log("+1, CPU passed the test");
                passedTestCases.add(testCase.getFileName().toString());
            } else {
                // Only silent mode records the name, for the final "Failed:" list.
                silentComment(testCase.toFile().getName());
                log("+0, CPU failed the test");
                failedTestCases.add(testCase.getFileName().toString());
            }
        }

        logString("");
        logString("--------");
        log("Summary");
        logString("");
        if (passedTestCases.isEmpty()) {
            logString("Passed tests: --");
        } else {
            logString("Passed tests: " + join(passedTestCases));
        }
        logString("");
        if (failedTestCases.isEmpty()) {
            logString("Failed tests: --");
        } else {
            logString("Failed tests: " + join(failedTestCases));
        }

        exit();
    }

    /**
     * Check.check fills errors with the reasons. A failed check goes to abortAll, which ends the
     * program.
     */
    private static void checkCPU(Path cpuCircFile) {
        log("Checking CPU file");
        StringBuilder errors = new StringBuilder();
        if (!Check.check(cpuCircFile, errors)) {
            abortAll(cpuCircFile, errors);
        } else {
            pass(cpuCircFile);
        }
    }

    /**
     * Collects only the files accepted by HEX_FILES directly inside ./tests. Their order is
     * whatever the directory stream returns. abortAll never returns, so each failed check ends the
     * run.
     */
    private static List<Path> getTestCases() {
        log("Gathering test cases");

        final Path testsDirectory = Paths.get("tests");
        if (!Files.exists(testsDirectory))
            abortAll(testsDirectory, "directory does not exist");

        List<Path> testCases = new ArrayList<>();
        try (DirectoryStream<Path> testStream = Files.newDirectoryStream(testsDirectory, HEX_FILES)) {
            for (Path path : testStream)
                testCases.add(path);
        } catch (IOException ioe) {
            abortAll(testsDirectory, "unknown IO exception involving directory");
        }
        if (testCases.isEmpty())
            abortAll(testsDirectory, "no test cases found in directory");
        // Picks the plural, e.g. 1 gives "Found 1 test case." and 3 gives "Found 3 test cases.",
        // with log adding the period.
        final int length = testCases.size();
        log("Found " + length + " test case" + (length == 1 ? "" : "s"));

        return testCases;
    }

    /**
     * Returns true only on an exact string match between the emulator and circuit outputs. Either
     * run failing is a SKIP and counts as a failure.
     */
    public static boolean runTest(Path logisimJARFile, Path cpuCircFile, Path test) {
        log("Test case: \"" + test.toFile().getName() + "\"");
        log("Running emulator");
        StringBuilder emulationData = new StringBuilder();
        if (!Emulator.emulateCPU(test, true, emulationData)) {
            skip(test, emulationData);
            return false;
        }
        final String emulatedCorrectly = emulationData.toString();
        log("Running Logisim");
        StringBuilder cpuData = new StringBuilder();
        if (!LogisimUtility.logisimProcess(logisimJARFile, cpuCircFile, test, cpuData)) {
            // The skip names the simulator jar rather than the test, since the process run failed
            // and not the comparison.
            skip(logisimJARFile, cpuData);
            return false;
        }
        if (!emulatedCorrectly.equals(cpuData.toString())) {
            fail(test, null);
            return false;
        } else {
            pass(test);
            return true;
        }
    }

    private static final DirectoryStream.Filter<Path> HEX_FILES = new DirectoryStream.Filter<Path>() {
        // The match ignores case, so "A.HEX" is accepted, while a directory named "x.hex" is not.
        public boolean accept(Path entry) throws IOException {
            return !Files.isDirectory(entry) && entry.toString().toLowerCase(Locale.ENGLISH).endsWith(".hex");
        }
    };

    private static void pass(Path file) {
        String message = "PASS";
        if (file != null)
            message += " -- \"" + file.toFile().getName() + "\"";
        log(message);
    }
    /**
     * Null parts are left out, e.g. fail(test, null) logs "FAIL -- \"t.hex\"."
     */
    private static void fail(Path file, Object error) {
        String message = "FAIL";
        if (file != null)
            message += " -- \"" + file.toFile().getName() + "\"";
        if (error != null)
            message += " -- " + error;
        log(message);
    }
    private static void skip(Path file, Object error) {
        String message = "SKIP";
        if (file != null)
            message += " -- \"" + file.toFile().getName() + "\"";
        if (error != null)
            message += " -- " + error;
        log(message);
    }

    /**
     * Only silent mode collects names, joined with ", ", e.g. "a.hex, b.hex".
     */
    private static void silentComment(String message) {
        if (silentMode) {
            if (comments.length() > 0)
                comments.append(", ");
            comments.append(message);
        }
    }
    /**
     * log adds a trailing period; logString prints nothing in silent mode.
     */
    private static void log(Object message) {
        logString(message + ".");
    }
    private static void logString(String message) {
        if (!silentMode)
            Main.println(message);
    }
    /**
     * "error" is appended even in non-silent mode, where it is never printed. Because exit ends
     * the JVM, the caller's code after this call never runs.
     */
    private static void abortAll(Path file, Object error) {
        fail(file, error);
        logString("");
        log("Testing aborted");
        comments.append("error");
        exit();
    }

    /**
     * Silent output is one line, e.g. 3 of 5 with comments "b.hex" gives "3 - Score: 3/5; Failed:
     * b.hex". Otherwise only "Score: 3/5" prints between blank lines.
     */
    private static void exit() {
        logString("");
        final String scoreMessage = "Score: " + successfulTestCases + "/" + totalTestCases;
        if (silentMode) {
            final String silenced = successfulTestCases + " - " + scoreMessage;
            if (comments.length() > 0) {
                Main.println(silenced + "; Failed: " + comments.toString());
            } else {
                Main.println(silenced);
            }
        } else {
            Main.println(scoreMessage);
        }
        logString("");
        Main.exit();
    }

    private Verify() {}
}
