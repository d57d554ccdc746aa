/*
 * Immutable holder of the single primary colour from which an owner's map colours come.
 */
package diaspora.color;

import java.awt.Color;

/**
 * The colours of something drawn on the maps, derived from one primary colour.
 */
public class GeneralColours {
  private final Color primaryColor;

  public GeneralColours(Color primaryColor) {
    this.primaryColor = primaryColor;
  }

  public Color getPrimaryColor() {
    return primaryColor;
  }
}
