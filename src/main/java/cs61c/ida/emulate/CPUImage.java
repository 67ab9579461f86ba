/*
 * Emulates one instruction per exec call. It fetches a 32-bit word at pc, decodes its fields,
 * reads registers, runs the operation picked by the 4-bit opcode, may write a register, and
 * returns the next pc. Each stage goes through a protected hook method, so a subclass can change
 * one stage while exec keeps the order of stages fixed. Data memory and the register file are
 * shared mutable state passed into each call; the image itself holds only its numeric name.
 */
package cs61c.ida.emulate;

/**
 * An immutable representation of a CPU's behavior, used to emulate it.
 */
public class CPUImage {

    private final int name;

    protected int fetchInstruction(Memory32 instructionMemory, Address24 pc) {
        return instructionMemory.load(pc);
    }

    protected int decodeOpcode(int instruction) {
        return (instruction >> 28) & 0xF;
    }

    protected int decodeJumpCode(int instruction) {
        // The jump code is bits 26-24, which lie inside the rd field of bits 26-22.
        return (instruction >> 24) & 0x7;
    }

    protected int decodeRD(int instruction) {
        return (instruction >> 22) & 0x1F;
    }

    protected int decodeRS(int instruction) {
        return (instruction >> 17) & 0x1F;
    }

    protected int decodeRI(int instruction) {
        return instruction & 0x1F;
    }

    /**
     * Bit 27 selects both the immediate form and the address form, so useAddress reads the same
     * flag.
     */
    protected boolean useImmediate(int instruction) {
        return ((instruction >> 27) & 0x1) == 1;
    }

    protected boolean useAddress(int instruction) {
        return ((instruction >> 27) & 0x1) == 1;
    }

    protected int decodeImmediate(int instruction) {
        // Sign-extends the low 17 bits by shifting them to the top and arithmetic-shifting them
        // back, so 0x1FFFF becomes -1 and 0x0FFFF stays 65535.
        return (instruction << 15) >> 15;
    }

    protected int decodeAddress(int instruction) {
        return instruction & 0xFFFFFF;
    }

    protected int executeSL(int rs, int ri) {
        // When rs is odd, the vacated low bits are filled with ones instead of zeros: rs=1 with
        // shift 2 gives 0b100 | 0b011 = 7. A shift of 0 makes the fill mask 0.
        int select = ri & 0x1F;
        if ((rs & 0x1) != 0) {
            return (rs << select) | (~(0xFFFFFFFF << select));
        } else {
            return rs << select;
        }
    }

    protected int executeSR(int rs, int ri) {
        return rs >> (ri & 0x1F);
    }

    protected int executeAND(int rs, int ri) {
        return rs & ri;
    }

    protected int executeOR(int rs, int ri) {
        return rs | ri;
    }

    /**
     * Each set bit k in the low five bits of ri swaps every pair of adjacent 2^k-bit blocks. For
     * example, ri=0x10 turns 0x12345678 into 0x56781234, and ri=0x1F applies all five swaps, which
     * reverses the bit order.
     */
    protected int executeREV(int rs, int ri) {
        int output = rs;
        for (int step = 0; step < 5; ++step) {
            if (((ri >> step) & 0x1) != 0) {
                output = reverse(output, step);
            }
        }
        return output;
    }

    private static int reverse(int rs, int step) {
        int extent = 1 << step;
        int mask = ~(0xFFFFFFFF << extent);
        int remainder = rs;
        int output = 0;
        // each segment swaps two adjacent blocks of the given extent
        for (int segment = 0; segment < (16 / extent); ++segment) {
            // Unsigned shifts stop the sign bit from spreading; the upper block of each pair moves
            // down and the lower block moves up.
            output |= ((remainder >>> ((segment * 2 * extent) + extent)) & mask) << (segment * 2 * extent);
            output |= ((remainder >>> (segment * 2 * extent)) & mask) << (extent + (segment * 2 * extent));
        }
        return output;
    }

