/*
 * Holds the register values, each starting from that register's initial value in Schema. Writes to
 * register 0 are dropped, so it keeps its initial value.
 */
package cs61c.ida.emulate;

import cs61c.ida.main.Main;
import cs61c.ida.main.Schema;

public class RegisterFile {

    private final int[] contents = new int[Schema.NUMBER_OF_REGISTERS];

    public RegisterFile() {
        for (int i = 0; i < Schema.NUMBER_OF_REGISTERS; ++i) {
            this.contents[i] = Schema.register(i).initialValue;
        }
    }

    public final int load(RegisterAddress address) {
        return address.load(this.contents);
    }

    public final void store(RegisterAddress address, int value) {
        if (!address.isZero()) {
            address.store(this.contents, value);
        }
    }

    public final void printRegisters(boolean print, StringBuilder message) {
        // Main decides the formatting and whether anything is printed.
        Main.printRegisters(this.contents, print, message);
    }
}
