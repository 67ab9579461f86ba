/*
 * Holds a halfword data address that wraps into 0..2^25-1, and reads or writes 16-bit values in a
 * run-length store through it.
 */
package cs61c.ida.emulate;

public class Address25 {
    public static final int ADDRESS_SPACE = 1 << 25;

    protected final int addressValue;

    public Address25(int addressValue) {
        this(addressValue, 0);
    }

    private Address25(int baseAddressValue, int offset) {
        this.addressValue =
                (int)((((long)baseAddressValue + (long)offset) % ADDRESS_SPACE + ADDRESS_SPACE) % ADDRESS_SPACE);
    }

    public final Address25 next() {
        return new Address25(this.addressValue, 1);
    }

    public final void store(RunLengthArray contents, short value) {
        contents.put(this.addressValue, value);
    }

    /**
     * Narrows the stored int to its low 16 bits as a signed short.
     */
    public final short load(RunLengthArray contents) {
        return (short)(contents.get(this.addressValue));
    }
}
