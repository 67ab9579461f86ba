/*
 * Represents a lib element by its desc attribute and reports whether it points outside the
 * built-in libraries.
 */
package cs61c.ida.check;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "lib")
public class Library {

  @XmlAttribute(name = "desc")
  public String desc;

  public final String external() {
    // a leading '#' marks a built-in library, which is allowed
    return desc != null && desc.indexOf('#') > 0 ? desc.split("#")[1] : null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null
            && getClass() == obj.getClass()
            && equalsLibrary((Library) obj);
  }

  @Override
  public int hashCode() {
    int hash = 3;
    hash = 59 * hash + Objects.hashCode(this.desc);
    return hash;
  }

  public boolean equalsLibrary(Library library) {
    return library != null
            && Objects.equals(desc, library.desc);
  }

}
