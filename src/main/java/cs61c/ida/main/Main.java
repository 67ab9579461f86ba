/*
 * Command-line entry point: it lowercases the first argument into a mode and prints a version
 * banner unless the mode is one of the two silent ones. It then dispatches on mode and argument
 * count to Assemble, Verify, Emulator or LogisimUtility. Every handled combination returns, so any
 * other input falls through to the usage text. The class also holds the print helpers other code
 * calls, plus register-dump formatting that appends into a buffer the caller supplies. A static
 * block turns on headless mode before main runs.
 */
package cs61c.ida.main;

import cs61c.ida.assemble.Assemble;
import cs61c.ida.emulate.Emulator;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

public class Main {

    static {
        // Set in a static initializer so the property is already in place when main starts and
        // before anything it calls can load AWT classes.
        System.setProperty("java.awt.headless", Boolean.TRUE.toString());
    }

    public static void main(String[] args) {
        if (args.length >= 1) {
            // A fixed locale keeps lowercasing independent of the JVM default, where a locale such
            // as Turkish would map "I" to a dotless i and break the mode match.
            final String command = args[0].toLowerCase(Locale.ENGLISH);
            // This first switch only decides on the banner, and the second one dispatches. Silent
            // modes skip the banner so their output is just what Verify prints.
            switch (command) {
                case Constants.MODE_VERIFY_SILENT:
                case Constants.MODE_TESTCASE_SILENT:
                    // No banner in silent mode
                    break;
                default:
                    println("Running Ida.jar version " + Constants.IDA_JAR_VERSION + ".\n-------");
                    break;
            }
            switch (command) {
                case Constants.MODE_ASSEMBLE:
                    // Each later argument is assembled in order. A bare mode with no file names
                    // breaks out to the usage text.
                    if (args.length > 1) {
                        for (int i = 1; i < args.length; i++)
                            Assemble.assemble(args[i]);
                        return;
                    }
                    break;
                case Constants.MODE_TESTCASE:
                    if (args.length == 1) {
                        Verify.verifyImages(false);
                        return;
                    }
                    break;
                case Constants.MODE_TESTCASE_SILENT:
                    if (args.length == 1) {
                        Verify.verifyImages(true);
                        return;
                    }
                    break;
                case Constants.MODE_VERIFY:
                    // The argument count picks the defaults: 1 uses both assumed paths, 2 treats
                    // the argument as the CPU file, and 3 takes the simulator path and then the
                    // CPU file. Any other count falls to usage.
                    switch (args.length) {
                        case 1:
                            Verify.verify(Paths.get(Constants.ASSUMED_LOGISIM_PATH), Paths.get(Constants.ASSUMED_CPU_PATH), false);
                            return;
                        case 2:
                            Verify.verify(Paths.get(Constants.ASSUMED_LOGISIM_PATH), Paths.get(args[1]), false);
                            return;
                        case 3:
                            Verify.verify(Paths.get(args[1]), Paths.get(args[2]), false);
                            return;
                    }
                    break;
                case Constants.MODE_VERIFY_SILENT:
                    switch (args.length) {
                        case 1:
                            Verify.verify(Paths.get(Constants.ASSUMED_LOGISIM_PATH), Paths.get(Constants.ASSUMED_CPU_PATH), true);
                            return;
                        case 2:
                            Verify.verify(Paths.get(Constants.ASSUMED_LOGISIM_PATH), Paths.get(args[1]), true);
                            return;
                        case 3:
                            Verify.verify(Paths.get(args[1]), Paths.get(args[2]), true);
                            return;
                    }
                    break;
                case Constants.MODE_EMULATE:
                    if (args.length == 2) {
                        Path hex = Paths.get(args[1]);
                        StringBuilder output = new StringBuilder();
                        // The returned flag picks the format. On success the buffer prints as is;
                        // on failure it is prefixed with the file name, for example "\"prog.hex\"
                        // -- " followed by the message.
                        if (Emulator.emulateCPU(hex, false, output))
                            println(output);
                        else
                            println(hex, output);
                        return;
                    }
                    break;
                case Constants.MODE_LOGISIM:
                    // 4 arguments give simulator, CPU and hex file. 3 use the assumed simulator
                    // path. 2 use both assumed paths, so the one argument is the hex file.
                    switch (args.length) {
                        case 4:
                            LogisimUtility.runLogisimWithFancyOutput(
                                    Paths.get(args[1]),
                                    Paths.get(args[2]),
                                    Paths.get(args[3]));
                            return;
                        case 3:
                            LogisimUtility.runLogisimWithFancyOutput(
                                    Paths.get(Constants.ASSUMED_LOGISIM_PATH),
                                    Paths.get(args[1]),
                                    Paths.get(args[2]));
                            return;
                        case 2:
                            LogisimUtility.runLogisimWithFancyOutput(
                                    Paths.get(Constants.ASSUMED_LOGISIM_PATH),
                                    Paths.get(Constants.ASSUMED_CPU_PATH),
                                    Paths.get(args[1]));
                            return;
                    }
                    break;
            }
        }
        // Reached with no arguments, an unknown mode, or an unsupported argument count.
        println(Constants.INFO_USAGE);
    }

