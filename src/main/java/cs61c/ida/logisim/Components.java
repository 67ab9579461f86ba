/*
 * Registers a Logisim library named "CS61C Ida Tools" that offers one add tool, for the register
 * file component, and hands its tool list out read-only.
 */
package cs61c.ida.logisim;

import com.cburch.logisim.tools.AddTool;
import com.cburch.logisim.tools.Library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Components extends Library {
    private final List<AddTool> tools;

    public Components() {
        this.tools = new ArrayList<>();
        this.tools.add(new AddTool(new RegisterFile()));
    }

    @Override
    public String getDisplayName() {
        return "CS61C Ida Tools";
    }

    @Override
    public List<AddTool> getTools() {
        return Collections.unmodifiableList(this.tools);
    }
}
