/*
 * Feeds Check.check copies of the skeleton cpu.circ resource, each changed by one string
 * replacement, and expects the exact message it writes. check() also asserts that the boolean
 * result is true exactly when the message is "no warnings", so every case tests both outputs.
 */
package cs61c.ida.check;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String PIN = "<comp lib=\"0\" loc=\"(100,100)\" name=\"Pin\">";

    private String check(String name, String replaced, String by) throws Exception {
        // A fresh folder per call keeps files of the same name apart; replacing the empty string
        // by the empty string leaves the skeleton unchanged.
        Path file = folder.newFolder().toPath().resolve(name);
        Files.write(file, skeleton().replace(replaced, by).getBytes(StandardCharsets.UTF_8));
        StringBuilder message = new StringBuilder();
        boolean passed = Check.check(file, message);
        assertEquals(message.toString(), "no warnings".equals(message.toString()), passed);
        return message.toString();
    }

    private static String skeleton() throws Exception {
        return new String(Files.readAllBytes(
                Paths.get("src/main/resources/cs61c/ida/check/cpu.circ")), StandardCharsets.UTF_8);
    }

    @Test
    public void refusals() throws Exception {
        // A name differing only in case is still checked, not skipped.
        assertEquals("no warnings", check("CPU.circ", "", ""));
        // Added subcircuits and user components are allowed.
        assertEquals("no warnings", check("cpu.circ", "  </circuit>",
                "    <comp loc=\"(300,300)\" name=\"u_alu\"/>\n  </circuit>\n  <circuit name=\"u_alu\"/>"));

        assertEquals("file is not required and was not checked", check("other.circ", "", ""));
        // Dropping the closing project tag leaves XML that cannot be read.
        assertEquals("file is unreadable", check("cpu.circ", "</project>", ""));
        // A lib whose desc starts with file# counts as an external file.
        assertEquals("contains an external file \"alu.circ\"",
                check("cpu.circ", "<main", "<lib desc=\"file#alu.circ\" name=\"7\"/>\n  <main"));
        assertEquals("contains disallowed \"ROM\" component",
                check("cpu.circ", PIN, "<comp lib=\"4\" loc=\"(300,300)\" name=\"ROM\"/>\n    " + PIN));
        assertEquals("contains a trigger not on the rising edge", check("cpu.circ", PIN,
                "<comp lib=\"4\" loc=\"(300,300)\" name=\"Register\">\n      <a name=\"trigger\" val=\"falling\"/>\n    </comp>\n    " + PIN));
        assertEquals("contains a tick duration not equal to 1 standard tick",
                check("cpu.circ", PIN + "\n", PIN + "\n      <a name=\"highDuration\" val=\"2\"/>\n"));
        // The main circuit's name is matched with its case.
        assertEquals("there is no \"main\" circuit", check("cpu.circ", "<circuit name=\"main\">", "<circuit name=\"Main\">"));
        // Relabelling a pin and moving one in the appearance both count as a pin difference.
        assertEquals("does not match the reference (input or output pins differ)",
                check("cpu.circ", "val=\"RS Select\"", "val=\"RS\""));
        assertEquals("does not match the reference (input or output pins differ)",
                check("cpu.circ", "x=\"145\" y=\"55\"", "x=\"145\" y=\"155\""));
        // Logisim writes no appear element for a circuit that keeps its default appearance.
        String skeleton = skeleton();
        assertEquals("does not match the reference (input or output pins differ)", check("cpu.circ",
                skeleton.substring(skeleton.indexOf("<appear>"), skeleton.indexOf("</appear>") + 9), ""));
    }
}
