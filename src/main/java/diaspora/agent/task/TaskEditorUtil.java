/*
 * Builds the popup menu from which a task editor swaps in a new agent task. Every menu item has
 * the same listener pattern: create a fresh task of one kind, call init with the shared
 * DiasporaContext and agent, hand it to the TaskEditor, then refresh the term editor container for
 * baseContext. Because a new task is created on each click, choosing an item twice never shares
 * one task object between editors.
 */
package diaspora.agent.task;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.term.TermEditorContainer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A utility class for {@link TaskEditor TaskEditors}.
 */
public final class TaskEditorUtil {

	/**
	 * The private constructor keeps this static helper from being instantiated.
	 */
	private TaskEditorUtil() {}

	/**
	 * Get popup menu of available tasks. Will call {@link AgentTask#init(DiasporaContext, Agent) init(...)} on
	 * any selected task.
	 */
	public static final JPopupMenu getTaskPopupMenu(final DiasporaContext context, Component component, final Agent agent, final TaskEditor editor, final TermEditorContainer container, final Object baseContext) {

		// Items are created in one order but added to the menu in another, further down; the add
		// calls alone decide what the user sees.
		JPopupMenu popupMenu = new JPopupMenu();

		/* Idle */
		JMenuItem idleItem = new JMenuItem("Idle()");
		// The captured parameters are final so the anonymous listeners can use them after this
		// method returns.
		idleItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each listener keeps this order. init comes first, so the editor never holds an
				// uninitialised task, and the refresh comes last, so the term editors are rebuilt
				// from the new task's terms rather than the old ones.
				AgentTask task = new IdleAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Asteroid Orbit */
		JMenuItem asteroidOrbitItem = new JMenuItem("AsteroidOrbit( system, belt )");
		// The menu labels list parameter names only; the task's own getTermType and default
		// constructor decide the real term slots.
		asteroidOrbitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new AsteroidOrbitAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Filament Orbit */
		JMenuItem filamentOrbitItem = new JMenuItem("FilamentOrbit( system )");
		filamentOrbitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new FilamentOrbitAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});
		
		/* Celestial Orbit */
		JMenuItem celestialOrbitItem = new JMenuItem("CelestialOrbit( celestial )");
		celestialOrbitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new CelestialOrbitAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* MoveTo */
		JMenuItem moveToItem = new JMenuItem("MoveTo( system, x, y )");
		moveToItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new MoveToAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});
		
		/* JumpTo */
		JMenuItem jumpToItem = new JMenuItem("JumpTo( system )");
		jumpToItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new JumpToAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Give */
		JMenuItem giveItem = new JMenuItem("Give( fleet, item, volume )");
		giveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new GiveAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Take */
		JMenuItem takeItem = new JMenuItem("Take( fleet, item, volume )");
		takeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new TakeAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Rendezvous */
		JMenuItem transferItem = new JMenuItem("Rendezvous( fleet, in, out )");
		// This variable is named transferItem, but it creates a RendezvousAgentTask. Do not
		// confuse it with transferPassengersItem below.
		transferItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new RendezvousAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Import() */
		JMenuItem importItem = new JMenuItem("Import( fleet )");
		// Import and ImportTypes share the label word Import and differ only by the freightTypes
		// parameter in their label text; Export and ExportTypes work the same way.
		importItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new ImportAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* ImportTypes() */
		JMenuItem importTypesItem = new JMenuItem("Import( fleet, freightTypes )");
		importTypesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new ImportTypesAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Export() */
		JMenuItem exportItem = new JMenuItem("Export( fleet )");
		exportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new ExportAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* ExportTypes() */
		JMenuItem exportTypesItem = new JMenuItem("Export( fleet, freightTypes )");
		exportTypesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new ExportTypesAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* DeliverTribute() */
		JMenuItem deliverTributeItem = new JMenuItem("DeliverTribute( fleet )");
		deliverTributeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new DeliverTributeAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* TransferPassengers() */
		JMenuItem transferPassengersItem = new JMenuItem("TransferPassengers( fleet )");
		transferPassengersItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new TransferPassengersAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		/* Rearm() */
		JMenuItem rearmItem = new JMenuItem("Rearm( fleet )");
		rearmItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AgentTask task = new RearmAgentTask();
				task.init(context, agent);
				editor.setTask(task);
				container.refreshTermEditor(baseContext);
			}
		});

		// Idle is listed first and is the only item set apart by a separator. Every one of the
		// sixteen items created above is added exactly once.
		popupMenu.add(idleItem);
		popupMenu.addSeparator();
		popupMenu.add(asteroidOrbitItem);
		popupMenu.add(celestialOrbitItem);
		popupMenu.add(moveToItem);
		popupMenu.add(giveItem);
		popupMenu.add(takeItem);
		popupMenu.add(transferItem);
		popupMenu.add(importItem);
		popupMenu.add(importTypesItem);
		popupMenu.add(exportItem);
		popupMenu.add(exportTypesItem);
		popupMenu.add(deliverTributeItem);
		popupMenu.add(transferPassengersItem);
		popupMenu.add(rearmItem);
		// FilamentOrbit and JumpTo come last even though they are created earlier. Adding an item
		// here is what makes it visible; creating it alone does not.
		popupMenu.add(filamentOrbitItem);
		popupMenu.add(jumpToItem);

		// A new menu comes back on every call, and the caller decides where to show it.
		return popupMenu;
	}
}