    protected int executeXOR(int rs, int ri) {
        return rs ^ ri;
    }

    protected int executeADD(int rs, int ri) {
        return rs + ri;
    }

    protected int executeSUB(int rs, int ri) {
        return rs - ri;
    }

    protected int executeMUL(int rs, int ri) {
        return rs * ri;
    }

    protected int executeDIV(int rs, int ri) {
        // Division by zero does not throw: it saturates by the sign of rs, and 0/0 gives 0.
        // Otherwise Java truncates toward zero, and Integer.MIN_VALUE / -1 yields
        // Integer.MIN_VALUE.
        if (ri == 0) {
            if (rs < 0) {
                return Integer.MIN_VALUE;
            } else if (rs > 0) {
                return Integer.MAX_VALUE;
            } else {
                return 0;
            }
        } else {
            return rs / ri;
        }
    }

    protected int executeSTU(int rs, int ri) {
        // Keeps the low 15 bits of rs and puts ri above them: rs=0x12345 with ri=3 gives 0x2345 |
        // 0x18000 = 0x1A345.
        return (rs & 0x7FFF) | (ri << 15);
    }

    protected int executeLW(int rs, int ri, Memory16 dataMemory) {
        // rs + ri is a halfword address wrapped into 25 bits; a word spans that halfword and the
        // next one.
        return dataMemory.loadWord(new Address25(rs + ri));
    }

    protected int executeLH(int rs, int ri, Memory16 dataMemory) {
        return dataMemory.loadHalf(new Address25(rs + ri));
    }

    /**
     * Stores return 0 only so they fit the execute switch; writeBack discards the value for sh and
     * sw.
     */
    @SuppressWarnings("SameReturnValue")
    protected int executeSW(int rdDatum, int rs, int ri, Memory16 dataMemory) {
        dataMemory.storeWord(new Address25(rs + ri), rdDatum);
        return 0;
    }

    @SuppressWarnings("SameReturnValue")
    protected int executeSH(int rdDatum, int rs, int ri, Memory16 dataMemory) {
        dataMemory.storeHalf(new Address25(rs + ri), rdDatum);
        return 0;
    }

    protected int computeLinkAddress(Address24 pc) {
        return pc.next().addressValue;
    }

    protected RegisterAddress overrideRD(int opcode, int jumpCode) {
        // Only jl sends its link value to register 6; null means the value goes to the decoded rd.
        if (opcode == 0xF && jumpCode == 0x7) {
            return new RegisterAddress(6);

        } else {
            return null;
        }
    }

    protected boolean takeJump(int jumpCode, int r1Datum) {
        // Each condition tests register 1, which is read before this instruction writes anything.
        return jumpCode == 0x0 // j
                || jumpCode == 0x7 // jl
                || jumpCode == 0x1 && r1Datum > 0 // jgt
                || jumpCode == 0x2 && r1Datum == 0 // jeq
                || jumpCode == 0x3 && r1Datum < 0 // jlt
                || jumpCode == 0x4 && r1Datum <= 0 // jlet
                || jumpCode == 0x5 && r1Datum != 0 // jne
                || jumpCode == 0x6 && r1Datum >= 0; // jget

    }

    /**
     * Decides whether newRdDatum reaches a register: stores never write, and among jumps only jl
     * writes its link.
     */
    protected boolean writeBack(int opcode, int jumpCode) {
        switch (opcode) {
            case 0xB: // sh
            case 0xD: // sw
                return false;
            case 0xF: // jump
                return jumpCode == 0x7;
            default:
                return true;
        }
    }

    protected Address24 nextPC(Address24 pc) {
        return pc.next();
    }

    /**
     * Identity hook applied to every next pc, whether or not a jump was taken.
     */
    protected Address24 filterNextPC(Address24 pc) {
        return pc;
    }

