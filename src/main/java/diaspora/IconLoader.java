/*
 * Caches class-path images by path in a concurrent map and loads each path on its first request
 * through computeIfAbsent; getImage goes through the same cache.
 */
package diaspora;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Loads icons and images from the class path, once each. A missing resource gives a blank
 * one-pixel icon and a message, never an exception.
 */
public final class IconLoader {
  private static final Map<String, ImageIcon> ICONS = new ConcurrentHashMap<String, ImageIcon>();

  private IconLoader() {
  }

  public static ImageIcon getIcon(String path) {
    return ICONS.computeIfAbsent(path, IconLoader::load);
  }

  public static Image getImage(String path) {
    return getIcon(path).getImage();
  }

  /**
   * The path is resolved through the class loader. A null URL prints a message to standard error
   * and yields a transparent 1x1 ARGB image, and that blank icon is cached like any other, so the
   * message appears once per path.
   */
  private static ImageIcon load(String path) {
    URL url = IconLoader.class.getClassLoader().getResource(path);

    if (url == null) {
      System.err.println("Missing image resource " + path);
      return new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
    }
    return new ImageIcon(url);
  }
}
