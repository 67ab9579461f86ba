/*
 * Wraps a register number into 0..NUMBER_OF_REGISTERS-1, negatives included, and uses it to index
 * a register array.
 */
package cs61c.ida.emulate;

import cs61c.ida.main.Schema;

public class RegisterAddress {

    private final int addressValue;

    public RegisterAddress(int addressValue) {
        this.addressValue = (int)((((long)addressValue) % Schema.NUMBER_OF_REGISTERS + Schema.NUMBER_OF_REGISTERS) %
                Schema.NUMBER_OF_REGISTERS);
    }

    public final void store(int[] contents, int value) {
        contents[this.addressValue] = value;
    }

    public final int load(int[] contents) {
        return contents[this.addressValue];
    }

    /**
     * RegisterFile uses this to keep register 0 from being written.
     */
    public final boolean isZero() {
        return this.addressValue == 0;
    }
}
