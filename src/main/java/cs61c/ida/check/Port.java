/*
 * Holds the five attributes of a circ-port element as raw strings, with value equality across all
 * of them so Circuit.accepts can compare submitted and reference ports as sets.
 */
package cs61c.ida.check;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "circ-port")
public final class Port {

  @XmlAttribute(name = "pin")
  public String pin;
  @XmlAttribute(name = "height")
  public String height;
  @XmlAttribute(name = "width")
  public String width;
  @XmlAttribute(name = "x")
  public String x;
  @XmlAttribute(name = "y")
  public String y;

  @Override
  public int hashCode() {
    int hash = 7;
    // Uses every field compared in equalsPort, keeping the hash consistent with equality.
    hash = 53 * hash + Objects.hashCode(this.pin);
    hash = 53 * hash + Objects.hashCode(this.height);
    hash = 53 * hash + Objects.hashCode(this.width);
    hash = 53 * hash + Objects.hashCode(this.x);
    hash = 53 * hash + Objects.hashCode(this.y);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    // Requires the exact same class, so a Port never equals an Anchor even when both sit in the
    // same pinsAndAnchor list.
    return obj != null
            && obj.getClass() == this.getClass()
            && equalsPort((Port) obj);
  }

  public boolean equalsPort(Port port) {
    return port != null
            && Objects.equals(pin, port.pin)
            && Objects.equals(height, port.height)
            && Objects.equals(width, port.width)
            && Objects.equals(x, port.x)
            && Objects.equals(y, port.y);
  }

}
