package cs61c.ida.main;

import cs61c.ida.assemble.Failure;
import cs61c.ida.assemble.FailureLog;
import cs61c.ida.emulate.Memory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Runs programs in Logisim and reads and writes the Logisim "v2.0 raw" .hex format.
 */
public class LogisimUtility {
    /** Maximum number of values written on one line of a .hex file. */
    private static final int    LOGISIM_MAX_VALUES_PER_LINE = 8;
    /** Number of times the same memory value must occur contiguously in order to be represented with a compressed run length encoding. */
    private static final int    LOGISIM_MIN_VALUES_PER_RUN  = 4;
    /** Readable start-of-file header to ensure that we accidentally don't parse random files. */
    private static final String LOGISIM_HEX_HEADER          = "v2.0 raw";
    /** Separator between the run length and the value of a run-length encoded token. */
    private static final char   LOGISIM_HEX_RUNLENGTH       = '*';
    /** This extension should be appended to Logisim .hex / Emulator .hex files. */
    private static final String LOGISIM_HEX_EXTENSION       = ".hex";

    /**
     * Runs the given program in Logisim with the given CPU circuit file, representing its results using our fancy
     * error reporting system.
     * @param logisimJar location of the Logisim .jar file.
     * @param cpuCirc location of the Logisim cpu .circ file.
     * @param programHex location of the executable program to run.
     */
    public static final void runLogisimWithFancyOutput(
        final Path logisimJar,
        final Path cpuCirc,
        final Path programHex
    ) {
        final StringBuilder output = new StringBuilder();

        if(!logisimProcess(logisimJar, cpuCirc, programHex, output)) {
            Main.errorln("Logisim error: " + output + "!");
            Main.exit();
        }

        final String[] outputLines = output.toString().split("\n");

        final int[] registers = new int[Schema.NUMBER_OF_REGISTERS];

        // Expects one line per register plus one extra line. Only the register lines are parsed;
        // the last line is ignored.
        if(outputLines.length != Schema.NUMBER_OF_REGISTERS + 1) {
            Main.errorln("Logisim error: malformed output (incorrect number of lines)!");
            Main.exit();
        }

        String registerLine;
        for(int i = 0; i < Schema.NUMBER_OF_REGISTERS; i++) {
            registerLine = outputLines[i];
            // A register line must be exactly 46 characters. Dropping the last 7 and removing
            // every non-0/1 character must leave exactly 32 bits.
            if(registerLine.length() != 46) {
                Main.errorln("Logisim error: malformed output (invalid line character length)!");
                Main.exit();
            }

            // Erase all non-binary characters.
            registerLine = registerLine.substring(0, registerLine.length() - 7).replaceAll("[^01]", "");
            if(registerLine.length() != Integer.SIZE) {
                Main.errorln("Logisim error: malformed output (invalid line binary length)!");
                Main.exit();
            }

            try {
                // Parsed as a long because a 32-bit pattern with the top bit set exceeds the int
                // range. The cast keeps the low 32 bits, so all ones becomes -1.
                registers[i] = (int)Long.parseLong(registerLine, 2);
            } catch (final NumberFormatException format) {
                    Main.errorln("Logisim error: malformed output (invalid binary sequence)!");
                    Main.exit();
                    // Stops parsing if Main.exit returns.
                    return;
            }
        }

        // Reuses the builder, which no longer holds the raw Logisim text, for the formatted
        // register dump.
        output.setLength(0);
        Main.printRegisters(registers, false,  output);
        Main.println(output);
    }

    /**
     * Runs the given program in Logisim with the given CPU circuit file.
     * @param logisimJar location of the Logisim .jar file.
     * @param cpuCirc location of the Logisim cpu .circ file.
     * @param programHex location of the executable program to run.
     * @param output Logisim output on success, or a report appended in case of failure.
     * @return true if <b>no</b> errors occurred.
     */
    public static final boolean logisimProcess(
        final Path logisimJar,
        final Path cpuCirc,
        final Path programHex,
        final StringBuilder output
    ) {
        if (!Files.exists(logisimJar)) {
            output.append("Logisim file does not exist");
            return false;
        }

        if (!Files.exists(cpuCirc)) {
            output.append("CPU file does not exist");
            return false;
        }

        if (!Files.exists(programHex)) {
            output.append("hex test case file does not exist");
            return false;
        }

        // Resolved against the working directory, not against the CPU or Logisim paths.
        final Path runningFile = Paths.get("run.circ");

        if (!Files.exists(runningFile)) {
            output.append("running file \"").append(runningFile).append("\" does not exist");
            return false;
        }

        // Runs the "java" found on the PATH of the current process.
        final ProcessBuilder builder = new ProcessBuilder(
            "java",
            // This disables the pop-up window, which we don't want.
            "-Djava.awt.headless=true",
            "-jar",
            logisimJar.toFile().getAbsolutePath(),
            runningFile.toFile().getAbsolutePath(),
            // This enables output, which we desire.
            "-tty", "table",
            // This enables halting, which we require.
            "-tty", "halt",
            // Substitute the circuit referenced as cpu.circ, which Logisim resolves beside run.circ ...
            "-sub", runningFile.toAbsolutePath().resolveSibling(Constants.ASSUMED_CPU_PATH).toString(),
            // ... with the desired CPU .circ file.
            cpuCirc.toFile().getAbsolutePath(),
            // Specify the location of the desired hex file to run.
            "-load", programHex.toFile().getAbsolutePath()
        );

        // Logisim's errors go to ours, so an unread pipe can never fill and stall it.
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);

