/*
 * Appends values in order; false means the memory is full.
 */
package cs61c.ida.emulate;

public interface Memory {

    boolean append(int instruction);
}
