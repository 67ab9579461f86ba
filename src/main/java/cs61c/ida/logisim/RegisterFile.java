/*
 * Simulates, as a Logisim component, a 32-entry register file with three selector-driven read
 * ports, a fixed read of register 1, and a write of the RD-selected register on rising clock
 * edges. Each instance keeps a RegisterFileData, which getState creates on first use and which
 * both propagate and paintInstance read. On each propagation, propagate checks for a clock edge,
 * advances the mode, applies any write and then drives every output. The state counts rising
 * edges. At edge 1536 it snapshots the registers, then steps the test target and value ports
 * through the 32 snapshot entries, and from edge 1568 it raises the halt output.
 */
package cs61c.ida.logisim;

import com.cburch.logisim.data.BitWidth;
import com.cburch.logisim.data.Bounds;
import com.cburch.logisim.data.Direction;
import com.cburch.logisim.data.Value;
import com.cburch.logisim.instance.InstanceData;
import com.cburch.logisim.instance.InstanceFactory;
import com.cburch.logisim.instance.InstancePainter;
import com.cburch.logisim.instance.InstanceState;
import com.cburch.logisim.instance.Port;
import com.cburch.logisim.util.StringGetter;

import cs61c.ida.main.Schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Locale;

public class RegisterFile extends InstanceFactory {
    private static final int DELAY = 8;
    /**
     * Rising-edge count at which updateMode copies the registers into the snapshot and starts
     * stepping the test ports through it.
     */
    private static final int MAX_TICKS_BEFORE_OUTPUT = 1536;
    /**
     * Rising-edge count at which the mode becomes halted, 32 edges after the output count, one
     * edge per snapshot entry.
     */
    private static final int MAX_TICKS_BEFORE_HALTING = 1568;

    /**
     * Indices into the port array built in the constructor; painter and state calls address ports
     * by these, so each must match its slot.
     */
    private static final int CLOCK = 0;
    private static final int REG_WRITE_ENABLE = 1;
    private static final int REG_WRITE_VALUE = 2;
    private static final int RD_SEL = 3;
    private static final int RS_SEL = 4;
    private static final int RI_SEL = 5;
    private static final int RD_READ = 6;
    private static final int RS_READ = 7;
    private static final int RI_READ = 8;
    private static final int JC_READ = 9;
    private static final int TEST_TARGET = 10;
    private static final int TEST_VALUE = 11;
    private static final int TEST_HALT = 12;

    private static final BitWidth BW_1 = BitWidth.create(1);
    private static final BitWidth BW_5 = BitWidth.create(5);
    private static final BitWidth BW_32 = BitWidth.create(32);
    private static final Value ZERO_5 = Value.createKnown(BW_5, 0);
    private static final Value ZERO_32 = Value.createKnown(BW_32, 0);

    /**
     * Component size in pixels; MARGINX and MARGINY inset the register table painted inside the
     * box.
     */
    private static final int WIDTH = 400;
    private static final int HEIGHT = 320;
    private static final int MARGINX = 60;
    private static final int MARGINY = 30;

    /**
     * Wraps a fixed string as the tooltip text Logisim asks each port for.
     */
    private static final class SimpleString implements StringGetter {
        private final String stringValue;

        private SimpleString(String string) {
            this.stringValue = string;
        }

        @Override
        public final String get() {
            return this.stringValue;
        }
    }

