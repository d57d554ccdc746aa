/*
 * Abstract Swing window that subclasses fill in. For one generation request, initGeneration comes
 * first on the requesting thread. Then generationProgress arrives repeatedly from the generator's
 * worker thread, and finally generatedCluster arrives once on that same worker, unless progress
 * returned false. Anything those callbacks touch in Swing must therefore be handed to the event
 * thread by the subclass.
 */
package diaspora.galactic;

import diaspora.DiasporaContext;
import diaspora.galactic.action.GalacticObjectAction;
import diaspora.galactic.action.GalacticPointAction;
import diaspora.galactic.generator.GalaxyGeneratorKey;
import diaspora.galactic.generator.GalaxyInitialConfiguration;
import diaspora.galactic.object.GalacticObject;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;

import java.awt.geom.Point2D;

import javax.swing.JFrame;

/**
 * A window showing the cluster: the cluster chooser before the game starts, the main window
 * after. It is also the target of the cluster generation it starts.
 */
public abstract class GalaxyFrame extends JFrame {
	/**
	 * Only passes the title to JFrame; all behaviour comes from subclasses.
	 */
	public GalaxyFrame(String title) {
		super(title);
	}

	public abstract void init(DiasporaContext context);

	public abstract void display(boolean display);

	public abstract void setGalacticModel(GalacticModel model);

	public abstract GalacticModel getGalacticModel();

	/**
	 * Called on the requesting thread before the generation of key starts.
	 */
	public abstract void initGeneration(GalaxyGeneratorKey key);

	/**
	 * Called by the generator as it goes, off the event thread; false cancels the generation.
	 */
	public abstract boolean generationProgress(GalaxyGeneratorKey key, int systems, int links, int rogue, int graphEdges);

	/**
	 * Called off the event thread with the finished cluster.
	 * @param saveData the saved state to re-apply, or null for a new game
	 */
	public abstract void generatedCluster(GalaxyGeneratorKey key, GalaxyInitialConfiguration configuration, GalacticModelSaveData saveData);

	/**
	 * Lets the user pick the target of a fleet command on the cluster map.
	 */
	public abstract void queryAction(Fleet fleet, String[] instructions, int modifiers, GalacticPointAction[] pointActions, GalacticObjectAction[] objectActions);

	public abstract void locateSolar(SolarObject solarObject);

	public abstract void locateGalactic(GalacticObject galacticObject);

	/**
	 * The cluster point shown at the centre of the view.
	 */
	public abstract Point2D getViewOrigin();

	public abstract double getZoomFactor();
}
