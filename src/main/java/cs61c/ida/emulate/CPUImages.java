/*
 * Defines a reference CPU image and twenty variants. Each variant overrides one or two CPUImage
 * hooks, so that a single stage behaves differently from the reference. testImages returns the
 * variants in numbered order as an unmodifiable list, so the same program can be run against each
 * one.
 */
package cs61c.ida.emulate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CPUImages {

    public static final CPUImage CORRECT_CPU = new CPUImage(0);

    /**
     * Every fetch returns 0, so each cycle decodes the all-zero instruction whatever memory holds.
     */
    private static final CPUImage BROKEN_CPU_01 = new CPUImage(1) {

        @Override
        protected int fetchInstruction(Memory32 instructionMemory, Address24 pc) {
            return 0;
        }
    };

    /**
     * jlet is taken only when register 1 is negative and jget only when it is positive, so a zero
     * in register 1 behaves differently from the reference.
     */
    private static final CPUImage BROKEN_CPU_02 = new CPUImage(2) {

        @Override
        protected boolean takeJump(int jumpCode, int r1Datum) {
            return jumpCode == 0x0 // j
                    || jumpCode == 0x7 // jl
                    || jumpCode == 0x1 && r1Datum > 0 // jgt
                    || jumpCode == 0x2 && r1Datum == 0 // jeq
                    || jumpCode == 0x3 && r1Datum < 0 // jlt
                    || jumpCode == 0x4 && r1Datum < 0 // jlet
                    || jumpCode == 0x5 && r1Datum != 0 // jne
                    || jumpCode == 0x6 && r1Datum > 0; // jget
        }
    };

    /**
     * Division by zero gives 0 for every dividend instead of saturating.
     */
    private static final CPUImage BROKEN_CPU_03 = new CPUImage(3) {

        @Override
        protected int executeDIV(int rs, int ri) {
            return ri == 0 ? 0 : rs / ri;
        }
    };

    /**
     * Immediates are zero-extended from 17 bits, so 0x1FFFF yields 131071 rather than -1.
     */
    private static final CPUImage BROKEN_CPU_04 = new CPUImage(4) {

        @Override
        protected int decodeImmediate(int instruction) {
            return instruction & 0x1FFFF;
        }
    };

    /**
     * lw and sw move a single halfword, as lh and sh do.
     */
    private static final CPUImage BROKEN_CPU_05 = new CPUImage(5) {

        @Override
        protected int executeLW(int rs, int ri, Memory16 dataMemory) {
            return executeLH(rs, ri, dataMemory);
        }

        @Override
        protected int executeSW(int rdDatum, int rs, int ri, Memory16 dataMemory) {
            return executeSH(rdDatum, rs, ri, dataMemory);
        }
    };

    /**
     * stu discards rs, leaving the low 15 bits zero.
     */
    private static final CPUImage BROKEN_CPU_06 = new CPUImage(6) {

        @Override
        protected int executeSTU(int rs, int ri) {
            return ri << 15;
        }
    };

    /**
     * jl writes its link into the decoded rd instead of register 6.
     */
    private static final CPUImage BROKEN_CPU_07 = new CPUImage(7) {

        @Override
        protected RegisterAddress overrideRD(int opcode, int jumpCode) {
            return null;
        }
    };

    /**
     * Operands always come from register ri, even when bit 27 is set.
     */
    private static final CPUImage BROKEN_CPU_08 = new CPUImage(8) {

        @Override
        protected boolean useImmediate(int instruction) {
            return false;
        }
    };

    /**
     * Jump targets always come from register ri, even when bit 27 is set.
     */
    private static final CPUImage BROKEN_CPU_09 = new CPUImage(9) {

        @Override
        protected boolean useAddress(int instruction) {
            return false;
        }
    };

    /**
     * xor computes or, which differs only where both inputs have a 1 bit.
     */
    private static final CPUImage BROKEN_CPU_10 = new CPUImage(10) {

        @Override
        protected int executeXOR(int rs, int ri) {
            return executeOR(rs, ri);
        }
    };

    /**
     * Loads use rs alone as the address and ignore ri.
     */
    private static final CPUImage BROKEN_CPU_11 = new CPUImage(11) {

        @Override
        protected int executeLW(int rs, int ri, Memory16 dataMemory) {
            return dataMemory.loadWord(new Address25(rs));
        }

        @Override
        protected int executeLH(int rs, int ri, Memory16 dataMemory) {
            return dataMemory.loadHalf(new Address25(rs));
        }
    };

    /**
     * jeq and jne are never taken.
     */
    private static final CPUImage BROKEN_CPU_12 = new CPUImage(12) {

        @Override
        protected boolean takeJump(int jumpCode, int r1Datum) {
            return jumpCode == 0x0 // j
                    || jumpCode == 0x7 // jl
                    || jumpCode == 0x1 && r1Datum > 0 // jgt
                    || jumpCode == 0x3 && r1Datum < 0 // jlt
                    || jumpCode == 0x4 && r1Datum <= 0 // jlet
                    || jumpCode == 0x6 && r1Datum >= 0; // jget
        }
    };

    /**
     * The jgt and jlt conditions are exchanged.
     */
    private static final CPUImage BROKEN_CPU_13 = new CPUImage(13) {

        @Override
        protected boolean takeJump(int jumpCode, int r1Datum) {
            return jumpCode == 0x0 // j
                    || jumpCode == 0x7 // jl
                    || jumpCode == 0x1 && r1Datum < 0 // jgt
                    || jumpCode == 0x2 && r1Datum == 0 // jeq
                    || jumpCode == 0x3 && r1Datum > 0 // jlt
                    || jumpCode == 0x4 && r1Datum <= 0 // jlet
                    || jumpCode == 0x5 && r1Datum != 0 // jne
                    || jumpCode == 0x6 && r1Datum >= 0; // jget
        }
    };

    /**
     * sl and sr are exchanged; the super calls keep the two overrides from calling each other.
     */
    private static final CPUImage BROKEN_CPU_14 = new CPUImage(14) {

        @Override
        protected int executeSL(int rs, int ri) {
            return super.executeSR(rs, ri);
        }

        @Override
        protected int executeSR(int rs, int ri) {
            return super.executeSL(rs, ri);
        }
    };

    /**
     * mul always yields 0.
     */
    private static final CPUImage BROKEN_CPU_15 = new CPUImage(15) {

        @Override
        protected int executeMUL(int rs, int ri) {
            return 0;
        }
    };

    /**
     * Every instruction writes back: sh and sw put 0 into rd, and every jump writes its link
     * address.
     */
    private static final CPUImage BROKEN_CPU_16 = new CPUImage(16) {

        @Override
        protected boolean writeBack(int opcode, int jumpCode) {
            return true;
        }
    };

    /**
     * lw and sw at an odd halfword address do nothing: the load returns 0 and the store is
     * skipped.
     */
    private static final CPUImage BROKEN_CPU_17 = new CPUImage(17) {

        @Override
        protected int executeLW(int rs, int ri, Memory16 dataMemory) {
            int address = rs + ri;
            if ((address & 0x1) != 0) {
                return 0;
            }
            return dataMemory.loadWord(new Address25(rs + ri));
        }

        @Override
        protected int executeSW(int rdDatum, int rs, int ri, Memory16 dataMemory) {
            int address = rs + ri;
            if ((address & 0x1) != 0) {
                return 0;
            }
            dataMemory.storeWord(new Address25(rs + ri), rdDatum);
            return 0;
        }
    };

    /**
     * Any next pc of 42 or more is replaced by 0xF00000; smaller values pass through.
     */
    private static final CPUImage BROKEN_CPU_18 = new CPUImage(18) {

        @Override
        protected Address24 filterNextPC(Address24 pc) {
            return pc.addressValue >= 42 ? new Address24(0xF00000) : new Address24(pc.addressValue);
        }
    };

    /**
     * The 17-bit immediate is always used, even when bit 27 is clear.
     */
    private static final CPUImage BROKEN_CPU_19 = new CPUImage(19) {

        @Override
        protected boolean useImmediate(int instruction) {
            return true;
        }
    };

    /**
     * The 24-bit address field is always the jump target, even when bit 27 is clear.
     */
    private static final CPUImage BROKEN_CPU_20 = new CPUImage(20) {

        @Override
        protected boolean useAddress(int instruction) {
            return true;
        }
    };

    private static final CPUImage[] TEST_IMAGES = new CPUImage[] {
            BROKEN_CPU_01,
            BROKEN_CPU_02,
            BROKEN_CPU_03,
            BROKEN_CPU_04,
            BROKEN_CPU_05,
            BROKEN_CPU_06,
            BROKEN_CPU_07,
            BROKEN_CPU_08,
            BROKEN_CPU_09,
            BROKEN_CPU_10,
            BROKEN_CPU_11,
            BROKEN_CPU_12,
            BROKEN_CPU_13,
            BROKEN_CPU_14,
            BROKEN_CPU_15,
            BROKEN_CPU_16,
            BROKEN_CPU_17,
            BROKEN_CPU_18,
            BROKEN_CPU_19,
            BROKEN_CPU_20
    };

    public static List<CPUImage> testImages() {
        return Collections.unmodifiableList(Arrays.asList(TEST_IMAGES));
    }

    private CPUImages() {
        // do nothing
    }
}
