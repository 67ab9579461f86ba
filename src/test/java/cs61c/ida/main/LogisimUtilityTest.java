/*
 * Round-trips a list through LogisimUtility.writeHex and readHex in Logisim's v2.0 raw text.
 * writeHex derives its output name from the .ida path it is given. readHex loads words into a
 * Memory32 from address 0 and returns how many it read.
 */
package cs61c.ida.main;

import static org.junit.Assert.assertEquals;

import cs61c.ida.emulate.Address24;
import cs61c.ida.emulate.Memory32;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogisimUtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writeAndReadHex() throws Exception {
        List<Integer> values = Arrays.asList(7, 7, 7, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, -1);
        Path folderPath = folder.getRoot().toPath();
        LogisimUtility.writeHex(folderPath.resolve("p.ida").toString(), values);
        Path hex = folderPath.resolve("p.hex");
        // A run of three stays as it is, a run of five takes one token, and a line holds eight.
        assertEquals("v2.0 raw\n7 7 7 5*0 1 2 3 4\n5 6 ffffffff ",
                new String(Files.readAllBytes(hex), StandardCharsets.US_ASCII));

        Memory32 memory = new Memory32();
        // The -1 written as ffffffff reads back as -1.
        assertEquals(values.size(), LogisimUtility.readHex(hex, memory));
        for (int i = 0; i < values.size(); i++)
            assertEquals((int) values.get(i), memory.load(new Address24(i)));
    }

    @Test
    public void readHexRules() throws Exception {
        Path hex = folder.newFile("q.hex").toPath();
        // readHex takes leading spaces, blank lines, upper-case digits and n*value runs, where 0*5
        // adds nothing: 2 + 1 + 0 = 3 words, and address 3 still reads 0.
        Files.write(hex, "v2.0 raw\n  2*a\n\nB 0*5\n".getBytes(StandardCharsets.US_ASCII));
        Memory32 memory = new Memory32();
        assertEquals(3, LogisimUtility.readHex(hex, memory));
        assertEquals(0xa, memory.load(new Address24(1)));
        assertEquals(0xb, memory.load(new Address24(2)));
        assertEquals(0, memory.load(new Address24(3)));

        Files.write(hex, "1 2 3\n".getBytes(StandardCharsets.US_ASCII));
        // Without the v2.0 raw header, nothing is read.
        assertEquals(0, LogisimUtility.readHex(hex, new Memory32()));
    }
}
