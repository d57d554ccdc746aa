/*
 * A window whose contents come from whichever InfoGenerator was last passed to showInfo. The frame
 * listens to that generator and rebuilds its panels on each change, disposing the old ones. A
 * single panel fills the window, and several go in tabs. Each panel is told whether the window is
 * visible, both when the window is shown or hidden and after every rebuild.
 */
package diaspora.frame;

import diaspora.IconLoader;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A window that shows the panels of one {@link InfoGenerator} at a time, one tab each.
 */
public class InfoFrame extends JFrame implements ChangeListener {
  private final List<InfoPanel> panels = new ArrayList<InfoPanel>();
  private InfoGenerator generator;

  public InfoFrame(String title) {
    super(title);
    setIconImage(IconLoader.getImage("diaspora/icons/dias_information.png"));
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        for (InfoPanel p : panels) {
          p.setParentFrameVisible(true);
        }
      }

      @Override
      public void componentHidden(ComponentEvent e) {
        for (InfoPanel p : panels) {
          p.setParentFrameVisible(false);
        }
      }
    });
  }

  /**
   * Shows the generator's panels in place of the ones shown so far, and brings the window up.
   */
  public void showInfo(InfoGenerator newGenerator) {
    if (generator != null) {
      // Unhooks the previous generator so its changes no longer rebuild this window.
      generator.removeChangeListener(this);
    }
    generator = newGenerator;
    generator.addChangeListener(this);
    rebuild();
    setVisible(true);
    toFront();
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    if (SwingUtilities.isEventDispatchThread()) {
      rebuild();
    } else {
      // Generators may fire from other threads, and rebuild touches Swing components, so it is
      // queued on the event thread.
      SwingUtilities.invokeLater(this::rebuild);
    }
  }

  private void rebuild() {
    for (InfoPanel p : panels) {
      // The old panels are disposed before being dropped, as they are not reused.
      p.dispose();
    }
    panels.clear();
    getContentPane().removeAll();
    setTitle(generator.getTitle());
    panels.addAll(generator.getInfoPanels());

    if (panels.size() == 1) {
      getContentPane().add(panels.get(0), BorderLayout.CENTER);
    } else {
      JTabbedPane tabs = new JTabbedPane();
      for (InfoPanel p : panels) {
        tabs.addTab(p.getName(), p);
      }
      getContentPane().add(tabs, BorderLayout.CENTER);
    }
    for (InfoPanel p : panels) {
      // Panels made now missed the shown or hidden event, so they get the current visibility here.
      p.setParentFrameVisible(isVisible());
    }
    pack();
  }
}
