/*
 * Holds 2^24 instruction words in a run-length store, filled in order by append and read by a
 * 24-bit address.
 */
package cs61c.ida.emulate;

public class Memory32 implements Memory {

    private final RunLengthArray contents = new RunLengthArray(Address24.ADDRESS_SPACE);
    private int next = 0;

    @Override
    public boolean append(int instruction) {
        // Stops accepting values once every address has been filled.
        if (this.next >= this.contents.length) {
            return false;
        } else {
            this.contents.put(this.next, instruction);
            this.next += 1;
            return true;
        }
    }

    public final int load(Address24 address) {
        return address.load(this.contents);
    }
}