    // General print-line unit-methods

    public static void println(Object message) {
        System.out.println(message);
    }

    public static void errorln(Object message) {
        System.err.println(message);
    }

    public static void println(Path file, Object message) {
        // Prints only the last path element, so a file at tests/a.hex prints as "a.hex" --
        // message.
        println("\"" + file.toFile().getName() + "\" -- " + message);
    }

    // Program termination

    public static void exit() {
        // The exit status is always 0, even after failed tests or an aborted run.
        System.exit(0);
    }

    // Register return printing

    public static void printRegisters(int[] registers, boolean haltPin, StringBuilder buffer) {
        // With haltPin set, every register from 0 up gets a binary line and a halt note. Otherwise
        // a table skips register 0 and shows each other register in hex, unsigned and signed, with
        // its name looked up by number through Schema.register.
        if (haltPin) {
            for (int i = 0; i < Schema.NUMBER_OF_REGISTERS; i++) {
                binaryOutput(i, registers[i], buffer);
            }
            buffer.append("halted due to halt pin\n");
        } else {
            buffer.append("|- R --|--- HEX ----|- UNSIGNED -|-- SIGNED ---|");
            for (int i = 1; i < Schema.NUMBER_OF_REGISTERS; i++) {
                buffer.append("\n");
                buffer.append(String.format("  $%-3s = 0x%08X = %10d = %11d",
                        Schema.register(i).name().toLowerCase(Locale.ENGLISH), registers[i], 0xFFFFFFFFL & registers[i], registers[i]));
            }
        }
    }

    private static void binaryOutput(int index, int value, StringBuilder buffer) {
        // The arithmetic shift copies the sign bit, but binaryPad4 keeps only the low 4 bits, so
        // the top nibble still prints correctly. Seven more nibbles follow, e.g. 0x12345678 gives
        // "0001 0010 0011 0100 0101 0110 0111 1000".
        buffer.append(binaryPad4(value >> 28));
        for (int offset = 6; offset >= 0; offset--)
            buffer.append(" ").append(binaryPad4(value >>> (offset * 4)));
        buffer.append("\t");
        buffer.append(binaryPad5(index));
        buffer.append("\n");
    }

    private static String binaryPad5(int five) {
        // Bit 4 is printed apart from the low nibble, e.g. 19 (0b10011) gives "1 0011". Bits above
        // 4 are ignored.
        return (five & 0x10) != 0 ? "1 " + binaryPad4(five) : "0 " + binaryPad4(five);
    }

    private static String binaryPad4(int four) {
        // Pads from the left and keeps the last four characters, e.g. 5 becomes "00000101" and
        // then "0101".
        String padded = "0000" + Integer.toBinaryString(four & 0xF);
        return padded.substring(padded.length() - 4);
    }

}
