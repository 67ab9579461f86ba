/*
 * Represents one placed component with its name, library, location and attribute list. It answers
 * the per-component rules that Project and Circuit roll up: whether it matches a name, whether it
 * is allowed, and whether any attribute breaks the trigger or tick-duration rule.
 */
package cs61c.ida.check;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "comp")
public class Component {

  @XmlAttribute(name = "name")
  public String name;
  @XmlElement(name = "a")
  public List<Attribute> attributes;
  @XmlAttribute(name = "lib")
  public String lib;
  @XmlAttribute(name = "loc")
  public String loc;

  public final boolean instanceOf(String componentName) {
    return name.equalsIgnoreCase(componentName);
  }

  public final boolean notInstanceOf(Set<String> allowedComponents, Set<String> allowedPrefixes) {
    // The allowed sets are built lower-cased in Check, so lower-casing here makes matching
    // case-insensitive: "AND GATE" matches "and gate", and "U_Alu" becomes "u_alu", which passes
    // through the "u_" prefix.
    String lowerName = name.toLowerCase(Locale.ENGLISH);
    if (allowedComponents.contains(lowerName)) {
      return false;
    }
    for (String prefix : allowedPrefixes) {
      if (lowerName.startsWith(prefix)) {
        return false;
      }
    }
    return true;
  }

  /**
   * True as soon as one attribute reports a non-rising trigger; a null attribute list counts as
   * none.
   */
  public final boolean notRisingEdgeTrigger() {
    if (attributes != null) {
      for (Attribute attribute : attributes) {
        if (attribute.notRisingEdgeTrigger()) {
          return true;
        }
      }
    }
    return false;
  }

  public final boolean notSingleTickDuration() {
    if (attributes != null) {
      for (Attribute attribute : attributes) {
        if (attribute.notSingleTickDuration()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 79 * hash + Objects.hashCode(this.name);
    hash = 79 * hash + Objects.hashCode(this.attributes);
    hash = 79 * hash + Objects.hashCode(this.lib);
    hash = 79 * hash + Objects.hashCode(this.loc);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && obj.getClass() == this.getClass()
            && equalsComp((Component) obj);
  }

  /**
   * Attributes are compared as an ordered list, so the same attributes in a different order make
   * two components unequal.
   */
  public boolean equalsComp(Component component) {
    return component != null
            && Objects.equals(name, component.name)
            && Objects.equals(attributes, component.attributes)
            && Objects.equals(lib, component.lib)
            && Objects.equals(loc, component.loc);
  }

}
