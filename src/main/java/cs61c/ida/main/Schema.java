/*
 * Lookup tables for the instruction set. Plain int constants give the opcode and jump-code
 * numbers, and enums wrap them. Operation joins each mnemonic to its opcode, jump code and
 * argument shape; every jump mnemonic shares the OP_JUMPS opcode and differs only by jump code.
 * Register pairs each register number with its starting value, and a static array built from it
 * gives lookup by number.
 */
package cs61c.ida.main;

public class Schema {

    // Contains operation codes and argument counts for instructions

    public static final int OP_SL = 0;
    public static final int OP_SR = 1;
    public static final int OP_AND = 2;
    public static final int OP_OR = 3;
    public static final int OP_REV = 4;
    public static final int OP_XOR = 5;
    public static final int OP_ADD = 6;
    public static final int OP_SUB = 7;
    public static final int OP_MUL = 8;
    public static final int OP_DIV = 9;
    public static final int OP_LH = 10;
    public static final int OP_SH = 11;
    public static final int OP_LW = 12;
    public static final int OP_SW = 13;
    public static final int OP_STU = 14;
    public static final int OP_JUMPS = 15;

    /**
     * Declared in numeric order, so each constant's ordinal equals its opCode.
     */
    public enum OpCode {
        SL(OP_SL),
        SR(OP_SR),
        AND(OP_AND),
        OR(OP_OR),
        REV(OP_REV),
        XOR(OP_XOR),
        ADD(OP_ADD),
        SUB(OP_SUB),
        MUL(OP_MUL),
        DIV(OP_DIV),
        LH(OP_LH),
        SH(OP_SH),
        LW(OP_LW),
        SW(OP_SW),
        STU(OP_STU),
        JUMPS(OP_JUMPS);
        public final int opCode;
        OpCode(int opCode) {
            this.opCode = opCode;
        }
    }

    // Contains jump codes for jump instructions

    public static final int JC_J = 0;
    public static final int JC_JGT = 1;
    public static final int JC_JEQ = 2;
    public static final int JC_JLT = 3;
    public static final int JC_JLE = 4;
    public static final int JC_JNE = 5;
    public static final int JC_JGE = 6;
    public static final int JC_JAL = 7;

    /**
     * As with OpCode, each ordinal equals its jumpCode.
     */
    public enum JumpCode {
        J(JC_J),
        JGT(JC_JGT),
        JEQ(JC_JEQ),
        JLT(JC_JLT),
        JLE(JC_JLE),
        JNE(JC_JNE),
        JGE(JC_JGE),
        JAL(JC_JAL);
        public final int jumpCode;
        JumpCode(int jumpCode) {
            this.jumpCode = jumpCode;
        }
    }

    /**
     * THREE and THREE_REVERSED both report a count of 3. Code that depends on operand order must
     * compare the constant itself, not the count.
     */
    public enum Arguments {
        ONE(1),     THREE(3),   THREE_REVERSED(3);
        public final int count;
        Arguments(int count) {
            this.count = count;
        }
    }

    /**
     * The constructors chain down to the three-field one. A jump code alone gives OpCode.JUMPS
     * with ONE argument; a true special flag (LH, SH, LW, SW) gives THREE_REVERSED; an opcode
     * alone gives THREE. The jump entries are listed in a different order from JumpCode, so
     * Operation ordinals do not match jump codes.
     */
    public enum Operation {
        SL(OpCode.SL),
        SR(OpCode.SR),
        AND(OpCode.AND),
        OR(OpCode.OR),
        REV(OpCode.REV),
        XOR(OpCode.XOR),
        ADD(OpCode.ADD),
        SUB(OpCode.SUB),
        MUL(OpCode.MUL),
        DIV(OpCode.DIV),
        LH(OpCode.LH, true),
        SH(OpCode.SH, true),
        LW(OpCode.LW, true),
        SW(OpCode.SW, true),
        STU(OpCode.STU),
        J(JumpCode.J),
        JLT(JumpCode.JLT),
        JEQ(JumpCode.JEQ),
        JGT(JumpCode.JGT),
        JGE(JumpCode.JGE),
        JNE(JumpCode.JNE),
        JLE(JumpCode.JLE),
        JAL(JumpCode.JAL),
        // Has no op code, jump code or argument count
        NOP(null, null, null);
        public final OpCode opCode;
        public final JumpCode jumpCode;
        public final Arguments arguments;
        Operation(OpCode opCode, JumpCode jumpCode, Arguments arguments) {
            this.opCode = opCode;
            this.jumpCode = jumpCode;
            this.arguments = arguments;
        }
        Operation(JumpCode jumpCode) {
            this(OpCode.JUMPS, jumpCode, Arguments.ONE);
        }
        Operation(OpCode opCode, boolean special) {
            this(opCode, null, special ? Arguments.THREE_REVERSED : Arguments.THREE);
        }
        Operation(OpCode opCode) {
            this(opCode, false);
        }
    }

    // Contains register codes and initial values

    public enum Register {
        ZERO(0),
        JC(1),
        SP(2),
        FP(3, 0x4A624BF2),
        V0(4, 0xBAACF956),
        V1(5, 0xA15ED9AD),
        RA(6, 0x43920192),
        A0(7, 0xF8914257),
        A1(8, 0xE07D14FE),
        A2(9, 0x51915328),
        A3(10, 0xC41B674D),
        A4(11, 0xE003C4A7),
        T0(12, 0x5795EDD8),
        T1(13, 0xEE73F091),
        T2(14, 0x1B1C2649),
        T3(15, 0x970AFC14),
        T4(16, 0xCCE8BC13),
        T5(17, 0xBD58E4A2),
        T6(18, 0xB868E3F0),
        T7(19, 0x3DF2DEDF),
        T8(20, 0x1911C313),
        T9(21, 0x7BA4F208),
        T10(22, 0x4C8B8CF0),
        T11(23, 0x7E47874C),
        T12(24, 0xAF8C2426),
        T13(25, 0xFD9DDB86),
        T14(26, 0x88811F00),
        T15(27, 0x8213B2CD),
        T16(28, 0xA3B4DC5B),
        T17(29, 0xD7E800FE),
        T18(30, 0x34FE9313),
        T19(31, 0x48AA1870);
        public final int registerNumber;
        public final int initialValue;
        Register(int registerNumber, int initialValue) {
            this.registerNumber = registerNumber;
            this.initialValue = initialValue;
        }
        Register(int registerNumber) {
            this(registerNumber, 0);
        }
    }

    // Contains useful register metadata

    public static final int NUMBER_OF_REGISTERS = Register.values().length;
    /**
     * Static fields and blocks run in textual order, so the array exists before the block fills
     * it. Filling relies on register numbers being distinct and below the array length.
     */
    private static final Register[] registers = new Register[NUMBER_OF_REGISTERS];
    static { for (Register register : Register.values()) { registers[register.registerNumber] = register; } }
    /**
     * Returns null for numbers outside the table, e.g. -1 or 32, rather than throwing.
     */
    public static final Register register(int number) { return number >= 0 && number < registers.length ? registers[number] : null; }
    private Schema() {}
}