    RegisterFile() {
        super("Ida Register File");

        // Bounds are relative to the anchor at the middle of the right edge, so x runs from -400
        // to 0 and y from -160 to 160.
        this.setOffsetBounds(Bounds.create(-RegisterFile.WIDTH, -RegisterFile.HEIGHT / 2, RegisterFile.WIDTH, RegisterFile.HEIGHT));

        // Inputs sit on the left edge at x -400, register outputs on the right edge at x 0, the
        // three test outputs along the top and the clock at the bottom centre. Each port's width
        // must match the Value widths propagate drives onto it.
        final Port[] ports = new Port[13];
        ports[RegisterFile.CLOCK] = new Port(-RegisterFile.WIDTH / 2, RegisterFile.HEIGHT / 2, Port.INPUT, 1);
        ports[RegisterFile.REG_WRITE_ENABLE] = new Port(-RegisterFile.WIDTH, RegisterFile.HEIGHT / 2 - 40, Port.INPUT, 1);
        ports[RegisterFile.REG_WRITE_VALUE] = new Port(-RegisterFile.WIDTH, RegisterFile.HEIGHT / 2 - 20, Port.INPUT, 32);

        ports[RegisterFile.RD_SEL] = new Port(-RegisterFile.WIDTH, -RegisterFile.HEIGHT / 2 + 20, Port.INPUT, 5);
        ports[RegisterFile.RS_SEL] = new Port(-RegisterFile.WIDTH, -RegisterFile.HEIGHT / 2 + 40, Port.INPUT, 5);
        ports[RegisterFile.RI_SEL] = new Port(-RegisterFile.WIDTH, -RegisterFile.HEIGHT / 2 + 60, Port.INPUT, 5);

        ports[RegisterFile.RD_READ] = new Port(0, -RegisterFile.HEIGHT / 2 + 20, Port.OUTPUT, 32);
        ports[RegisterFile.RS_READ] = new Port(0, -RegisterFile.HEIGHT / 2 + 40, Port.OUTPUT, 32);
        ports[RegisterFile.RI_READ] = new Port(0, -RegisterFile.HEIGHT / 2 + 60, Port.OUTPUT, 32);
        ports[RegisterFile.JC_READ] = new Port(0, -RegisterFile.HEIGHT / 2 + 80, Port.OUTPUT, 32);

        ports[RegisterFile.TEST_TARGET] = new Port(-RegisterFile.WIDTH / 2 - 20, -RegisterFile.HEIGHT / 2, Port.OUTPUT, 5);
        ports[RegisterFile.TEST_VALUE] = new Port(-RegisterFile.WIDTH / 2, -RegisterFile.HEIGHT / 2, Port.OUTPUT, 32);

        ports[RegisterFile.TEST_HALT] = new Port(-RegisterFile.WIDTH / 2 + 20, -RegisterFile.HEIGHT / 2, Port.OUTPUT, 1);

        ports[RegisterFile.CLOCK].setToolTip(new SimpleString("Clock"));
        ports[RegisterFile.REG_WRITE_ENABLE].setToolTip(new SimpleString("Write Enable"));
        ports[RegisterFile.REG_WRITE_VALUE].setToolTip(new SimpleString("RD Write Value"));

        ports[RegisterFile.RD_SEL].setToolTip(new SimpleString("RD Select"));
        ports[RegisterFile.RS_SEL].setToolTip(new SimpleString("RS Select"));
        ports[RegisterFile.RI_SEL].setToolTip(new SimpleString("RI Select"));

        ports[RegisterFile.RD_READ].setToolTip(new SimpleString("RD Read Value"));
        ports[RegisterFile.RS_READ].setToolTip(new SimpleString("RS Read Value"));
        ports[RegisterFile.RI_READ].setToolTip(new SimpleString("RI Read Value"));
        ports[RegisterFile.JC_READ].setToolTip(new SimpleString("JC Read Value"));

        ports[RegisterFile.TEST_TARGET].setToolTip(new SimpleString("Test Target"));
        ports[RegisterFile.TEST_VALUE].setToolTip(new SimpleString("Test Value"));
        ports[RegisterFile.TEST_HALT].setToolTip(new SimpleString("Test Halt"));

        this.setPorts(ports);
    }

    @Override
    public void paintInstance(InstancePainter painter) {
        final Graphics graphics = painter.getGraphics();
        final Bounds bounds = painter.getBounds();

        painter.drawBounds();

        // The table is drawn only when the painter shows state. getState creates the data if none
        // exists yet, so painting before any propagation still works.
        if (painter.getShowState()) {
            getState(painter).paint(graphics, bounds.getX() + RegisterFile.MARGINX, bounds.getY() + RegisterFile.MARGINY,
                    bounds.getWidth() - 2 * RegisterFile.MARGINX, bounds.getHeight() - 2 * RegisterFile.MARGINY);
        }

        painter.getGraphics().setColor(Color.GRAY);
        painter.drawPort(RegisterFile.RD_SEL, "RD", Direction.EAST);
        painter.drawPort(RegisterFile.RS_SEL, "RS", Direction.EAST);
        painter.drawPort(RegisterFile.RI_SEL, "RI", Direction.EAST);

        painter.drawPort(RegisterFile.REG_WRITE_ENABLE, "Write", Direction.EAST);
        painter.drawPort(RegisterFile.REG_WRITE_VALUE, "Data", Direction.EAST);

        painter.drawPort(RegisterFile.RD_READ, "$RD", Direction.WEST);
        painter.drawPort(RegisterFile.RS_READ, "$RS", Direction.WEST);
        painter.drawPort(RegisterFile.RI_READ, "$RI", Direction.WEST);
        painter.drawPort(RegisterFile.JC_READ, "$JC", Direction.WEST);

        painter.drawPort(RegisterFile.TEST_TARGET, "$", Direction.NORTH);
        painter.drawPort(RegisterFile.TEST_VALUE, "V", Direction.NORTH);
        painter.drawPort(RegisterFile.TEST_HALT, "X", Direction.NORTH);

        painter.drawClock(RegisterFile.CLOCK, Direction.NORTH);
    }

