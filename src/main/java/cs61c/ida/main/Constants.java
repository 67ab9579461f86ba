package cs61c.ida.main;

/**
 * <p>
 * Constant Strings used by this codebase.
 * Use this class to specify all messages which end up displayed to the user.
 * </p>
 */
public class Constants {
    /** Version number of this .jar file. */
    public static final int IDA_JAR_VERSION = 1;

    /** 17-bit immediate number assembler warning. */
    public static final String OVERFLOWING_IMM17               = "Immediate number cannot fit in 17 bits";
    /** 24-bit immediate number assembler warning. */
    public static final String OVERFLOWING_IMM24               = "Immediate number cannot fit in 24 bits";


    /** Unknown instruction name warning. */
    public static final String UNPARSABLE_OP                   = "Unknown instruction name, assuming " + Schema.Operation.NOP.name();
    /** Unparsable register warning. */
    public static final String UNPARSABLE_REGISTER             = "Unparsable register";
    /** Not a register warning. */
    public static final String EXPECTED_REGISTER               = "Expected register";
    /** Not a label warning. */
    public static final String EXPECTED_LABEL                  = "Expected label";
    /**
     * Instruction not given enough arguments.
     * Required format arguments:
     * <pre>
     * 1: string name
     * 2: int expected
     * 3: int found
     * </pre>
     */
    public static final String NOT_ENOUGH_ARGUMENTS_$NAME_$EXPECTED_$FOUND = "Not enough arguments for instruction %s: expected %d, found %d";
    /**
     * Instruction given too many arguments warning.
     * Required format arguments:
     * <pre>
     * 1: string name
     * 2: int expected
     * 3: int found
     * </pre>
     */
    public static final String     TOO_MANY_ARGUMENTS_$NAME_$EXPECTED_$FOUND = "Too many arguments for instruction %s: expected %d, found %d";
    /** Undeclared label warning. */
    public static final String UNDECLARED_LABEL                = "Undeclared label";
    /** Redeclared label warning. */
    public static final String REDECLARED_LABEL                = "Redclared label";

    /** Unparsable file warning. */
    public static final String IO_BAD_READ                     = "Failed to read from text file";
    /** Unparsable file warning. */
    public static final String IO_BAD_READ_NOT_IDA             = "File is not a '.ida' file";
    /** Unwritable file warning. */
    public static final String IO_BAD_WRITE                    = "Failed to write to text file";

    /**
     * General digit parsing warning.
     * Required format arguments:
     * <pre>
     * 1: int radix
     * </pre>
     */
    public static final String PR_DIGIT_TOO_LARGE_$RADIX       = "Invalid base-%d digit";
    /** General digit parsing warning. */
    public static final String PR_INVALID_ANY_DIGIT            = "Character is not a digit";
    /** When a positive number is too large for 32 bits. */
    public static final String PR_POSITIVE_TOO_LARGE_32        = "Positive number is too large to parse";
    /** When a negative number is too large for 32 bits. */
    public static final String PR_NEGATIVE_TOO_LARGE_32        = "Negative number is too large to parse";


    /** CPU circuit file is usually placed at this location. */
    public static final String ASSUMED_CPU_PATH                = "cpu.circ";
    /** Logisim.jar is usually placed at this location. */
    public static final String ASSUMED_LOGISIM_PATH            = "Logisim.jar";

    /** Command-line argument which states that one or more files should be assembled. */
    public static final String MODE_ASSEMBLE                   = "-a";
    /** Command-line argument which states that a hex file should be read and emulated. */
    public static final String MODE_EMULATE                    = "-e";
    /** Command-line argument which states that a hex file should be run in Logisim to be displayed. */
    public static final String MODE_LOGISIM                    = "-l";
    /** Command-line argument which runs the verification program on all test cases, reporting verbosely. */
    public static final String MODE_VERIFY                     = "-v";
    /** Command-line argument which runs the broken emulators on all test cases, reporting verbosely. */
    public static final String MODE_TESTCASE                   = "-t";
    /**
     * Command-line argument which runs the verification program on all test cases,
     * reporting the number of passed test cases and listing the failed ones.
     */
    public static final String MODE_VERIFY_SILENT              = "-vs";
    /**
     * Command-line argument which runs the broken emulators on all test cases,
     * reporting the number of broken emulators proven and listing the unproven ones.
     */
    public static final String MODE_TESTCASE_SILENT            = "-ts";

    /** Usage message for when the user misuses the command-line arguments. */
    public static final String INFO_USAGE                      =
        "Usage: java -jar Ida.jar [options]\n"                    +
        "\n"                                                     +
        "  " + MODE_ASSEMBLE + " PROGRAM_IDA...\n"                +
        "\n"                                                     +
        "Assembles the given Ida programs from .ida files into Logisim-compatable .hex files."            +
        " This command usually should have the argument \"tests/*.ida\", to assemble all test cases."     +
        "\n\n"                                                   +
        "  " + MODE_EMULATE + " PROGRAM_HEX\n"                +
        "\n"                                                     +
        "Runs the given .hex program on the Ida processor emulator, displaying fancy register output data upon completion."            +
        " For example, to run the fib test, the argument might be \"tests/fib.hex\"."     +
        "\n\n"                                                   +
        "  " + MODE_LOGISIM + " [[LOGISIM_JAR] CPU_CIRC] PROGRAM_HEX\n"                +
        "\n"                                                     +
        "Runs the given .hex program using Logisim, displaying fancy register output data upon completion."            +
        " You must also specify the location of the Logisim .jar file as well as your CPU circuit file."     +
        " For example, to run the fib test, the arguments might be \"logisim.jar cpu.circ tests/fib.hex\"."     +
        "\n\n"                                                   +
        "  " + MODE_VERIFY + " [[LOGISIM_JAR] CPU_CIRC]\n"                +
        "\n"                                                     +
        "Runs the verification program on all tests cases in the test directory, and reports results verbosely."            +
        " You must also specify the location of the Logisim .jar file as well as your CPU circuit file."     +
        " For example, the arguments might be \"logisim.jar cpu.circ\"."     +
        "\n\n"                                                   +
        "  " + MODE_TESTCASE + "\n"                                 +
        "\n"                                                     +
        "Runs the broken emulators on all tests cases in the test directory, and reports results verbosely."             +
        "\n\n"                                                   +
        "---\n"                                                  +
        "Note: these remaining options are not particularly useful." +
        "\n\n\n"                                                 +
        "  " + MODE_VERIFY_SILENT + " [[LOGISIM_JAR] CPU_CIRC]\n"                +
        "\n"                                                     +
        "Runs the verification program on all tests cases in the test directory."            +
        " This reports tne number of test cases definitely passed. Then, failed test cases are listed."      +
        " You must also specify the location of the Logisim .jar file as well as your CPU circuit file."     +
        " For example, the arguments might be \"logisim.jar cpu.circ\"."     +
        "\n\n"                                                   +
        "  " + MODE_TESTCASE_SILENT + "\n"                                 +
        "\n"                                                     +
        "Runs the broken emulators on all tests cases in the test directory, and reports results only the number of broken emulators proven." +
        " Then, unproven broken emulators are listed." +
        "\n\n";


    /** Not instantiable. */
    private Constants() { }
}
