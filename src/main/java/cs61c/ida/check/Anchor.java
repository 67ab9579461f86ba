/*
 * Holds the five attributes of a circ-anchor element as raw strings and gives them value equality
 * across all fields. Circuit.accepts relies on this to put anchors in a HashSet and match a
 * submitted anchor against the reference one.
 */
package cs61c.ida.check;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "circ-anchor")
public final class Anchor {

  @XmlAttribute(name = "facing")
  public String facing;
  @XmlAttribute(name = "height")
  public String height;
  @XmlAttribute(name = "width")
  public String width;
  @XmlAttribute(name = "x")
  public String x;
  @XmlAttribute(name = "y")
  public String y;

  /**
   * Mixes the same five fields that equalsAnchor compares, so equal anchors always hash alike
   * inside the HashSet.
   */
  @Override
  public int hashCode() {
    int hash = 5;
    hash = 73 * hash + Objects.hashCode(this.facing);
    hash = 73 * hash + Objects.hashCode(this.height);
    hash = 73 * hash + Objects.hashCode(this.width);
    hash = 73 * hash + Objects.hashCode(this.x);
    hash = 73 * hash + Objects.hashCode(this.y);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && obj.getClass() == this.getClass()
            && equalsAnchor((Anchor) obj);
  }

  public boolean equalsAnchor(Anchor anchor) {
    return anchor != null
            && Objects.equals(facing, anchor.facing)
            && Objects.equals(height, anchor.height)
            && Objects.equals(width, anchor.width)
            && Objects.equals(x, anchor.x)
            && Objects.equals(y, anchor.y);
  }

}
