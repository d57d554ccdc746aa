/*
 * Application-modal progress dialog whose constructor launches a background thread that sets up a
 * new game. The thread initializes the AI factions, passing the dialog's progress bar and text
 * area along. It then makes the game active, reshows the galaxy and solar frames and puts each
 * player fleet into orbit around the primary star. Next it builds UID lookup tables, runs the
 * managers' recover step, releases the clock and starts the storyline. The dialog is hidden on the
 * event thread only after all of this is done.
 */
package diaspora.solar;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.service.Service;
import diaspora.faction.Faction;
import diaspora.galactic.GalacticModel;
import diaspora.game.GameFactory;
import diaspora.game.GameState;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.OrbitableStar;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;
import diaspora.solar.object.fleet.member.FleetMember;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class NewGameInitializationDialog extends JDialog {
  private final DiasporaContext context;
  private final SolarModel solarModel;
  private final JProgressBar progressBar;
  private final JTextArea progressText;
  
  public NewGameInitializationDialog(Window parent, DiasporaContext context, SolarModel solarModel) {
    // APPLICATION_MODAL blocks input to the application's other windows while the dialog is shown.
    super(parent, "Approaching system...", Dialog.ModalityType.APPLICATION_MODAL);
    
    this.context = context;
    this.solarModel = solarModel;
        
    // The bar's range is 0 to 100. The bar and text area below are handed to
    // GameFactory.initializeAIFactions in the worker thread.
    this.progressBar = new JProgressBar(0, 100);
    this.progressBar.setValue(0);
    this.progressBar.setStringPainted(true);
    
    this.progressText = new JTextArea(10, 50);
    this.progressText.setMargin(new Insets(5, 5, 5, 5));
    this.progressText.setEditable(false);
    
    JPanel content = new JPanel(new BorderLayout());
    content.add(this.progressBar, BorderLayout.NORTH);
    content.add(new JScrollPane(this.progressText), BorderLayout.CENTER);
    content.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    
    this.add(content, BorderLayout.CENTER);
    
    // Work starts as soon as the dialog is constructed, before it is shown.
    this.start();
  }
  
  public void start() {
    Thread thread = new Thread() {
      public void run() {
        // The galactic model is read from the galaxy frame here and set back on the same frame
        // once the game is active.
        GalacticModel galacticModel = NewGameInitializationDialog.this.context.getFrameManager().getGalaxyFrame().getGalacticModel();
        GameFactory.initializeAIFactions(NewGameInitializationDialog.this.context, galacticModel, 
            NewGameInitializationDialog.this.progressBar, NewGameInitializationDialog.this.progressText);
        
        // Both frames are hidden before the state change and shown again after the new models are
        // set.
        NewGameInitializationDialog.this.context.getFrameManager().getGalaxyFrame().setVisible(false);
        NewGameInitializationDialog.this.context.getFrameManager().getSolarFrame().setVisible(false);
        
        // The game is marked active first, then the epoch is reset, then the task manager resumes.
        NewGameInitializationDialog.this.context.getGameStatusManager().setGameState(GameState.ACTIVE);
        NewGameInitializationDialog.this.context.getClock().resetEpoch();
        NewGameInitializationDialog.this.context.getTaskManager().resume();
            
        NewGameInitializationDialog.this.context.getFrameManager().getGalaxyFrame().setGalacticModel(galacticModel);
        NewGameInitializationDialog.this.context.getFrameManager().getGalaxyFrame().display(true);
        
        NewGameInitializationDialog.this.context.getFrameManager().getSolarFrame().setSolarModel(NewGameInitializationDialog.this.solarModel);
        NewGameInitializationDialog.this.context.getFrameManager().getSolarFrame().setVisible(true);
        
        // Each player fleet joins the solar model and gets a relative orbit around the primary
        // star. The orbit reuses the star's own orbital period and radius, with 0 for the other
        // two arguments.
        for (Fleet fleet : NewGameInitializationDialog.this.context.getFactionManager().getPlayerFaction().getFleetsList()) {
          NewGameInitializationDialog.this.solarModel.addSolarObject(fleet);
          OrbitableStar primaryStar = NewGameInitializationDialog.this.solarModel.getPrimaryStar();
          
          OrbitalConfiguration oc = primaryStar.getOrbitalConfiguration();
          long base = oc.getOrbitalPeriod();
          
          double radius = oc.getOrbitalRadius();
          fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(primaryStar, 0, base, radius, 0));
        
          // Every fleet member is recovered and rearmed before play begins.
          for (FleetMember constituent : fleet.getConstituents()) {
            constituent.recover();
            constituent.rearm();
          }
        }
        

        // The solar-model and rogue-system tables come from the galactic model. The other four are
        // filled below from every faction, its fleets and each agent's behaviours and services. A
        // repeated UID keeps the last object put.
        Map solarModelsByUID = galacticModel.getSolarModelsByUID();
        Map rogueSystemsByUID = galacticModel.getRogueSystemsByUID();
        Map factionsByUID = new HashMap();
        Map fleetsByUID = new HashMap();
        Map behavioursByUID = new HashMap();
        Map servicesByUID = new HashMap();
        
        for (Faction faction : NewGameInitializationDialog.this.context.getFactionManager().getFactions()) {
          factionsByUID.put(faction.getUID(), faction);
          
          for (Fleet fleet : faction.getFleets()) {
            fleetsByUID.put(fleet.getUID(), fleet);
          }
          for (Agent agent : faction.getAgentsSet()) {
            for (Behaviour behaviour : agent.getBehaviours()) {
              behavioursByUID.put(behaviour.getUID(), behaviour);
            }
            
            for (Service service : agent.getServices()) {
              servicesByUID.put(service.getUID(), service);
            }
          }
        }
        // One lookup bundle serves the recover calls that follow. These run in order: alliances,
        // factions, resource zones, storyline. The first two get null as their second argument.
        RecoveryYellowPages rypages = new RecoveryYellowPages(solarModelsByUID, rogueSystemsByUID, factionsByUID, fleetsByUID, behavioursByUID, servicesByUID, galacticModel);
        
        NewGameInitializationDialog.this.context.getAllianceManager().recover(rypages, null);
        NewGameInitializationDialog.this.context.getFactionManager().recover(rypages, null);
        NewGameInitializationDialog.this.context.getResourceZoneManager().recover(rypages);
        NewGameInitializationDialog.this.context.getStoryline().recover(rypages);
        
        // The clock is released and the storyline started only after every recover call has
        // finished.
        NewGameInitializationDialog.this.context.getClock().release();
        NewGameInitializationDialog.this.context.getStoryline().startGame();
        
        // Hiding is posted to the event thread and is the thread's last step, so the modal dialog
        // stays up until setup completes.
        SwingUtilities.invokeLater(new Runnable() { public void run() { NewGameInitializationDialog.this.setVisible(false); } });
      }
    };
    
    thread.start();
  }
}
