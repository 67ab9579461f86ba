/*
 * Represents one name/value attribute of a component and answers the two per-attribute rules Check
 * enforces about clock triggers and tick durations.
 */
package cs61c.ida.check;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "a")
public class Attribute {

  @XmlAttribute(name = "name")
  public String name;
  @XmlAttribute(name = "val")
  public String val;

  public final boolean notRisingEdgeTrigger() {
    // A missing val counts as not rising, so a trigger attribute with no value is flagged.
    return "trigger".equalsIgnoreCase(name) && !"rising".equalsIgnoreCase(val);
  }

  public final boolean notSingleTickDuration() {
    // Values are compared as text, not as numbers: "2" and "01" are both flagged, and only exactly
    // "1" passes.
    return (("highDuration".equalsIgnoreCase(name)
            || "lowDuration".equalsIgnoreCase(name))
            && !"1".equalsIgnoreCase(val));
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && obj.getClass() == this.getClass()
            && equalsAttribute((Attribute) obj);
  }

  public final boolean equalsAttribute(Attribute attribute) {
    return attribute != null
            && Objects.equals(name, attribute.name)
            && Objects.equals(val, attribute.val);
  }

  @Override
  public int hashCode() {
    int hash = 5;
    hash = 53 * hash + Objects.hashCode(this.name);
    hash = 53 * hash + Objects.hashCode(this.val);
    return hash;
  }

}
