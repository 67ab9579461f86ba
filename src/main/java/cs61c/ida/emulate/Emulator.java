/*
 * Runs a program from a hex file on a CPU image for a fixed number of cycles and reports the final
 * registers. Instruction memory and data memory are both loaded from the same file. emulateCPU
 * uses the reference image and also fails when pc has not moved past the program; emulateImage
 * skips that check.
 */
package cs61c.ida.emulate;

import cs61c.ida.main.LogisimUtility;

import java.io.IOException;
import java.nio.file.Path;

public class Emulator {

    /**
     * The loop always runs exactly this many cycles, and nothing stops it early.
     */
    private static final int MAX_TICK_COUNT = 1536;

    public static boolean emulateCPU(Path inputFile, boolean print, StringBuilder message) {
        return emulateWithOptions(CPUImages.CORRECT_CPU, inputFile, print, message, false);
    }

    public static boolean emulateImage(CPUImage cpuImage, Path inputFile, boolean print,  StringBuilder message) {
        return emulateWithOptions(cpuImage, inputFile, print, message, true);
    }

    private static boolean emulateWithOptions(CPUImage cpu, Path inputFile, boolean print, StringBuilder message,
            boolean isTestImage) {
        // Read instructions from hex
        Memory32 instructionMemory = new Memory32();
        Memory16 dataMemory = new Memory16();
        int instructionCount = 0;
        // With no file, both memories stay all zero and the end address is 0.
        if (inputFile != null) {
            try {
                instructionCount = LogisimUtility.readHex(inputFile, instructionMemory);
                LogisimUtility.readHex(inputFile, dataMemory);
            } catch (IOException | NumberFormatException e) {
                message.append("instruction memory failed to read from file");
                return false;
            }
        }

        // end address of program and start pc address
        Address24 endAddress = new Address24(instructionCount);
        Address24 pc = Address24.ADDRESS_ZERO;

        // initialize register file
        RegisterFile registers = new RegisterFile();

        // run cpu
        int tickCount = 0;
        while (tickCount < MAX_TICK_COUNT) {
            pc = cpu.exec(pc, instructionMemory, dataMemory, registers);
            tickCount += 1;
        }

        // A pc equal to the end address also counts as cut off: with an end address of 10, a final
        // pc of 10 or less fails.
        if (!isTestImage && pc.notGreaterThan(endAddress)) {
            message.append("program was cut off and skipped; consider making it shorter");
            return false;
        }

        registers.printRegisters(print, message);
        return true;
    }

    private Emulator() {
        /* do nothing */
    }
}
