/*
 * Models one circuit element of a project: its name, the ports and anchor listed under appear, and
 * its components. Project delegates to it both for matching a submitted main circuit against the
 * reference and for the per-component rule scans, each of which walks the components and stops at
 * the first hit. A circuit with no comp elements has a null list, which every scan treats as
 * empty.
 */
package cs61c.ida.check;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "circuit")
public final class Circuit {

  @XmlAttribute(name = "name")
  public String name;
  @XmlElements({
    @XmlElement(name = "circ-port", type = Port.class),
    @XmlElement(name = "circ-anchor", type = Anchor.class)})
  @XmlElementWrapper(name = "appear")
  public List<Object> pinsAndAnchor;
  @XmlElement(name = "comp")
  public List<Component> components;

  /**
   * Called on the reference: names must match exactly, and every reference component must occur in
   * the submission, compared by name, attributes in order, lib and loc. The submission may add
   * further components. For example, a reference Pin whose loc differs from the submitted Pin's by
   * any character fails.
   */
  public boolean accepts(Circuit circuit) {
    if (circuit == null || !Objects.equals(name, circuit.name)) {
      return false;
    }

    if (components != null) {
      for (Component component : components) {
        if (circuit.components == null || !circuit.components.contains(component)) {
          return false;
        }
      }
    }

    // Ports and anchor are compared as sets. Order is ignored and duplicates collapse, but any
    // extra or missing entry fails. A circuit without an appear element has no list.
    return pinsAndAnchor == null || circuit.pinsAndAnchor == null
            ? pinsAndAnchor == circuit.pinsAndAnchor
            : Objects.equals(
            new HashSet<>(pinsAndAnchor),
            new HashSet<>(circuit.pinsAndAnchor));
  }

  public final boolean containsComponent(String componentName) {
    if (components != null) {
      for (Component component : components) {
        if (component.instanceOf(componentName)) {
          return true;
        }
      }
    }
    return false;
  }

  public final String notContainsComponent(Set<String> allowedComponents, Set<String> allowedPrefixes) {
    if (components != null) {
      for (Component component : components) {
        if (component.notInstanceOf(allowedComponents, allowedPrefixes)) {
          // Returns the name of the first disallowed component found, or null when all components
          // pass.
          return component.name;
        }
      }
    }
    return null;
  }

  public final boolean notRisingEdgeTrigger() {
    if (components != null) {
      for (Component component : components) {
        if (component.notRisingEdgeTrigger()) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean notSingleTickDuration() {
    if (components != null) {
      for (Component component : components) {
        if (component.notSingleTickDuration()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && getClass() == obj.getClass()
            && equalsCircuit((Circuit) obj);
  }

  /**
   * Hashes the lists as lists, so unlike accepts, equals and hashCode here depend on the order of
   * ports and components.
   */
  @Override
  public int hashCode() {
    int hash = 7;
    hash = 89 * hash + Objects.hashCode(this.name);
    hash = 89 * hash + Objects.hashCode(this.pinsAndAnchor);
    hash = 89 * hash + Objects.hashCode(this.components);
    return hash;
  }

  public boolean equalsCircuit(Circuit circuit) {
    return circuit != null
            && Objects.equals(name, circuit.name)
            && Objects.equals(components, circuit.components)
            && Objects.equals(pinsAndAnchor, circuit.pinsAndAnchor);
  }

}
