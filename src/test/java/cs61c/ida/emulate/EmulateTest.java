/*
 * Checks emulator parts: RunLengthArray against a plain array, Memory16 halfword addressing, and
 * the reference CPU image running single instructions built by the Assemble encoders. The CPU
 * tests share the registers field. JUnit makes a new instance per test method, so each method
 * starts with a new RegisterFile, while values carry over from one exec to the next within it.
 */
package cs61c.ida.emulate;

import static org.junit.Assert.assertEquals;

import cs61c.ida.assemble.Assemble;
import cs61c.ida.main.Schema.JumpCode;
import cs61c.ida.main.Schema.OpCode;
import cs61c.ida.main.Schema.Register;

import java.util.Random;

import org.junit.Test;

public class EmulateTest {

    @Test
    public void runLengthArrayPutGetAndMerge() {
        RunLengthArray array = new RunLengthArray(64);
        int[] model = new int[64];
        // Few values, so that neighbouring runs often become equal and merge.
        Random random = new Random(61);
        // The fixed seed keeps the sequence repeatable, and comparing all 64 cells after every put
        // catches a merge or split that damages a neighbouring run.
        for (int step = 0; step < 2000; step++) {
            int index = random.nextInt(64);
            int value = random.nextInt(3);
            array.put(index, value);
            model[index] = value;
            for (int i = 0; i < 64; i++)
                assertEquals("step " + step + ", index " + i, model[i], array.get(i));
        }
        // get answers -1 outside 0 to 63, and a put at 64 does not make that cell readable.
        array.put(64, 9);
        assertEquals(-1, array.get(64));
        assertEquals(-1, array.get(-1));
    }

    @Test
    public void memory16WordsAndHalves() {
        Memory16 memory = new Memory16();
        memory.append(0x12348765);
        // After one append, halfwords 0 and 1 both read the low half 0x8765.
        assertEquals((short) 0x8765, memory.loadHalf(new Address25(0)));
        assertEquals((short) 0x8765, memory.loadHalf(new Address25(1)));

        // storeWord puts the low half at the address and the high half after it; loadWord(6) sees
        // 0xCAFE, then an empty halfword 7.
        memory.storeWord(new Address25(5), 0xCAFEBABE);
        assertEquals((short) 0xBABE, memory.loadHalf(new Address25(5)));
        assertEquals((short) 0xCAFE, memory.loadHalf(new Address25(6)));
        assertEquals(0xCAFEBABE, memory.loadWord(new Address25(5)));
        assertEquals(0x0000CAFE, memory.loadWord(new Address25(6)));

        // The last halfword's neighbour is halfword 0.
        memory.storeHalf(new Address25(-1), 0x1234ABCD);
        // Address -1 reaches the last halfword, so this word takes ABCD from there and 8765 from
        // halfword 0.
        assertEquals(0x8765ABCD, memory.loadWord(new Address25(Address25.ADDRESS_SPACE - 1)));
    }

    private final RegisterFile registers = new RegisterFile();

    private void set(Register register, int value) {
        registers.store(new RegisterAddress(register.registerNumber), value);
    }

    private int get(Register register) {
        return registers.load(new RegisterAddress(register.registerNumber));
    }

    /** Runs one instruction at pc 0 on the reference CPU and returns the next pc. */
    private int exec(int instruction) {
        Memory32 instructions = new Memory32();
        instructions.append(instruction);
        // Uses fresh instruction and data memories on each call but the shared registers, and
        // returns the next pc.
        return CPUImages.CORRECT_CPU.exec(Address24.ADDRESS_ZERO, instructions, new Memory16(), registers).addressValue;
    }

    private int alu(OpCode op, int rs, int ri) {
        set(Register.T1, rs);
        set(Register.T2, ri);
        assertEquals(1, exec(Assemble.RTypeReg(op, Register.T0, Register.T1, Register.T2)));
        return get(Register.T0);
    }

    @Test
    public void cpuImageRules() {
        // SL fills the vacated bits with the value's bit 0: 1 gives 0b1111, while 2 gives 0b10000.
        assertEquals(0b1111, alu(OpCode.SL, 1, 3));
        assertEquals(0b10000, alu(OpCode.SL, 2, 3));
        // SR is arithmetic, and REV rotates left, so 1 rotated by 31 lands in bit 31.
        assertEquals(-4, alu(OpCode.SR, -16, 2));
        assertEquals(0x80000000, alu(OpCode.REV, 1, 31));
        assertEquals(0x56781234, alu(OpCode.REV, 0x12345678, 16));
        // Division by zero saturates by the dividend's sign and gives 0 for 0; otherwise it
        // truncates toward zero, so -7/2 is -3.
        assertEquals(Integer.MAX_VALUE, alu(OpCode.DIV, 5, 0));
        assertEquals(Integer.MIN_VALUE, alu(OpCode.DIV, -5, 0));
        assertEquals(0, alu(OpCode.DIV, 0, 0));
        assertEquals(-3, alu(OpCode.DIV, -7, 2));
        assertEquals(0xA345, alu(OpCode.STU, 0x12345, 1));

        set(Register.T1, 10);
        // 0x1FFFF is -1 in 17 bits and is sign-extended, so 10 + -1 = 9.
        exec(Assemble.RTypeImm(OpCode.ADD, Register.T0, Register.T1, 0x1FFFF));
        assertEquals(9, get(Register.T0));
        exec(Assemble.RTypeImm(OpCode.ADD, Register.ZERO, Register.T1, 1));
        assertEquals(0, get(Register.ZERO));
    }

    @Test
    public void jumps() {
        // The condition reads $jc. jgt @10 has rd bits 00100, $v0, which it must not write.
        set(Register.V0, 7);
        set(Register.JC, 0);
        // With $jc at 0, JGT and JNE fall through to 1 while JGE and JEQ go to 10; at -1, JLT is
        // taken and JGE is not.
        assertEquals(1, exec(Assemble.JTypeImm(JumpCode.JGT, 10)));
        assertEquals(10, exec(Assemble.JTypeImm(JumpCode.JGE, 10)));
        assertEquals(10, exec(Assemble.JTypeImm(JumpCode.JEQ, 10)));
        assertEquals(1, exec(Assemble.JTypeImm(JumpCode.JNE, 10)));
        set(Register.JC, -1);
        assertEquals(10, exec(Assemble.JTypeImm(JumpCode.JLT, 10)));
        assertEquals(1, exec(Assemble.JTypeImm(JumpCode.JGE, 10)));
        set(Register.RA, 0x1000005);
        // Only the low 24 bits of $ra form the target, so 0x1000005 jumps to 5.
        assertEquals(5, exec(Assemble.JTypeReg(JumpCode.J, Register.RA)));
        assertEquals(10, exec(Assemble.JTypeImm(JumpCode.JAL, 10)));
        // JAL stores the next pc, 1, in $ra.
        assertEquals(1, get(Register.RA));
        assertEquals(7, get(Register.V0));
    }
}
