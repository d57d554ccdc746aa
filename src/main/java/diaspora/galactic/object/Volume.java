/*
 * Base for galactic objects backed by a SolarModel. It keeps the model, two tool actions that open
 * the solar view or the system information, and what the player knows of the system. A volume is
 * monitored while player fleets are in it or while the SEW range of at least one volume covers it,
 * with covering volumes tracked by UID. Monitoring also sets the scanned flag, which monitoring
 * never clears. Changes arrive through the model's fleet listener and recalcMonitoredSystems, and
 * each change is pushed to the fleets here and recorded as faction sightings.
 */
package diaspora.galactic.object;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticViewMode;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarFrame;
import diaspora.solar.SolarModel;
import diaspora.solar.SolarModelAdapter;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Volume
  extends AbstractGalacticObject
{
  /**
   * Shadowed in SolarSystem by its own FONT_COLOR.
   */
  public static final Color FONT_COLOR = new Color(0.4f, 1.0f, 1.0f, 0.6f);
  public static final Color AI_GRAPH_COLOR = new Color(0.5f, 0.5f, 0.5f, 0.4f);
  public static final Color ARTERIAL_COLOR = new Color(0.5f, 0.5f, 0.5f, 0.8f);
  /**
   * Label colour that SolarSystem uses in Scanned view mode for systems the player has scanned.
   */
  public static final Color FONT_COLOR_SCANNED = new Color(0, 255, 255);

  protected SolarModel solarModel;
  private final ToolAction[] actions;
  /**
   * Multiplied by 20000 to give the galactic distance within which other volumes count as
   * monitored.
   */
  protected double playerSEWRange;
  /**
   * UIDs of volumes whose SEW range currently covers this one. As a set, a repeated add counts
   * once and a single remove clears it.
   */
  protected Set<String> playerMonitoringSystems = new TreeSet<String>();
  protected boolean playerMonitored = false;
  /**
   * Once monitoring sets this it stays true, because updatePlayerMonitored only ORs it in; only
   * setPlayerScanned can clear it.
   */
  protected boolean playerScanned = false;


  public Volume(double x, double y, SolarModel solarModel, DiasporaContext context)
  {
    super(x, y, context);
    this.solarModel = solarModel;
    this.actions = new ToolAction[2];
    
    // Built after solarModel is assigned, because the label calls getGalacticPickName, which reads
    // the model's name.
    this.actions[0] = new ToolAction(getIcon("diaspora/icons/dias_bullet_arrow_down.png"), "expand " + getGalacticPickName())
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        SolarFrame solarFrame = Volume.this.context.getFrameManager().getSolarFrame();
        solarFrame.setSolarModel(Volume.this.solarModel);
        solarFrame.setVisible(true);
        solarFrame.toFront();
      }
    };
    
    this.actions[1] = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_information.png"), "show system information")
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        Volume.this.context.getFrameManager().getSystemInfoFrame().showInfo(Volume.this.solarModel.getInfoGenerator());
      }
      
    };
    
    // Keeps the monitored flag current as fleets come and go. When a player fleet arrives, the
    // flag is updated first, so every fleet here checks intrusion against the new value.
    this.solarModel.addSolarModelListener(new SolarModelAdapter()
    {
      @Override
      public void fleetRemoved(SolarModel solarModel, Fleet fleet)
      {
        updatePlayerMonitored();
      }

      @Override
      public void fleetAdded(SolarModel solarModel, Fleet fleet)
      {
        updatePlayerMonitored();
        if (fleet.getFaction().isPlayerFaction())
        {
          for (Fleet xFleet : Volume.this.solarModel.getFleets())
          {
            xFleet.checkIntrusion(playerMonitored);
          }
        }
      }
      
    });
  }

  /* (non-Javadoc)
   * @see diaspora.galactic.object.Volume#getGalacticPositionalTransform()
   */
  @Override
  public AffineTransform getGalacticPositionalTransform()
  {
    return AffineTransform.getTranslateInstance(this.x, this.y);
  }

  public SolarModel getSolarModel()
  {
    return this.solarModel;
  }

  @Override
  public String getGalacticPickName()
  {
    return this.solarModel.getName();
  }
  
  @Override
  public ToolAction[] getGalacticActions()
  {
    return this.actions;
  }

  @Override
  public void dailyTick()
  {
  }

  public double getPlayerSEWRange()
  {
    return this.playerSEWRange;
  }

  public void setPlayerSEWRange(double playerSEWRange)
  {
    // Recalculation only runs when the range actually changes.
    if (playerSEWRange != this.playerSEWRange)
    {
      this.playerSEWRange = playerSEWRange;
      recalcMonitoredSystems();
    }
  }

  /**
   * Every volume returns the same global lock.
   */
  public ReentrantLock getLock()
  {
    return BigLock.getLock();
  }

  /**
   * Updates which nearby volumes are monitored by this volume's SEW range.
   */
  public void recalcMonitoredSystems()
  {
    // Held while other volumes' monitoring sets change, since add and removePlayerMonitoringSystem
    // expect it.
    ReentrantLock lock = getLock();
    lock.lock();
    try
    {
      Set<GalacticObject> possible = context.getGalacticModel().getObjectsNear(this);
      // A neighbour counts if the straight-line distance between the two models' positions is at
      // most this, inclusive. For example, range 0.5 covers 10000 units, so a neighbour offset by
      // (6000, 8000) is exactly in range.
      double range = this.playerSEWRange * 20000.0;
      Faction playerFaction = context.getFactionManager().getPlayerFaction();
      for (GalacticObject galacticObject : possible)
      {
        if (galacticObject instanceof Volume)
        {
          Volume neighbour = (Volume)galacticObject;
          double distX = neighbour.getSolarModel().getX() - this.solarModel.getX();
          double distY = neighbour.getSolarModel().getY() - this.solarModel.getY();
          if (Math.sqrt(distX * distX + distY * distY) <= range)
          {
            // A covered neighbour records this system's UID, and a stealthy one becomes detected.
            // Each fleet in it then makes its faction and the player's faction mark each other as
            // seen.
            neighbour.addPlayerMonitoringSystem(this.solarModel.getUID());
            if (neighbour instanceof StealthyVolume)
            {
              ((StealthyVolume)neighbour).setPlayerDetected(true);
            }
            for (Fleet fleet : neighbour.getSolarModel().getFleets())
            {
              Faction otherFaction = fleet.getFaction();
              playerFaction.setSeen(otherFaction, true, neighbour.getSolarModel());
              otherFaction.setSeen(playerFaction, true);
            }
          }
          else
          {
            // Neighbours out of range drop this UID, so shrinking the range can end their
            // monitoring.
            neighbour.removePlayerMonitoringSystem(this.solarModel.getUID());
          }
        }
      }
    }
    finally
    {
      lock.unlock();
    }
  }

  /**
   * Fleets are told only when the monitored flag actually flips.
   */
  public void addPlayerMonitoringSystem(String systemUID)
  {
    // Should have a lock when getting here
    boolean oldMonitored = this.playerMonitored;
    this.playerMonitoringSystems.add(systemUID);
    updatePlayerMonitored();
    if (this.playerMonitored != oldMonitored)
    {
      for (Fleet fleet : this.solarModel.getFleets())
      {
        fleet.updateSolarModelMonitored(this.playerMonitored);
      }
    }
  }
  
  public void removePlayerMonitoringSystem(String systemUID)
  {
    // Should have a lock when getting here
    boolean oldMonitored = this.playerMonitored;
    this.playerMonitoringSystems.remove(systemUID);
    updatePlayerMonitored();
    if (this.playerMonitored != oldMonitored)
    {
      for (Fleet fleet : this.solarModel.getFleets())
      {
        fleet.updateSolarModelMonitored(this.playerMonitored);
      }
    }
  }

  public boolean isPlayerMonitored()
  {
    return this.playerMonitored;
  }

  public boolean isPlayerScanned()
  {
    return this.playerScanned;
  }

  public void setPlayerScanned(boolean playerScanned)
  {
    this.playerScanned = playerScanned;
  }

  private void updatePlayerMonitored()
  {
    boolean oldMonitored = this.playerMonitored;
    // No player fleets and an empty set give false; one covering UID or one player fleet gives
    // true.
    this.playerMonitored = this.solarModel.hasPlayerFleets() || this.playerMonitoringSystems.size() > 0;
    this.playerScanned |= this.playerMonitored;
    // On a flip every fleet gets the new flag. When the system becomes monitored, each fleet is
    // also passed to monitoredFleetAdded so its faction is recorded as seen.
    if (oldMonitored != this.playerMonitored)
    {
      for (Fleet fleet : this.solarModel.getFleets())
      {
        fleet.updateSolarModelMonitored(this.playerMonitored);
        if (this.playerMonitored)
        {
          monitoredFleetAdded(fleet);
        }
      }
    }
  }

  /**
   * Records what the player learns about a fleet. A foreign faction and the player mark each other
   * as seen here, and any immobile fleet, whatever its faction, is added to the player's sightings
   * for this system.
   */
  public void monitoredFleetAdded(Fleet fleet)
  {
    Faction theirFaction = fleet.getFaction();
    if (theirFaction.isPlayerFaction() == false)
    {
      Faction playerFaction = context.getFactionManager().getPlayerFaction();
      playerFaction.setSeen(theirFaction, true, this.solarModel);
      theirFaction.setSeen(playerFaction, true);
    }
    if (!fleet.isMobile())
    {
      context.getFactionManager().getPlayerFaction().addFleetSystemSighting(fleet, this.solarModel);
    }
  }
  
  /**
   * Only non-player fleets have their sighting withdrawn.
   */
  public void monitoredFleetRemoved(Fleet fleet)
  {
    if (fleet.getFaction().isPlayerFaction() == false)
    {
      context.getFactionManager().getPlayerFaction().removeFleetSystemSighting(fleet, this.solarModel);
    }
  }

  /**
   * Wizard mode also draws thin lines to AI-adjacent models, while arterial links are always drawn
   * and twice as thick. Widths are divided by zoomFactor; for example, 0.4 / 0.002 gives 200
   * units.
   */
  @Override
  public void drawGalacticBackground(Graphics2D g, double zoomFactor, GalacticViewMode visibleState)
  {
    Stroke originalStroke = g.getStroke();
    if (context.isWizardMode())
    {
      g.setStroke(SolarCanvas.getStroke((float) (0.2 / zoomFactor)));
      g.setColor(AI_GRAPH_COLOR);
      for (SolarModel adjacent : this.solarModel.getAIAdjacentModels())
      {
        g.draw(new Line2D.Double(this.x, this.y, adjacent.getX(), adjacent.getY()));
      }
    }
    // Draw arterial connection infrastructure.
    g.setStroke(SolarCanvas.getStroke((float) (0.4 / zoomFactor)));
    g.setColor(ARTERIAL_COLOR);
    for (SolarModel adjacent : this.solarModel.getArterialLinkedModels())
    {
      g.draw(new Line2D.Double(this.x, this.y, adjacent.getX(), adjacent.getY()));
    }
    // Only the stroke is restored; the colour is left as set.
    g.setStroke(originalStroke);
  }

  /**
   * Averages the primary colours of the given factions; null if there are none.
   */
  protected static final Color blendPrimaryColours(Set<Faction> factions)
  {
    // ToDo: weight by resources, industry levels, population, scanned, observatory, fleets
    Color nameColour = null;
    // Channel sums use integer division and alpha is dropped, so red (255,0,0) and blue (0,0,255)
    // blend to opaque (127,0,127). An empty set returns null, which callers must handle.
    if (factions.size() == 1)
    {
      nameColour = factions.iterator().next().getFactionColours().getPrimaryColor();
    }
    else if (factions.size() > 1)
    {
      int red = 0;
      int green = 0;
      int blue = 0;
      for (Faction faction : factions)
      {
        Color color = faction.getFactionColours().getPrimaryColor();
        red += color.getRed();
        green += color.getGreen();
        blue += color.getBlue();
      } 
      nameColour = new Color(red / factions.size(), green / factions.size(), blue / factions.size());
    }
    return nameColour;
  }

}
