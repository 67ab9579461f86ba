/*
 * Holds 2^25 signed halfwords in a run-length store and reads or writes them one at a time or as
 * 32-bit words spanning two consecutive halfwords.
 */
package cs61c.ida.emulate;

public class Memory16 implements Memory {

    private final RunLengthArray contents = new RunLengthArray(Address25.ADDRESS_SPACE);
    private int next = 0;

    @Override
    public boolean append(int instruction) {
        // Each append takes two slots, and both get the low 16 bits of the value; it fails when
        // fewer than two slots remain.
        if (this.next + 1 >= this.contents.length) {
            return false;
        } else {
            this.contents.put(this.next, (short)instruction);
            this.contents.put(this.next + 1, (short)instruction);
            this.next += 2;
            return true;
        }
    }

    public final short loadHalf(Address25 address) {
        return address.load(this.contents);
    }

    public final void storeHalf(Address25 address, int value) {
        address.store(this.contents, (short)value);
    }

    public final int loadWord(Address25 address) {
        // The low half is at the address and the high half at the next one: 0x1234 then 0xABCD
        // give 0xABCD1234. The next address wraps at 2^25.
        return (0xFFFF & address.load(this.contents))
                | ((0xFFFF & address.next().load(this.contents)) << 16);
    }

    public final void storeWord(Address25 address, int value) {
        address.store(this.contents, (short) (0xFFFF & value));
        address.next().store(this.contents, (short) (0xFFFF & (value >> 16)));
    }
}
