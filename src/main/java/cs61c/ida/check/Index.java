/*
 * Lists the fixed configuration Check reads at class initialization: which file names have a
 * reference, which component names are allowed, and which name prefixes admit user-made
 * components.
 */
package cs61c.ida.check;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Index {

  private static final String[] FILES_TO_CHECK = new String[]{
    "cpu.circ"
  };

  /**
   * Names are matched ignoring case, because Check lower-cases them and Component lower-cases each
   * submitted name before lookup.
   */
  private static final String[] COMPONENTS_TO_ALLOW = new String[]{
    "AND Gate",
    "NAND Gate",
    "NOR Gate",
    "NOT Gate",
    "OR Gate",
    "XOR Gate",
    "XNOR Gate",
    "Adder",
    "Comparator",
    "Divider",
    "Multiplier",
    "Negator",
    "Shifter",
    "Subtractor",
    "Bit Extender",
    "Constant",
    "Demultiplexer",
    "Multiplexer",
    "Splitter",
    "Tunnel",
    "Probe",
    "Text",
    "RAM",
    "Register",
    "Pin"
  };

  private static final String[] USER_COMPONENT_PREFIXES_TO_ALLOW = new String[]{
    "u_"
  };

  public static final boolean ALLOW_EXTERNAL_FILES = false;

  public static final boolean ALLOW_NOT_RISING_EDGE = false;

  public static final boolean ALLOW_NOT_SINGLE_DURATION_TICKS = false;

  private Index() {
  }

  public static List<String> filesToCheck() {
    // Wraps the array in a read-only list view so callers cannot overwrite its entries.
    return Collections.unmodifiableList(Arrays.asList(FILES_TO_CHECK));
  }

  public static List<String> componentsToAllow() {
    return Collections.unmodifiableList(Arrays.asList(COMPONENTS_TO_ALLOW));
  }

  public static List<String> userComponentPrefixesToAllow() {
    return Collections.unmodifiableList(Arrays.asList(USER_COMPONENT_PREFIXES_TO_ALLOW));
  }

}
