/*
 * Draws a star system on the galactic map and supplies its label colour, tooltip description and
 * remark list. Drawing stacks three transforms on the graphics context: the system's translation,
 * a fivefold star scale, and a zoom-dependent font scale cached in static fields shared by every
 * instance. The original transform is restored at the end. How much the label shows depends on the
 * view mode and zoom tier. Its colour depends on the game state, the view mode and whether the
 * player scans or monitors the system. A hit of the selection rectangle on the star or the label
 * adds the system, and some of its fleets, to the caller's selection list.
 */
package diaspora.galactic.object;

import diaspora.DiasporaContext;
import diaspora.alliance.Alliance;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticViewMode;
import diaspora.game.GameState;
import diaspora.solar.SolarCanvas;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class SolarSystem
  extends Volume
{
  /**
   * Hides Volume.FONT_COLOR inside this class, so every unqualified FONT_COLOR below means this
   * translucent grey. It is the fallback label colour whenever no more specific rule picks one.
   */
  public static final Color FONT_COLOR = new Color(0.75f, 0.75f, 0.75f, 0.6f);	//TODO: use a faction font colour
  /**
   * Label colour in Remarkable mode for systems that have remarks or abandoned fleets.
   */
  public static final Color FONT_COLOR_REMARKABLE = new Color(255, 50, 255);
  /**
   * Read only when the game state is not ACTIVE, to show the starting system in the player
   * faction's colour.
   */
  private final boolean starterSystem;
  /**
   * Built once from the model in the constructor; supplies the basic and scanned description
   * lines.
   */
  private final SolarModelDescriptor descriptor;

  // Draw the star 5 times bigger.
  private static final AffineTransform starScaleTransform = AffineTransform.getScaleInstance(5.0,
      5.0);

  /**
   * Static, so one cached font transform is shared by every SolarSystem. It is valid only for the
   * zoom factor stored beside it and is rebuilt whenever a call passes a different one.
   */
  private static AffineTransform cachedFontTransform = null;
  private static double cachedFontTransformZoomFactor;
  
  public SolarSystem(double x, double y, SolarModel solarModel, boolean starterSystem, DiasporaContext context)
  {
    // The superclass stores the model, builds the tool actions and registers the fleet listener;
    // setVolume then links the model back to this object.
    super(x, y, solarModel, context);
    solarModel.setVolume(this);
    this.starterSystem = starterSystem;
    this.descriptor = new SolarModelDescriptor(solarModel);
  }

  /**
   * Draws the star, the player SEW range disc and the label, all relative to the system's
   * position, and collects selection hits. The star's drawGalactic reports whether the selection
   * rectangle hit it, and each label branch adds its own hit test. Any hit adds this system to
   * selectedObjects, then either every fleet here (monitored or wizard mode) or only the player's
   * fleets.
   */
  @Override
  public void drawGalacticForeground(java.awt.Graphics2D g,
      double zoomFactor,
      Rectangle selectionBounds,
      List<GalacticObject> selectedObjects,
      GalacticViewMode visibleState,
      GalacticObject selectedObject)
  {
    boolean doSelect = false;
    
    // Saved because the positional, star-scale and font transforms below are concatenated onto g;
    // without restoring it, the next object would be drawn offset and scaled.
    AffineTransform originalTransform = g.getTransform();
    
    g.transform(getGalacticPositionalTransform());
    g.transform(starScaleTransform);
    doSelect |= this.solarModel.getPrimaryStar().drawGalactic(g, selectionBounds);

    // Draw the player SEW range.
    if (this.playerSEWRange > 0.0)
    {
      // The disc is drawn inside the fivefold star scale, so its galactic radius is playerSEWRange
      // * 4000 * 5, the same playerSEWRange * 20000 that recalcMonitoredSystems uses. For example,
      // a range of 0.5 gives a 2000-unit circle here and 10000 galactic units on the map.
      double sewRange = playerSEWRange * 4000.0;
      Stroke originalStroke = g.getStroke();
      Ellipse2D.Double circle = new Ellipse2D.Double(-sewRange,
                                                     -sewRange,
                                                     sewRange * 2,
                                                     sewRange * 2);
      // Filled in the player's range colour first, then outlined in the faded colour so the edge
      // stays visible.
      g.setColor(context.getFactionManager().getPlayerFaction().getFactionColours().getRangeColor());
      g.fill(circle);
      
      
      // Outline width shrinks as zoomFactor grows: 0.2 / 0.002 gives 100 user units before the
      // star scale.
      g.setStroke(SolarCanvas.getStroke((float) (0.2 / zoomFactor)));
      g.setColor(context.getFactionManager().getPlayerFaction().getFactionColours().getFadedColor());
      g.draw(circle);
      
      // Only the stroke is restored; every later branch sets its own colour before drawing.
      g.setStroke(originalStroke);
    }
    
    // Concatenated after the star scale, so the label text and box coordinates below are in font
    // space, with the label's origin at the star's centre.
    g.transform(getFontTransform(zoomFactor));
    FontMetrics fontMetrics = g.getFontMetrics();
    
    if (visibleState == GalacticViewMode.Remarkable)
    {
      String[] remarks = this.getRemarks();
      // The full remark box needs all of these: a zoom of at least 0.0006, at least one remark
      // (abandoned fleets count as one), and a scanned system or wizard mode. Otherwise the brief
      // label is shown.
      if (zoomFactor >= 0.0006 && remarks.length > 0 && (isPlayerScanned() || context.isWizardMode()))
      {
        // The first line is the name with the brief system code, followed by one line per remark.
        String[] lines = new String[1 + remarks.length];
        lines[0] = String.format("%s (%s)", this.solarModel.getName(), this.solarModel.getBriefSystem());
        for (int i = 0; i < remarks.length; i++)
        {
          lines[i+1] = remarks[i];
        }
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++)
        {
          maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(lines[i]));
        }
        int height = fontMetrics.getAscent();
        // The box runs from the first line's ascent to just below the last baseline, with 2 units
        // of padding. With ascent 10 and three lines it is maxWidth + 4 wide, starts at y = -12
        // and is 34 high, while the baselines sit at -2, 8 and 18.
        Rectangle2D.Double box = new Rectangle2D.Double(0, -height - 2, maxWidth + 4, (height * lines.length) + 4); 
        // Graphics2D.hit tests the device-space selection rectangle against the box under the
        // current transform, so a drag over the label selects the system.
        doSelect |= (selectionBounds != null && g.hit(selectionBounds, box, false));
        g.setColor(Color.BLACK);
        g.fill(box);
        // A selected system gets a white border. The text colour is set afterwards, so both
        // branches draw the lines in the label colour.
        if (selectedObject == this)
        {
          g.setColor(Color.WHITE);
          g.draw(box);
          g.setColor(getLabelColor(visibleState));
        }
        else
        {
          g.setColor(getLabelColor(visibleState));
          g.draw(box);
        }
        for (int i = 0; i < lines.length; i++)
        {
          // Each baseline is one ascent below the previous one, starting at -2 so the first line
          // sits just inside the top of the box.
          g.drawString(lines[i], 2, -2 + (height * i));
        }
      }
      else
      {
        // The leading space separates the brief code from the star.
        String displayName = " " + this.solarModel.getBriefSystem();
        // At this level only a selected system gets a backing box and a white border.
        if (selectedObject == this)
        {
          int width = fontMetrics.stringWidth(displayName);
          int height = fontMetrics.getAscent();
          
          Rectangle2D.Double box = new Rectangle2D.Double(0, -height - 2, width + 4, height + 4);
          doSelect |= (selectionBounds != null && g.hit(selectionBounds, box, false));
          g.setColor(Color.BLACK);
          g.fill(box);
          g.setColor(Color.WHITE);
          g.draw(box);
          g.setColor(getLabelColor(visibleState));
          
          g.drawString(displayName, 2, -2);
        }
        else
        {
          // Without a box, the hit area is the string's own bounds as measured at the origin.
          Rectangle2D strBounds = fontMetrics.getStringBounds(displayName, g);
          doSelect |= (selectionBounds != null && g.hit(selectionBounds, strBounds, false));
          g.setColor(getLabelColor(visibleState));
          g.drawString(displayName, 2, -2);
        }
      }
    }
    else
    {
      // Outside Remarkable mode the label has three zoom tiers: two lines from 0.0048 up, the name
      // with its code from 0.0024, and the brief code alone below that.
      if (zoomFactor >= 0.0048)
      {
        String[] lines = new String[2];
        lines[0] = String.format("%s (%s)", this.solarModel.getName(), this.solarModel.getBriefSystem());
        // Counts of rocky planets, gas giants and satellites, then the brief resource summary; for
        // example, 3, 2 and 5 give "3R,2G,5S," followed by the resource text.
        lines[1] = String.format("%dR,%dG,%dS,%s",
                                 this.solarModel.getNumberOfRockyPlanets(),
                                 this.solarModel.getNumberOfGasGiants(),
                                 this.solarModel.getNumberOfSatellites(),
                                 this.solarModel.getBriefResourceFields());
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++)
        {
          maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(lines[i]));
        }
        int height = fontMetrics.getAscent();
        Rectangle2D.Double box = new Rectangle2D.Double(0, -height - 2, maxWidth + 4, (height * lines.length) + 4); 
        doSelect |= (selectionBounds != null && g.hit(selectionBounds, box, false));
        g.setColor(Color.BLACK);
        g.fill(box);
        if (selectedObject == this)
        {
          g.setColor(Color.WHITE);
          g.draw(box);
          g.setColor(getLabelColor(visibleState));
        }
        else
        {
          g.setColor(getLabelColor(visibleState));
          g.draw(box);
        }
        for (int i = 0; i < lines.length; i++)
        {
          g.drawString(lines[i], 2, -2 + (height * i));
        }
      }
      else if (zoomFactor >= 0.0024)
      {
        String displayName = String.format("%s (%s)", this.solarModel.getName(), this.solarModel.getBriefSystem());
        int width = fontMetrics.stringWidth(displayName);
        int height = fontMetrics.getAscent();
        
        Rectangle2D.Double box = new Rectangle2D.Double(0, -height - 2, width + 4, height + 4);
        doSelect |= (selectionBounds != null && g.hit(selectionBounds, box, false));
        g.setColor(Color.BLACK);
        g.fill(box);
        if (selectedObject == this)
        {
          g.setColor(Color.WHITE);
          g.draw(box);
          g.setColor(getLabelColor(visibleState));
        }
        else
        {
          g.setColor(getLabelColor(visibleState));
          g.draw(box);
        }
        g.drawString(displayName, 2, -2);
      }
      else
      {
        String displayName = " " + this.solarModel.getBriefSystem();
        if (selectedObject == this)
        {
          int width = fontMetrics.stringWidth(displayName);
          int height = fontMetrics.getAscent();
          
          Rectangle2D.Double box = new Rectangle2D.Double(0, -height - 2, width + 4, height + 4);
          doSelect |= (selectionBounds != null && g.hit(selectionBounds, box, false));
          g.setColor(Color.BLACK);
          g.fill(box);
          g.setColor(Color.WHITE);
          g.draw(box);
          g.setColor(getLabelColor(visibleState));
          
          g.drawString(displayName, 2, -2);
        }
        else
        {
          Rectangle2D strBounds = fontMetrics.getStringBounds(displayName, g);
          doSelect |= (selectionBounds != null && g.hit(selectionBounds, strBounds, false));
          g.setColor(getLabelColor(visibleState));
          g.drawString(displayName, 2, -2);
        }
      }
    }
    
    // Undoes all three concatenated transforms before the fleets are collected and other objects
    // draw.
    g.setTransform(originalTransform);
    
    // Without monitoring or wizard mode, only the player's own fleets are selected with the
    // system, so foreign fleets there stay out of the selection.
    if (doSelect)
    {
      selectedObjects.add(this);

      if (isPlayerMonitored() || context.isWizardMode())
      {
        // Make sure all fleets are identified.
        for (Fleet fleet : this.solarModel.getFleets())
        {
          selectedObjects.add(fleet);
        }
      }
      else
      {
        for (Fleet fleet : this.solarModel.getPlayerFleets())
        {
          selectedObjects.add(fleet);
        }
      }
    }
  }

  /**
   * Chooses the label colour. Outside the ACTIVE state only the starter system is highlighted. In
   * the ACTIVE state, a system that is neither scanned nor in wizard mode always gets the plain
   * colour; otherwise the view mode decides.
   */
  private Color getLabelColor(GalacticViewMode visibleState)
  {
    Color fontColour = null;
    switch (context.getGameStatusManager().getGameState())
    {
      case ACTIVE:
        if (isPlayerScanned() || context.isWizardMode())
        {
          switch (visibleState)
          {
            case Scanned:
            {
              // In wizard mode an unscanned system keeps the plain colour, so the scanned colour
              // marks only what the player has actually scanned.
              fontColour = isPlayerScanned() ? FONT_COLOR_SCANNED : FONT_COLOR;
              break;
            }
            case Attitude:
            {
              // When the system is monitored, or in wizard mode, the system's own attitude is
              // used; otherwise only the primary sovereign's attitude toward the player is
              // consulted.
              Attitude attitude = this.solarModel.getSystemAttitude(); 
              if (isPlayerMonitored() || context.isWizardMode())
              {
                switch (attitude)
                {
                  // Hostile and Unregulated always show their attitude colour, even if player
                  // fleets are present.
                  case Hostile:
                  case Unregulated:
                  {
                    fontColour = attitude.getPrimaryColor();
                    break;
                  }
                  default:
                  {
                    // Player fleets take precedence over other fleets, and a system with no fleets
                    // at all falls back to the plain colour.
                    if (this.solarModel.hasPlayerFleets())
                    {
                      fontColour = context.getFactionManager().getPlayerFaction().getFactionColours().getPrimaryColor();  //TODO: could be weighted average? based on no. of fleets of alliance or player at least
                    }
                    else if (this.solarModel.hasFleets())
                    {
                      fontColour = attitude.getPrimaryColor();
                    }
                    else
                    {
                      fontColour = FONT_COLOR;
                    }
                  }
                }
              }
              else // system not monitored
              {
                // Need to look at sovereigns, not tenants.
                Faction sovereign = this.solarModel.getPrimarySovereign();
                // With no sovereign, the plain colour is used.
                if (sovereign == null)
                {
                  fontColour = FONT_COLOR;
                }
                else
                {
                  attitude = sovereign.getPlayerAttitude();
                  switch (attitude)
                  {
                    case Hostile:
                    case Unregulated:
                    {
                      fontColour = attitude.getPrimaryColor();
                      break;
                    }
                    default:
                    {
                      if (this.solarModel.hasPlayerFleets())
                      {
                        fontColour = context.getFactionManager().getPlayerFaction().getFactionColours().getPrimaryColor();
                      }
                      else if (this.solarModel.hasFleets())
                      {
                        fontColour = attitude.getPrimaryColor();
                      }
                      else
                      {
                        fontColour = FONT_COLOR;
                      }
                    }
                  }
                }
              }
              break;
            }
            case Alliance:
            {
              // Monitored or wizard mode colours by the primary faction present; otherwise the
              // primary sovereign is used. A missing faction, or one without an alliance, gives
              // the plain colour.
              Faction tenant = this.solarModel.getPrimaryFaction();
              if (isPlayerMonitored() || context.isWizardMode())
              {
                // Fall through to the follow...
              }
              else
              {
                tenant = this.solarModel.getPrimarySovereign();
              }
              
              if (tenant != null)
              {
                Alliance alliance = tenant.getAlliance();
                fontColour = (alliance != null) ? alliance.getAllianceColours().getPrimaryColor() : FONT_COLOR;
              }
              else
              {
                fontColour = FONT_COLOR;
              }
              break;
            }
            case Faction:
            {
              // Same choice of faction as the Alliance case, but coloured by the faction's own
              // primary colour.
              Faction tenant = this.solarModel.getPrimaryFaction();
              if (isPlayerMonitored() || context.isWizardMode())
              {
                // Fall through to the follow...
              }
              else
              {
                tenant = this.solarModel.getPrimarySovereign();
              }
              fontColour = (tenant != null) ? tenant.getFactionColours().getPrimaryColor() : FONT_COLOR;
              break;
            }
            case Remarkable:
            {
              // Mirrors getRemarks, where abandoned fleets count as a remark.
              fontColour = (this.solarModel.hasRemarks() || this.solarModel.getAbandonedFleets().size() > 0) ? FONT_COLOR_REMARKABLE : FONT_COLOR; 
              break;
            }
            default:
            {
              fontColour = FONT_COLOR;
              break;
            }
          }
        }
        else
        {
          fontColour = FONT_COLOR;
        }
        break;
      default:
        // Any game state other than ACTIVE.
        fontColour = starterSystem ? context.getFactionManager().getPlayerFaction().getFactionColours().getPrimaryColor() : FONT_COLOR;
        break;
    }
    return fontColour;    
  }


  /**
   * Returns the scale that sizes label text for the zoom factor, with the coefficient dropping in
   * steps as zoom falls. For example, 0.001 gives 0.18 / 0.001 = 180, 0.0003 gives 0.12 / 0.0003 =
   * 400, and 0.0001 gives 0.08 / 0.0001 = 800. The result is the shared cached instance, so
   * changing it would change it for every later call at that zoom.
   */
  protected AffineTransform getFontTransform(double zoomFactor)
  {
    // Exact double comparison, so any change in zoom, however small, rebuilds the transform.
    if (cachedFontTransform != null && cachedFontTransformZoomFactor == zoomFactor)
    {
      // Point to cached items
    }
    else
    {
      cachedFontTransformZoomFactor = zoomFactor;
      if (zoomFactor >= 0.0006)
      {
        cachedFontTransform = AffineTransform.getScaleInstance(0.18 / zoomFactor, 0.18 / zoomFactor);
      }
      else if (zoomFactor >= 0.0002)
      {
        cachedFontTransform = AffineTransform.getScaleInstance(0.12 / zoomFactor, 0.12 / zoomFactor);
      }
      else
      {
        cachedFontTransform = AffineTransform.getScaleInstance(0.08 / zoomFactor, 0.08 / zoomFactor);
      }
    }
    return cachedFontTransform;
  }

  /* (non-Javadoc)
   * @see diaspora.galactic.object.Volume#getGalacticPositionalTransform()
   */
  @Override
  public AffineTransform getGalacticPositionalTransform()
  {
    // Translation only; the star and font scales are applied separately when drawing.
    return AffineTransform.getTranslateInstance(this.x, this.y);
  }

  /* (non-Javadoc)
   * @see diaspora.galactic.object.AbstractGalacticObject#isDestroyed()
   */
  @Override
  public boolean isDestroyed()
  {
    // A star system is never destroyed.
    return false;
  }

  /**
   * Wizard mode shows the scanned description plus two extra lines: the proportional distance from
   * centre to two decimals (0.456 gives "0.46 extent") and the AI support value. Otherwise it
   * returns the scanned or the basic description, depending on whether the player has scanned the
   * system.
   */
  @Override
  public String[] getDescription(GameState gameState)
  {
    String[] data;
    if (context.isWizardMode())
    {
      String[] sData = this.descriptor.getScannedDescription();
      // A new array two longer than the scanned lines, so the descriptor's array is left
      // unchanged.
      data = new String[sData.length + 2];
      System.arraycopy(sData,  0, data, 0, sData.length);
      data[data.length-2] = String.format("%.2f extent", this.solarModel.getProportionalDistanceFromCentre());
      data[data.length-1] = String.format("%d support", this.solarModel.getAISupport());
    }
    else
    {
      if (isPlayerScanned())
      {
        data = this.descriptor.getScannedDescription();
      }
      else
      {
        data = this.descriptor.getBasicDescription();
      }
    }
    // ToDo: abandoned ships/outposts/space stations/labs/observatories
    return data;
  }
  
  /**
   * Returns the model's remarks, with "Abandoned Ruins" appended when the system holds any
   * abandoned fleets. Appending builds a new array, so the model's array is not altered.
   */
  private String[] getRemarks()
  {
    String[] remarks = this.solarModel.getRemarks();
    if (this.solarModel.getAbandonedFleets().size() > 0)
    {
      String[] expandedRemarks = new String[remarks.length + 1];
      System.arraycopy(remarks, 0, expandedRemarks, 0, remarks.length);
      expandedRemarks[expandedRemarks.length-1] = "Abandoned Ruins";
      remarks = expandedRemarks;
    }
    return remarks;
  }
}