    /**
     * Per-instance state: the live registers, a snapshot for test output, the clock level from the
     * previous propagation, the rising-edge count and the current test target.
     */
    private static final class RegisterFileData implements Cloneable, InstanceData {
        private enum REG_FILE_MODE {
            NORMAL,
            OUTPUTTING,
            HALTED
        }

        /**
         * Starts NORMAL, becomes OUTPUTTING and then HALTED, changing only in updateMode and only
         * forward.
         */
        private REG_FILE_MODE mode;
        private Value lastClock;

        private int[] registers;

        /**
         * Copy taken when output mode begins; the test ports read it, so later writes do not
         * change what they report, and it stays all zero before then.
         */
        private int[] outputRegisters;
        private int target;

        private int value;
        private int tickCount;

        private RegisterFileData() {
            this.mode = REG_FILE_MODE.NORMAL;
            this.lastClock = Value.FALSE;

            // Each of the first Schema.NUMBER_OF_REGISTERS entries takes that register's initial
            // value; any remaining slots of the 32 stay zero.
            this.registers = new int[32];
            for (int i = 0; i < Schema.NUMBER_OF_REGISTERS; ++i) {
                this.registers[i] = Schema.register(i).initialValue;
            }

            this.outputRegisters = new int[32];
            this.tickCount = 0;
        }

