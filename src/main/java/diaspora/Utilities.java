/*
 * Turns an object into XML text with XMLEncoder and reads it back from a Preferences entry with
 * XMLDecoder; both sides use UTF-8, so the text round-trips.
 */
package diaspora;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

/**
 * Small helpers that keep objects in Preferences as XML text.
 */
public final class Utilities {
  private Utilities() {
  }

  public static String xmlEncode(Object o) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // Closing the encoder in try-with-resources flushes the written XML into the buffer before it
    // is read out below.
    try (XMLEncoder encoder = new XMLEncoder(out)) {
      encoder.writeObject(o);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  /**
   * @return the object stored under key, or null when there is none or it cannot be read.
   */
  public static Object recoverEncodedObject(Preferences p, String key) {
    String xml = p.get(key, null);

    if (xml == null) {
      return null;
    }
    try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))) {
      return decoder.readObject();
    } catch (RuntimeException e) {
      return null;
    }
  }
}
