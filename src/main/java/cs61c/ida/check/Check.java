/*
 * Validates a submitted circuit project file against a bundled reference copy and writes exactly
 * one verdict message into the caller's StringBuilder. The static initializer loads each reference
 * named by Index into a map keyed by lower-cased file name. It also lower-cases the allowed
 * component names and prefixes so Component can compare them case-insensitively. The public check
 * finds the reference for the file name, parses the submission, and runs the rule checks in a
 * fixed order, stopping at the first failure. Only a submission that passes every check returns
 * true with "no warnings".
 */
package cs61c.ida.check;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class Check {

  private static final Map<String, Project> filesToCheck;
  private static final Set<String> allowedComponents;
  private static final Set<String> allowedPrefixes;

  static {
    System.setProperty("java.awt.headless", Boolean.TRUE.toString());

    filesToCheck = new HashMap<>();
    allowedComponents = new HashSet<>();
    allowedPrefixes = new HashSet<>();

    // getResource without a leading slash resolves relative to the Index package; a missing or
    // unparsable resource is stored as null rather than failing class loading.
    for (String file : Index.filesToCheck()) {
      filesToCheck.put(
              file.toLowerCase(Locale.ENGLISH),
              load(Index.class.getResource(file)));
    }

    for (String component : Index.componentsToAllow()) {
      allowedComponents.add(component.toLowerCase(Locale.ENGLISH));
    }

    for (String prefix : Index.userComponentPrefixesToAllow()) {
      allowedPrefixes.add(prefix.toLowerCase(Locale.ENGLISH));
    }
  }

  public static boolean check(Path path, StringBuilder builder) {
    // Only the file name is used, lower-cased, so "CPU.circ" in any directory finds the "cpu.circ"
    // reference.
    String fileName = path.toFile().getName()
            .toLowerCase(Locale.ENGLISH);
    if (!filesToCheck.containsKey(fileName)) {
      builder.append("file is not required and was not checked");
      return false;
    }
    return check(path, filesToCheck.get(fileName), builder);
  }

  private static boolean check(Path path, Project project, StringBuilder builder) {
    if (!Files.exists(path)) {
      builder.append("file does not exist");
      return false;
    }

    Project loaded = load(path.toFile());
    if (loaded == null) {
      builder.append("file is unreadable");
      return false;
    }

    // A null reference here means its resource failed to load at startup; it is tested after the
    // submission is read, so a missing or broken submission is still reported as such.
    if (project == null) {
      builder.append("unexpected internal error");
      return false;
    }

    String external = loaded.external();
    if (external != null) {
      builder
              .append("contains an external file \"")
              .append(external)
              .append("\"");
      return false;
    }
    String component = loaded.notContainsComponent(allowedComponents, allowedPrefixes);
    if (component != null) {
      builder
              .append("contains disallowed \"")
              .append(component)
              .append("\" component");
      return false;
    }

    if (loaded.notRisingEdgeTrigger()) {
      builder.append("contains a trigger not on the rising edge");
      return false;
    }

    if (loaded.notSingleTickDuration()) {
      builder.append("contains a tick duration not equal to 1 standard tick");
      return false;
    }

    if (loaded.noMain()) {
      builder.append("there is no \"main\" circuit");
      return false;
    }

    // Runs last, only after the submission has passed every rule above, and compares its main
    // circuit with the reference's.
    if (!project.accepts(loaded)) {
      builder.append("does not match the reference (input or output pins differ)");
      return false;
    }

    builder.append("no warnings");
    return true;
  }

  private static Project load(File file) {
    // submitted files are untrusted: no DTDs or external entities
    XMLInputFactory factory = XMLInputFactory.newFactory();
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try (InputStream in = new FileInputStream(file)) {
      return (Project) JAXBContext
              .newInstance(Project.class)
              .createUnmarshaller()
              .unmarshal(factory.createXMLStreamReader(in));
    } catch (JAXBException | XMLStreamException | IOException e) {
      // Any parse or I/O failure collapses to null, which the caller turns into "file is
      // unreadable".
      return null;
    }
  }

  private static Project load(URL url) {
    if (url != null) {
      try {
        return (Project) JAXBContext
                .newInstance(Project.class)
                .createUnmarshaller()
                .unmarshal(url);
      } catch (JAXBException e) {
        return null;
      }
    }
    return null;
  }

  private Check() {
  }

}
