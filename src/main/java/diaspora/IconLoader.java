package diaspora;

import java.awt.Image;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/**
 * Loads icons and images from the class path, once each. A missing resource gives an empty icon
 * and a message, never an exception.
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

  private static ImageIcon load(String path) {
    URL url = IconLoader.class.getClassLoader().getResource(path);

    if (url == null) {
      System.err.println("Missing image resource " + path);
      return new ImageIcon();
    }
    return new ImageIcon(url);
  }
}
