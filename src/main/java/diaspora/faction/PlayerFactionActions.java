package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.AgentListPanel;
import diaspora.command.ToolAction;
import diaspora.faction.diplomacy.DiplomacyPanel;
import diaspora.faction.diplomacy.correspondence.CorrespondencePanel;
import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemandView;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.renderer.DeadlineProgress;
import diaspora.renderer.DeadlineProgressRenderer;
import diaspora.renderer.FactionDemandModelRenderer;
import diaspora.renderer.FactionRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The player's toolbar commands: each opens a window on one side of the faction (correspondence,
 * demands made of it, diplomacy, variables, agents). A window already open is brought to the front instead.
 */
final class PlayerFactionActions {
	private PlayerFactionActions() {
	}

	static ToolAction[] create(final Faction faction) {
		return new ToolAction[] {
			new WindowAction("Correspondence", "Messages received from other factions", faction) {
				@Override
				JComponent createContent(DiasporaContext context) {
					return new CorrespondencePanel(faction);
				}

				@Override
				void disposeContent(JComponent content) {
					((CorrespondencePanel) content).dispose();
				}
			},
			new WindowAction("Demands", "Demands other factions make of you", faction) {
				@Override
				JComponent createContent(DiasporaContext context) {
					return new DemandsPanel(faction, context);
				}

				@Override
				void disposeContent(JComponent content) {
					((DemandsPanel) content).dispose();
				}
			},
			new WindowAction("Diplomacy", "Relations and treaties with other factions", faction) {
				@Override
				JComponent createContent(DiasporaContext context) {
					return new DiplomacyPanel(context, faction);
				}

				@Override
				void disposeContent(JComponent content) {
					((DiplomacyPanel) content).dispose();
				}
			},
			new WindowAction("Variables", "Your faction's variables, as your agents set them", faction) {
				@Override
				JComponent createContent(DiasporaContext context) {
					return new VariablesPanel(faction);
				}

				@Override
				void disposeContent(JComponent content) {
					((VariablesPanel) content).dispose();
				}
			},
			new WindowAction("Agents", "Your agents and the services they run", faction) {
				@Override
				JComponent createContent(DiasporaContext context) {
					return new AgentListPanel(context, faction);
				}

				@Override
				void disposeContent(JComponent content) {
					((AgentListPanel) content).dispose();
				}
			},
		};
	}

	/**
	 * Opens its content in a window of its own, which drops the content when closed.
	 */
	private abstract static class WindowAction extends ToolAction {
		private final Faction faction;
		private JDialog dialog;

		WindowAction(String name, String tooltip, Faction faction) {
			super(name, tooltip);
			this.faction = faction;
		}

		abstract JComponent createContent(DiasporaContext context);

		abstract void disposeContent(JComponent content);

		@Override
		public void actionPerformed(ActionEvent e) {
			if (dialog != null) {
				dialog.toFront();
				return;
			}
			final Window owner = e.getSource() instanceof Component ? SwingUtilities.getWindowAncestor((Component) e.getSource()) : null;
			final JComponent content = createContent(faction.getContext());
			dialog = new JDialog(owner, faction.getFullName(true) + ": " + getValue(NAME));
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.getContentPane().add(content, BorderLayout.CENTER);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent event) {
					disposeContent(content);
					dialog = null;
				}
			});
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
			dialog.setVisible(true);
		}
	}

	/**
	 * The faction's variables, global then per system, one a line, read again once a second.
	 */
	private static final class VariablesPanel extends JPanel {
		private final DefaultListModel<String> lines = new DefaultListModel<String>();
		private final Timer timer;

		VariablesPanel(final Faction faction) {
			super(new BorderLayout());
			add(new JScrollPane(new JList<String>(lines)), BorderLayout.CENTER);
			setPreferredSize(new Dimension(500, 250));
			timer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					final List<String> read = new ArrayList<String>();
					for (Map.Entry<FactionGlobalVariableKey, ConstantTerm> entry : faction.getFactionGlobalVariables().getValues().entrySet()) {
						read.add(entry.getKey().getDefinition() + " = " + entry.getValue());
					}
					for (FactionSystemVariable variable : faction.getFactionSystemVariables().getVariables()) {
						read.add(variable.getKey().getDefinition() + " in " + variable.getKey().getSystem() + " = " + variable.getTerm());
					}
					if (!read.equals(Collections.list(lines.elements()))) {
						lines.clear();
						lines.addAll(read);
					}
				}
			});
			timer.setInitialDelay(0);
			timer.start();
		}

		void dispose() {
			timer.stop();
		}
	}

	/**
	 * The demands made of the faction, redrawn once a second so deadlines follow the clock.
	 */
	private static final class DemandsPanel extends JPanel {
		private final FactionDemandView view;
		private final Timer timer;

		DemandsPanel(Faction faction, DiasporaContext context) {
			super(new BorderLayout());
			view = new FactionDemandView(faction, context);
			final JTable table = new JTable(view);
			table.setDefaultRenderer(Faction.class, new FactionRenderer());
			table.setDefaultRenderer(FactionDemandModel.class, new FactionDemandModelRenderer());
			table.setDefaultRenderer(DeadlineProgress.class, new DeadlineProgressRenderer());
			table.getColumnModel().getColumn(FactionDemandView.COL_DEMAND).setPreferredWidth(350);
			add(new JScrollPane(table), BorderLayout.CENTER);
			setPreferredSize(new Dimension(600, 250));
			timer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					view.update();
				}
			});
			timer.start();
		}

		void dispose() {
			timer.stop();
			view.dispose();
		}
	}
}