    public final Address24 exec(Address24 pc, Memory32 instructionMemory, Memory16 dataMemory,
                                RegisterFile registers) {

        // fetch
        int instruction = this.fetchInstruction(instructionMemory, pc);

        // decode
        int opcode = (this.decodeOpcode(instruction) & 0xF);
        int jumpCode = (this.decodeJumpCode(instruction) & 0x7);
        RegisterAddress rd = new RegisterAddress(this.decodeRD(instruction) & 0x1F);
        RegisterAddress rs = new RegisterAddress(this.decodeRS(instruction) & 0x1F);
        RegisterAddress ri = new RegisterAddress(this.decodeRI(instruction) & 0x1F);
        // With bit 27 clear, both the operand and the jump target come from register ri.
        int riImmediate = this.useImmediate(instruction) ? this.decodeImmediate(instruction)
                : registers.load(ri);
        int riAddress = this.useAddress(instruction) ? this.decodeAddress(instruction)
                : registers.load(ri);
        // All register reads happen before write-back. An instruction whose rd equals rs therefore
        // sees the old value, and sh and sw store the old contents of rd.
        int rsDatum = registers.load(rs);
        int rdDatum = registers.load(rd);
        int r1Datum = registers.load(new RegisterAddress(1));

        // execute
        int newRdDatum = 0;
        boolean isJumping = false;
        // The opcode is masked to four bits, so all 16 values have a case and newRdDatum is always
        // set.
        switch (opcode) {
            case 0x0: // sl
                newRdDatum = this.executeSL(rsDatum, riImmediate);
                break;
            case 0x1: // sr
                newRdDatum = this.executeSR(rsDatum, riImmediate);
                break;
            case 0x2: // and
                newRdDatum = this.executeAND(rsDatum, riImmediate);
                break;
            case 0x3: // or
                newRdDatum = this.executeOR(rsDatum, riImmediate);
                break;
            case 0x4: // rev
                newRdDatum = this.executeREV(rsDatum, riImmediate);
                break;
            case 0x5: // xor
                newRdDatum = this.executeXOR(rsDatum, riImmediate);
                break;
            case 0x6: // add
                newRdDatum = this.executeADD(rsDatum, riImmediate);
                break;
            case 0x7: // sub
                newRdDatum = this.executeSUB(rsDatum, riImmediate);
                break;
            case 0x8: // mul
                newRdDatum = this.executeMUL(rsDatum, riImmediate);
                break;
            case 0x9: // div
                newRdDatum = this.executeDIV(rsDatum, riImmediate);
                break;
            case 0xA: // lh
                newRdDatum = this.executeLH(rsDatum, riImmediate, dataMemory);
                break;
            case 0xB: // sh
                newRdDatum = this.executeSH(rdDatum, rsDatum, riImmediate, dataMemory);
                break;
            case 0xC: // lw
                newRdDatum = this.executeLW(rsDatum, riImmediate, dataMemory);
                break;
            case 0xD: // sw
                newRdDatum = this.executeSW(rdDatum, rsDatum, riImmediate, dataMemory);
                break;
            case 0xE: // stu
                newRdDatum = this.executeSTU(rsDatum, riImmediate);
                break;
            case 0xF: // jump
                newRdDatum = this.computeLinkAddress(pc);
                // The link value is computed for every jump, but writeBack keeps it only for jl.
                isJumping = takeJump(jumpCode, r1Datum);
                break;
        }

        // write-back
        if (this.writeBack(opcode, jumpCode)) {
            RegisterAddress override = this.overrideRD(opcode, jumpCode);
            // RegisterFile ignores stores to register 0.
            registers.store(override != null ? override : rd, newRdDatum);
        }

        // A taken jump goes to the target; otherwise execution moves to pc + 1. Both wrap modulo
        // 2^24.
        return this.filterNextPC(isJumping ? new Address24(riAddress) : this.nextPC(pc));
    }

    public CPUImage(int name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        // The name is printed as two digits, so 7 prints as 07, and hashCode is derived from that
        // string.
        return String.format("%02d", name);
    }

    @Override
    public final int hashCode() {
        return toString().hashCode();
    }
}
