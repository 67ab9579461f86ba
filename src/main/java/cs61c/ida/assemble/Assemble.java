package cs61c.ida.assemble;

import static cs61c.ida.assemble.TokenType.REGISTER;
import static cs61c.ida.main.Schema.Operation.NOP;
import static cs61c.ida.main.Schema.Register.ZERO;

import cs61c.ida.main.Constants;
import cs61c.ida.main.LogisimUtility;
import cs61c.ida.main.Schema;
import cs61c.ida.main.Schema.JumpCode;
import cs61c.ida.main.Schema.OpCode;
import cs61c.ida.main.Schema.Operation;
import cs61c.ida.main.Schema.Register;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public final class Assemble {

	/**
	 * Assembles one file. Output is written only when no failure was logged, and every logged
	 * failure is printed at the end.
	 */
	public static void assemble(String targetPath) {
		// The log is static and shared between runs, so it must be cleared before scanning starts.
		FailureLog.reset();

		// Failure: file must have a valid file extension
		if (!targetPath.toLowerCase(Locale.ENGLISH).endsWith(".ida")) {
			FailureLog.log(new Failure(Constants.IO_BAD_READ_NOT_IDA, targetPath));
		} else {
			List<Queue<Token>> operations = new ArrayList<Queue<Token>>();
			Labels labels = new Labels();

			TokenScanner.run(targetPath, operations, labels);

			List<Integer> assembled = new ArrayList<Integer>();
			for (Queue<Token> operation : operations) {
				// Each scanned operation adds exactly one word, failed ones included, so a word's
				// index matches the address its labels were given.
				assembled.add(parse(operation, labels));
			}

			if (FailureLog.isEmpty()) {
				LogisimUtility.writeHex(targetPath, assembled);
			}
		}

		FailureLog.print();
	}

	/**
	 * Encodes one tokenized line. The first token is the operation name, matched
	 * case-insensitively. Every failure yields 0 so the output still holds one word per operation.
	 */
	private static int parse(Queue<Token> operation, Labels labels) {
		Token opToken = operation.poll();
		Operation op;
		try {
			op = Operation.valueOf(opToken.stringValue.toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException e) {
			// Unparsable operation
			FailureLog.log(opToken.error(Constants.UNPARSABLE_OP));
			return 0;
		}

		// NOP instructions can be skipped
		if (op == NOP) {
			return 0;
		}

		// Make sure # of arguments matches expected amount
		int nArgs = operation.size();
		// The operation token was already polled, so nArgs counts only the arguments.
		int expectedArgs = op.arguments.count;
		if (expectedArgs < nArgs) {
			FailureLog.log(opToken.error(String.format(
						Constants.TOO_MANY_ARGUMENTS_$NAME_$EXPECTED_$FOUND,
						op.name(), expectedArgs, nArgs)));
			return 0;
		}
		if (expectedArgs > nArgs) {
			FailureLog.log(opToken.error(String.format(
						Constants.NOT_ENOUGH_ARGUMENTS_$NAME_$EXPECTED_$FOUND,
						op.name(), expectedArgs, nArgs)));
			return 0;
		}

		// Aggregate (and parse) generic-named fields in instruction's fields
		// to the fields defined for each instruction type (J-, R-, ...)
		switch (op.arguments) {
			case ONE:
				return parseJType(operation, op.jumpCode, labels);
			case THREE_REVERSED:
				// The reversed form lists its operands as rd, second source, rs.
				return parseRTypeReversed(operation, op.opCode);
			case THREE:
				return parseRType(operation, op.opCode);
			default:
				FailureLog.log(opToken.error(null));
				return 0;
		}
	}

	private static int parseJType(Queue<Token> arguments,
			Schema.JumpCode jumpCode, Labels labels) {
		Token i1 = arguments.poll();

		// A '$' token jumps through a register. Anything else is an immediate or an '@' label.
		if (i1.type == REGISTER) {
			return JTypeReg(jumpCode, parseRegister(i1));
		}
		return JTypeImm(jumpCode, Immediates.imm24(i1, labels));
	}

	private static int parseRType(Queue<Token> arguments, Schema.OpCode opCode) {
		Register rd = parseRegister(arguments.poll());
		Register rs = parseRegister(arguments.poll());
		Token i1 = arguments.poll();

		// A register as the third operand selects the register form. Otherwise the operand is read
		// as a 17-bit immediate.
		if (i1.type == REGISTER) {
			return RTypeReg(opCode, rd, rs, parseRegister(i1));
		}
		return RTypeImm(opCode, rd, rs, Immediates.imm17(i1));
	}

	private static int parseRTypeReversed(Queue<Token> arguments,
			Schema.OpCode opCode) {
		Register rd = parseRegister(arguments.poll());
		Token i1 = arguments.poll();
		Register rs = parseRegister(arguments.poll());

		if (i1.type == REGISTER) {
			return RTypeReg(opCode, rd, rs, parseRegister(i1));
		}
		return RTypeImm(opCode, rd, rs, Immediates.imm17(i1));
	}

	/**
	 * Named constants are tried first, then a plain decimal number. Any failure is logged and
	 * falls back to ZERO so encoding can continue.
	 */
	private static Register parseRegister(Token register) {
		if (register.type != REGISTER) {
			FailureLog.log(register.error(Constants.EXPECTED_REGISTER));
			return ZERO;
		}
		// Try interpreting as a special register constant
		try {
			return Register.valueOf(register.stringValue.toUpperCase(Locale.ENGLISH));
		} catch (IllegalArgumentException e) {
			// Cannot parse register, interpret as generic register
			Register parsedRank = Schema.register(
					(int) NumberParser.parseUDecimal(register.stringValue, register));
			// A null result means the number names no register.
			if (parsedRank == null) {
				FailureLog.log(register.error(Constants.UNPARSABLE_REGISTER));
				return ZERO;
			}
			return parsedRank;
		}
	}

	/**
	 * Layout: op[31:28] | immediate flag[27] | jump[26:24] | immediate[23:0]
	 * 
	 * @param jumpCode
	 * @param immediate Only the low 24 bits are kept
	 * @return The encoded instruction
	 */
	public static final int JTypeImm(JumpCode jumpCode, long immediate) {
		// The fields never overlap, so OR-ing them is the same as adding them.
		return
			opBits(Schema.OpCode.JUMPS) |
			jumpCodeBits(jumpCode) |
			immediateBit(true) |
			imm24Bits(immediate);
	}

	/**
	 * Layout: op[31:28] | immediate flag[27] | jump[26:24] | register[4:0]
	 * 
	 * @param jumpCode
	 * @param register An unsigned 5-bit register ID
	 * @return The encoded instruction
	 */
	public static final int JTypeReg(JumpCode jumpCode, Register register) {
		return
			opBits(Schema.OpCode.JUMPS) |
			jumpCodeBits(jumpCode) |
			immediateBit(false) |
			riBits(register);
	}

	/**
	 * Layout: op[31:28] | immediate flag[27] | rd[26:22] | rs[21:17] | immediate[16:0]
	 * 
	 * @param opCode
	 * @param rd An unsigned 5-bit register ID
	 * @param rs An unsigned 5-bit register ID
	 * @param immediate Only the low 17 bits are kept
	 * @return The encoded instruction
	 */
	public static final int RTypeImm(OpCode opCode, Register rd, Register rs,
			long immediate) {
		// Example: opCode 2, rd 3, rs 4 and immediate 7 give 0x20000000 | 0x08000000 | 0x00C00000
		// | 0x00080000 | 7 = 0x28C80007.
		return
			opBits(opCode) |
			immediateBit(true) |
			rdBits(rd) |
			rsBits(rs) |
			imm17Bits(immediate);
	}
	/**
	 * Layout: op[31:28] | immediate flag[27] | rd[26:22] | rs[21:17] | rr[4:0]
	 * 
	 * @param opCode
	 * @param rd An unsigned 5-bit register ID
	 * @param rs An unsigned 5-bit register ID
	 * @param rr An unsigned 5-bit register ID
	 * @return The encoded instruction
	 */
	public static final int RTypeReg(OpCode opCode, Register rd, Register rs,
			Register rr) {
		// Bits 16:5 stay zero. A clear bit 27 is what tells this form apart from RTypeImm.
		return
			opBits(opCode) |
			immediateBit(false) |
			rdBits(rd) |
			rsBits(rs) |
			riBits(rr);
	}

	/**
	 * @param immediate
	 * @return The immediate bit of an instruction (bit 27)
	 */
	private static int immediateBit(boolean immediate) {
		return immediate ? 0x08000000 : 0;
	}
	/**
	 * @param jumpCode
	 * @return The jump code of an instruction (bits 26-24)
	 */
	private static int jumpCodeBits(JumpCode jumpCode) {
		return (jumpCode.jumpCode & 0x7) << 24;
	}
	/**
	 * @param opCode
	 * @return The operation ID portion of an instruction (bits 31-28)
	 */
	private static int opBits(OpCode opCode) {
		return (opCode.opCode & 0xF) << 28;
	}
	/**
	 * @param rd
	 * @return The rd register portion of an instruction (bits 26-22)
	 */
	private static int rdBits(Register rd) {
		return (rd.registerNumber & 0x1F) << 22;
	}
	/**
	 * @param rs
	 * @return The rs register portion of an instruction (bits 21-17)
	 */
	private static int rsBits(Register rs) {
		return (rs.registerNumber & 0x1F) << 17;
	}
	/**
	 * @param ri
	 * @return The register portion of an instruction (bits 4-0)
	 */
	private static int riBits(Register ri) {
		return ri.registerNumber & 0x1F;
	}
	/**
	 * @param imm A potentially negative value will be interpreted as unsigned
	 * @return The immediate portion of an instruction (bits 23-0)
	 */
	private static int imm24Bits(long imm) {
		// The cast happens before the mask, so -1 becomes 0x00FFFFFF.
		return (int) imm & 0b00000000111111111111111111111111;
	}
	/**
	 * @param imm A potentially larger number will wrap around by excess
	 * @return The immediate portion of an instruction (bits 16-0)
	 */
	private static int imm17Bits(long imm) {
		// For example, 0x20001 keeps only 0x00001.
		return (int) imm & 0b00000000000000011111111111111111;
	}

	private Assemble() { /* Do Nothing */ }

}
