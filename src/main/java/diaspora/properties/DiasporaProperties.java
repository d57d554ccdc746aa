/*
 * Loads a Properties set once, when the class initialises, and answers the version and wizard flag
 * from it, with fixed defaults for anything absent.
 */
package diaspora.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The build's properties, read once from diaspora/properties/diaspora.properties on the class
 * path: the version and whether the build offers wizard mode.
 */
public final class DiasporaProperties {
  private static final Properties PROPERTIES = load();

  private DiasporaProperties() {
  }

  private static Properties load() {
    Properties p = new Properties();

    // The path is relative to this class's package; a missing resource gives a null stream and an
    // empty set, so the version reads "unknown" and wizard mode is off.
    try (InputStream in = DiasporaProperties.class.getResourceAsStream("diaspora.properties")) {
      if (in != null) {
        p.load(in);
      }
    } catch (IOException e) {
      System.err.println("Unable to read diaspora.properties: " + e);
    }
    return p;
  }

  public static String getVersion() {
    return PROPERTIES.getProperty("version", "unknown");
  }

  public static boolean isWizardCapable() {
    // parseBoolean accepts only "true", ignoring case; any other text counts as false.
    return Boolean.parseBoolean(PROPERTIES.getProperty("wizard", "false"));
  }
}