        @Override
        public Object clone() {
            try {
                // Cannot throw, since this class implements Cloneable; the null branch only
                // satisfies the checked exception. Each copy gets its own arrays.
                final RegisterFileData copy = (RegisterFileData) super.clone();
                copy.registers = this.registers.clone();
                copy.outputRegisters = this.outputRegisters.clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        /**
         * Returns true only when the stored level was identical to Value.FALSE and the new one to
         * Value.TRUE. Unknown or error levels never form an edge, but they are still stored as the
         * last level.
         */
        public boolean updateClock(Value value) {
            final Value oldValue = this.lastClock;
            this.lastClock = value;

            if (oldValue == Value.FALSE && value == Value.TRUE) {
                ++this.tickCount;
                if (this.mode == REG_FILE_MODE.OUTPUTTING) {
                    // The target is set before updateMode runs, so at edge 1536 it is still 0.
                    // Edges 1537 to 1568 give targets 0 to 31, for example (1537 - 1536 - 1) % 32
                    // = 0 and (1568 - 1537) % 32 = 31. From edge 1569 the mode is halted and the
                    // target is 0 again.
                    this.target = (this.tickCount - RegisterFile.MAX_TICKS_BEFORE_OUTPUT - 1) % 32;
                } else {
                    this.target = 0;
                }
                return true;
            }

            return false;
        }

        /**
         * No bounds check; callers pass selectors already masked to 0..31.
         */
        public void setRegisterValue(int register, int value) {
            this.registers[register] = value;
        }

        public int getRegisterValue(int register) {
            return this.registers[register];
        }

        public int tickCount() {
            return this.tickCount;
        }

        /**
         * Runs once per rising edge, after updateClock. It matches only the exact counts, so the
         * snapshot and each mode change happen once.
         */
        public void updateMode() {
            switch (this.tickCount) {
                case RegisterFile.MAX_TICKS_BEFORE_OUTPUT:
                    this.mode = REG_FILE_MODE.OUTPUTTING;
                    // The snapshot is taken before propagate applies this same edge's write, so
                    // that write is left out.
                    System.arraycopy(this.registers, 0, this.outputRegisters, 0, this.outputRegisters.length);
                    break;
                case RegisterFile.MAX_TICKS_BEFORE_HALTING:
                    this.mode = REG_FILE_MODE.HALTED;
                    break;
            }
        }

        public final int getTarget() {
            return this.target;
        }

        public final int getTargetValue() {
            return this.outputRegisters[this.target];
        }

        public final Value haltValue() {
            return (this.mode == REG_FILE_MODE.HALTED ? Value.TRUE : Value.FALSE);
        }

        /**
         * Fills the area in a colour chosen by mode and splits it into two halves. Registers 0 to
         * 15 are listed on the left and 16 to 31 on the right, one font line per row, and the
         * caller's font is restored at the end.
         */
        public final void paint(Graphics graphics, int x, int y, int width, int height) {
            final Font fontBefore = graphics.getFont();

            switch (this.mode) {
                default:
                    graphics.setColor(new Color(0xAEAEAE));
                    break;
                case HALTED:
                    graphics.setColor(new Color(0xBDAEAE));
                    break;
                case OUTPUTTING:
                    graphics.setColor(new Color(0x9ABD9A));
                    break;
            }

            graphics.fillRect(x, y, width, height);

            graphics.setColor(Color.BLACK);
            graphics.drawRect(x, y, width / 2, height);
            graphics.drawRect(x + width / 2, y, width / 2, height);

            graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

            int registerIndex;
            final int stride = graphics.getFontMetrics().getHeight();
            for (int s = 0; s < 2; ++s) {
                for (int i = 0; i < 16; ++i) {
                    registerIndex = s * 16 + i;
                    // Register 0 shows as $0 and others by their lower-cased Schema name, padded
                    // to three characters. The % d flag puts a space before non-negative values so
                    // they line up with negative ones.
                    graphics.drawString(String.format(" $%-3s = % d", (registerIndex == 0 ? "0" : Schema.register(registerIndex).name().toLowerCase(Locale.ENGLISH)),
                            this.registers[registerIndex]), x + s * width / 2, y + (i + 1) * stride);
                }
            }

            graphics.setFont(fontBefore);
        }
    }

    /**
     * Stores fresh data the first time an instance is seen, so every later call gets that same
     * object.
     */
    private RegisterFileData getState(InstanceState state) {
        final InstanceData data = state.getData();
        final RegisterFileData state_data;
        if (data == null) {
            state_data = new RegisterFileData();
            state.setData(state_data);
        } else {
            state_data = (RegisterFileData) data;
        }

        return state_data;

    }

    @Override
    public void propagate(InstanceState state) {
        final RegisterFileData state_data = getState(state);

        // Masking to five bits keeps each selector in 0..31, the index range of the register
        // array.
        final int rd_select = state.getPort(RegisterFile.RD_SEL).toIntValue() & 0b11111;
        final int rs_select = state.getPort(RegisterFile.RS_SEL).toIntValue() & 0b11111;
        final int ri_select = state.getPort(RegisterFile.RI_SEL).toIntValue() & 0b11111;

        // The clock is passed in on every propagation so lastClock follows each level change, even
        // when no edge occurs.
        final boolean rising_edge = state_data.updateClock(state.getPort(RegisterFile.CLOCK));

        if (rising_edge) {
            state_data.updateMode();
            // Any enable value not identical to Value.FALSE allows the write, unknown included. A
            // zero RD selector never writes, so register 0 keeps its initial value.
            if (state.getPort(RegisterFile.REG_WRITE_ENABLE) != Value.FALSE && rd_select != 0) {
                state_data.setRegisterValue(rd_select, state.getPort(RegisterFile.REG_WRITE_VALUE).toIntValue());
            }
        }

        // Outputs are driven on every propagation, not just on edges, so the read ports follow
        // selector changes between clock edges.
        state.setPort(RegisterFile.TEST_HALT, state_data.haltValue(), RegisterFile.DELAY);
        state.setPort(RegisterFile.TEST_TARGET, Value.createKnown(RegisterFile.BW_5, state_data.getTarget()), RegisterFile.DELAY);
        state.setPort(RegisterFile.TEST_VALUE, Value.createKnown(RegisterFile.BW_32, state_data.getTargetValue()), RegisterFile.DELAY);

        state.setPort(RegisterFile.RD_READ, Value.createKnown(RegisterFile.BW_32, state_data.getRegisterValue(rd_select)), RegisterFile.DELAY);
        state.setPort(RegisterFile.RS_READ, Value.createKnown(RegisterFile.BW_32, state_data.getRegisterValue(rs_select)), RegisterFile.DELAY);
        state.setPort(RegisterFile.RI_READ, Value.createKnown(RegisterFile.BW_32, state_data.getRegisterValue(ri_select)), RegisterFile.DELAY);
        // JC reads register 1 regardless of the selectors.
        state.setPort(RegisterFile.JC_READ, Value.createKnown(RegisterFile.BW_32, state_data.getRegisterValue(1)), RegisterFile.DELAY);
    }

    public static void main(String[] args) {
    }
}