        try {
            final Process process = builder.start();

            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.US_ASCII))) {
                while (true) {
                    final String line = reader.readLine();
                    // Success only means the output stream reached its end.
                    if (line == null) { return true;}
                    output.append(line).append("\n");
                }
            }
        } catch(IOException e) {
            // A Logisim process failed to run.
            output.append("failed to run Logisim properly");
            return false;
        }
    }

    /**
     * Writes the given values to the given file in the Logisim .hex format.
     * All contiguous runs of values which are equivalent are coalesced according to
     * the Logisim .hex standard.
     *
     * @param sourceFileName file name, whose extension is replaced by .hex if needed.
     * @param values values to export.
     */
    public static void writeHex(
            final String sourceFileName,
            final Iterable<Integer> values) {
        final String fileName = fixExtension(sourceFileName);

        try (final BufferedWriter writer = Files.newBufferedWriter(Paths.get(fileName),
                StandardCharsets.US_ASCII)) {
            writer.write(LOGISIM_HEX_HEADER);
            writer.write("\n");

            // null means no value has been seen yet; lastCounter is the length of the current run
            // of equal values.
            Integer lastValue      = null;
            // valueIndex is the token position within the current output line (0..7). It is
            // carried across runs so a line break lands after every 8 tokens.
            int     lastCounter    = 1, valueIndex = 0;

            for (final Integer value : values) {
                if (lastValue != null) {
                    // equals, not ==, because == on boxed Integers compares references outside the
                    // small cached range.
                    if (value.equals(lastValue)) {
                        // An equivalent value encountered.
                        ++ lastCounter;
                    } else {
                        // A new value: flush the previous run.
                        valueIndex = writeValueCoalesced(valueIndex, lastCounter, lastValue, writer);
                        lastCounter = 1;
                    }
                }

                // This value will be used on next iteration.
                lastValue = value;
            }

            // If this wasn't set, the input integer sequence was empty.
            if (lastValue != null) {
                // This always flushes our data, because lastCounter >= 1:
                writeValueCoalesced(valueIndex, lastCounter, lastValue, writer);
            }
        } catch (final IOException e) {
            // Record the write failure.
            FailureLog.log(new Failure(Constants.IO_BAD_WRITE, fileName));
        }
    }

    /**
     * Ensures that the fileName ends with {@link #LOGISIM_HEX_EXTENSION}.
     * @param fileName input string to fix extensioon.
     * @return a string that ends with {@link #LOGISIM_HEX_EXTENSION}.
     */
    public static String fixExtension(final String fileName) {
        // null is returned unchanged, and names already ending in .hex are kept as they are.
        if (fileName == null || fileName.endsWith(LOGISIM_HEX_EXTENSION)) { return fileName; }
        final int indexOfPeriod = fileName.lastIndexOf('.');
        final int indexOfDirectorySeperator = fileName.lastIndexOf(File.separatorChar);
        final String withExtension;

        // A period counts as an extension only after the last separator. "tests/fib.ida" becomes
        // "tests/fib.hex", while "dir.v1/prog" becomes "dir.v1/prog.hex".
        if ((indexOfPeriod != -1) && (indexOfPeriod > indexOfDirectorySeperator)) {
            withExtension = fileName.substring(0, indexOfPeriod) + LOGISIM_HEX_EXTENSION;
        } else {
            withExtension = fileName + LOGISIM_HEX_EXTENSION;
        }

        return withExtension;
    }

    /**
     * Writes a value repeated {@code valueRepeat} times. Runs of at least {@link #LOGISIM_MIN_VALUES_PER_RUN}
     * are written as a single run-length token, shorter runs as separate tokens.
     *
     * @param valueIndex number of values written to this line so far.
     * @param valueRepeat number of values to write.
     * @param value value to write.
     * @param builder builder to write the values to.
     * @return the new valueIndex after writing the value some number of times.
     * @throws IOException if some underlying IO objects cannot be written to.
     */
    private static int writeValueCoalesced(int valueIndex, final int valueRepeat, final int value, final BufferedWriter builder) throws IOException {

        // A run of 4 or more becomes one token taking one slot on the line. For example, five
        // zeros give "5*0", while three sevens give "7 7 7".
        if (valueRepeat >= LOGISIM_MIN_VALUES_PER_RUN) {
            writeValue(valueIndex, valueRepeat, value, builder);

            valueIndex = nextLineValueIndex(valueIndex);
        } else if (valueRepeat >= 1) {
            for (int valueBegin = 0; valueBegin < valueRepeat; ++valueBegin) {
                writeValue(valueIndex, 1, value, builder);
                valueIndex = nextLineValueIndex(valueIndex);
            }
        }

        return valueIndex;
    }

    /**
     * Get the next line value index after the given {@code lineValueIndex}.
     * @param lineValueIndex line index to compute the next line value index of.
     * @return the next line value index.
     */
    private static int nextLineValueIndex(final int lineValueIndex) {
        // Wraps 7 back to 0, marking the start of a new line.
        return (lineValueIndex + 1) % LOGISIM_MAX_VALUES_PER_LINE;
    }

    /**
     * Writes a single value to the given builder, with no extra controls.
     *
     * @param valueIndex line index of a single value write.
     * @param valueRepeat number of times to repeat the value.
     * @param value value to write.
     * @param builder builder to write the values to.
     * @throws IOException if the writes to the given builder throw exceptions.
     */
    private static void writeValue(final int valueIndex, final int valueRepeat, final int value, final BufferedWriter builder) throws IOException {
        // Construct directly to the builder the value's hex representation.
        final String valueHex = Integer.toHexString(value);

        if (valueRepeat > 1) {
            // Lowercase hex without padding; negative values print as 8 digits, so -1 gives
            // "ffffffff".
            builder.write(String.format("%d%c%s", valueRepeat, LOGISIM_HEX_RUNLENGTH, valueHex));
        } else {
            builder.write(valueHex);
        }

        // A newline follows the 8th token on a line. A partial last line ends with a space and no
        // newline.
        if (nextLineValueIndex(valueIndex) == 0) {
            builder.write("\n");
        } else {
            builder.write(" ");
        }
    }

    /**
     * Reads the given file in the Logisim .hex format into the given memory.
     *
     * @param inputPath path consisting parsable .hex file path.
     * @param writeMemory memory to store the hex file into.
     * @return the number of values written.
     * @throws NumberFormatException If the file contained an unparsable hex digit.
     */
    public static int readHex(final Path inputPath, final Memory writeMemory) throws IOException, NumberFormatException {
        try (final BufferedReader reader = Files.newBufferedReader(inputPath, StandardCharsets.US_ASCII)) {
            final String firstLine = reader.readLine();
            // An empty file and a file without the header both return 0 and leave memory
            // untouched, the same as an empty program.
            if (firstLine == null) {
                // The header may appear anywhere in the first line, because this uses contains
                // rather than startsWith.
                return 0;
            } else if (!firstLine.contains(LOGISIM_HEX_HEADER)) {
                // Not a Logisim .hex file.
                return 0;
            }

            String lastLine;
            int writtenSize = 0;

            while (true) {
                lastLine = reader.readLine();
                if (lastLine == null) { break; }

                writtenSize += processLine(lastLine, writeMemory);
            }

            return writtenSize;
        }
    }

    /**
     * Process a source line of the Logisim file, and flush its output onto the memory.
     *
     * @param sourceLine line to parse for content.
     * @param writeMemory memory to write to.
     * @return the number of values written.
     */
    private static int processLine(
            final String sourceLine,
            final Memory writeMemory) {
        int writtenSize = 0;

        // Split the line into whitespace separated tokens (ignoring whitespace).
        for (final String lineToken : sourceLine.split("\\s+")) {
            // Leading whitespace makes split return an empty first token.
            if (lineToken.isEmpty()) { continue; }
            // Token starts with nonempty content.

            final int valueRepeat;
            final String valueText;

            // Check for a RUN_LENGTH*VALUE token.
            final int asteriskIndex = lineToken.indexOf(LOGISIM_HEX_RUNLENGTH);

            if (asteriskIndex != -1) {
                // Parse the run length.
                valueRepeat = (int)Long.parseLong(lineToken.substring(0, asteriskIndex), 10);
                valueText   = lineToken.substring(asteriskIndex + 1);
            } else {
                valueRepeat = 1;
                valueText   = lineToken;
            }

            // Takes our value text and a repetition number, and stores the value the given number of times.
            writtenSize += processValue((int)Long.parseLong(valueText, 16), valueRepeat, writeMemory);
        }

        return writtenSize;
    }

    /**
     * Adds the given value, the right number of times, to the Ida memory.
     *
     * @param value value to append to the Memory.
     * @param valueRepeat number of times this value should be repeated.
     * @param writeMemory memory to which to write.
     * @return the number of values written.
     */
    private static int processValue(final int value, final int valueRepeat, final Memory writeMemory) {
        int valuesWritten = 0;

        // A run length of zero or less writes nothing.
        for(int i = 0; i < valueRepeat; ++i) {
            // Stops this run when the memory refuses a value. Later tokens still try to append.
            if (!writeMemory.append(value)) { return valuesWritten; }

            ++valuesWritten;
        }

        return valuesWritten;
    }

    /** Not instantiable. */
    private LogisimUtility() {
    }
}
