/*
 * Represents a parsed project file whose circuit and lib elements land together in one list in
 * document order. Check asks it, in turn, about external libraries, disallowed components, the
 * trigger and tick rules and a main circuit. Each of these scans filters the list by type and
 * stops at the first hit. accepts is then called on the reference project with the submission as
 * its argument. A project with no such elements has a null list, which is treated as empty.
 */
package cs61c.ida.check;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "project")
public final class Project {

  @XmlElements({
    @XmlElement(name = "circuit", type = Circuit.class),
    @XmlElement(name = "lib", type = Library.class)})
  public List<Object> things;

  /**
   * The reference must have a main circuit; if the submission lacks one, Circuit.accepts receives
   * null and returns false.
   */
  public boolean accepts(Project project) {
    Circuit circuit = mainCircuit();
    return project != null
            && circuit != null
            && circuit.accepts(project.mainCircuit());
  }

  private Circuit mainCircuit() {
    if (things != null) {
      for (Object thing : things) {
        // The name match is case-sensitive, and the first circuit named "main" wins if there are
        // several.
        if (thing != null
                && thing instanceof Circuit
                && "main".equals(((Circuit) thing).name)) {
          return (Circuit) thing;
        }
      }
    }
    return null;
  }

  public final boolean noMain() {
    if (things != null) {
      for (Object thing : things) {
        if (thing != null
                && thing instanceof Circuit
                && Objects.equals("main", ((Circuit) thing).name)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * True when any circuit holds a component of that name, compared ignoring case.
   */
  public final boolean containsComponent(String componentName) {
    if (things != null) {
      for (Object thing : things) {
        if (thing != null
                && thing instanceof Circuit
                && ((Circuit) thing).containsComponent(componentName)) {
          return true;
        }
      }
    }
    return false;
  }

  public final String notContainsComponent(Set<String> allowedComponents, Set<String> allowedPrefixes) {
    if (things != null) {
      for (Object thing : things) {
        if (thing != null
                && thing instanceof Circuit) {
          // Circuits are scanned in document order, so the name reported is the first disallowed
          // one in the first circuit that has any.
          String offending = ((Circuit) thing).notContainsComponent(allowedComponents, allowedPrefixes);
          if (offending != null) {
            return offending;
          }
        }
      }
    }
    return null;
  }

  public final boolean notRisingEdgeTrigger() {
    if (things != null) {
      for (Object thing : things) {
        if (thing != null
                && thing instanceof Circuit
                && ((Circuit) thing).notRisingEdgeTrigger()) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean notSingleTickDuration() {
    if (things != null) {
      for (Object thing : things) {
        if (thing != null
                && thing instanceof Circuit
                && ((Circuit) thing).notSingleTickDuration()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the part after '#' of the first lib whose desc names an outside file, or null.
   */
  public final String external() {
    if (things != null) {
      for (Object thing : things) {
        if (thing != null
                && thing instanceof Library) {
          String external = ((Library) thing).external();
          if (external != null) {
            return external;
          }
        }
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && getClass() == obj.getClass()
            && equalsProject((Project) obj);
  }

  @Override
  public int hashCode() {
    int hash = 5;
    hash = 37 * hash + Objects.hashCode(this.things);
    return hash;
  }

  public boolean equalsProject(Project project) {
    return project != null && Objects.equals(things, project.things);
  }

}
