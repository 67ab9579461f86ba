/*
 * Holds a 24-bit instruction address that wraps into 0..2^24-1, and uses it to index word arrays
 * and run-length stores.
 */
package cs61c.ida.emulate;

public class Address24 {
    public static final int ADDRESS_MAX_VALUE = (1 << 24) - 1;
    public static final int ADDRESS_SPACE = 1 << 24;

    public final static Address24 ADDRESS_MAX = new Address24(ADDRESS_MAX_VALUE);
    public final static Address24 ADDRESS_ZERO = new Address24(0);

    public final int addressValue;

    public Address24(int addressValue) {
        this(addressValue, 0);
    }

    /**
     * Adds in long and then takes a non-negative modulus, so -1 becomes 16777215 and ADDRESS_MAX
     * plus one becomes 0 with no int overflow.
     */
    private Address24(int baseAddressValue, int offset) {
        this.addressValue =
                (int)((((long)baseAddressValue + (long)offset) % ADDRESS_SPACE + ADDRESS_SPACE) % ADDRESS_SPACE);
    }

    public final Address24 next() {
        return new Address24(this.addressValue, 1);
    }

    public final void store(int memory[], int value) {
        memory[this.addressValue] = value;
    }

    public final boolean notGreaterThan(Address24 address) {
        return this.addressValue <= address.addressValue;
    }

    public final int load(RunLengthArray contents) {
        return contents.get(this.addressValue);
    }
}
