/*
 * Builds the faction's toolbar actions. Each one is a WindowAction that owns at most one open
 * dialog. A click creates the content through createContent and shows it in a new JDialog. Closing
 * the dialog calls disposeContent and clears the dialog reference, so the next click builds fresh
 * content. The variables and demands panels poll the faction with one-second Swing timers, which
 * their dispose methods stop.
 */
package diaspora.faction;

import diaspora.DiasporaContext;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.Agent;
import diaspora.agent.AgentListPanel;
import diaspora.command.ToolAction;
import diaspora.faction.diplomacy.DiplomacyPanel;
import diaspora.faction.diplomacy.correspondence.CorrespondencePanel;
import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.FactionDemandView;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.renderer.DeadlineProgress;
import diaspora.renderer.DeadlineProgressRenderer;
import diaspora.renderer.FactionDemandModelRenderer;
import diaspora.renderer.FactionRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The player's toolbar commands: each opens a window on one side of the faction (correspondence,
 * demands made of it, diplomacy, variables, agents). A window already open is brought to the front instead.
 */
final class PlayerFactionActions {
	/**
	 * Holds only the static factory, so it is never instantiated.
	 */
	private PlayerFactionActions() {
	}

	/**
	 * Each call returns new actions with their own dialog state. Actions from two calls can
	 * therefore each have a window open for the same faction.
	 */
	static ToolAction[] create(final Faction faction) {
		return new ToolAction[] {
			new WindowAction("Correspondence", "Messages received from other factions", faction) {
				@Override
				JComponent createContent(DiasporaContext context) {
					return new CorrespondencePanel(faction);
				}

				// The content passed here is always the object this action's createContent
				// returned, so the cast holds.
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
					return new VariablesPanel(context, faction);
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
		/**
		 * Not null exactly while this action's window is open. windowClosed sets it back to null.
		 */
		private JDialog dialog;

		WindowAction(String name, String tooltip, Faction faction) {
			super(name, tooltip);
			this.faction = faction;
		}

		abstract JComponent createContent(DiasporaContext context);

		abstract void disposeContent(JComponent content);

		@Override
		public void actionPerformed(ActionEvent e) {
			// A second click raises the open window instead of opening a duplicate.
			if (dialog != null) {
				dialog.toFront();
				return;
			}
			// If the source is not a component, the owner is null. The dialog then has no owner,
			// and setLocationRelativeTo(null) centres it on the screen.
			final Window owner = e.getSource() instanceof Component ? SwingUtilities.getWindowAncestor((Component) e.getSource()) : null;
			final JComponent content = createContent(faction.getContext());
			dialog = new JDialog(owner, faction.getFullName(true) + ": " + getValue(NAME));
			// DISPOSE_ON_CLOSE is what makes windowClosed fire. With HIDE_ON_CLOSE the listener
			// below would not run, so the content would never be disposed and the dialog field
			// would stay set.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.getContentPane().add(content, BorderLayout.CENTER);
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent event) {
					// Disposal stops the panel's timers or listeners. Clearing the field
					// afterwards lets the next click build a new window.
					disposeContent(content);
					dialog = null;
				}
			});
			// pack sizes the dialog from the content's preferred size, which is 600 by 250 for the
			// two panels below.
			dialog.pack();
			dialog.setLocationRelativeTo(owner);
			dialog.setVisible(true);
		}
	}

	/**
	 * The faction's variables, one a line with its type and values, read again once a second. The
	 * buttons define a variable, set its value for the faction or for one system, and remove it.
	 */
	private static final class VariablesPanel extends JPanel {
		/**
		 * Holds the text shown in the list. Line i describes shown.get(i).
		 */
		private final DefaultListModel<String> lines = new DefaultListModel<String>();
		private final JList<String> list = new JList<String>(lines);
		private final DiasporaContext context;
		private final Faction faction;
		private final Timer timer;
		/**
		 * Definitions in display order, replaced in the same step as lines. getSelected depends on
		 * the two lists lining up by index.
		 */
		private List<FactionVariableDefinition> shown = new ArrayList<FactionVariableDefinition>();

		VariablesPanel(DiasporaContext context, final Faction faction) {
			super(new BorderLayout());
			this.context = context;
			this.faction = faction;
			add(new JScrollPane(list), BorderLayout.CENTER);
			final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
			final JButton newVariable = new JButton("New variable");
			newVariable.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					newVariable();
				}
			});
			final JButton setValue = new JButton("Set value");
			setValue.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setValue(false);
				}
			});
			final JButton setSystemValue = new JButton("Set value in system");
			setSystemValue.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setValue(true);
				}
			});
			final JButton remove = new JButton("Remove");
			remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					remove();
				}
			});
			buttons.add(newVariable);
			buttons.add(setValue);
			buttons.add(setSystemValue);
			buttons.add(remove);
			add(buttons, BorderLayout.SOUTH);
			setPreferredSize(new Dimension(600, 250));
			// Every tick rebuilds all the lines from the faction and compares them with what is
			// shown.
			timer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Copies the definitions, so the list being walked is not the faction's own
					// collection.
					final List<FactionVariableDefinition> definitions = new ArrayList<FactionVariableDefinition>(faction.getFactionVariableDefinitions().getDefinitions());
					final List<String> read = new ArrayList<String>();
					for (FactionVariableDefinition definition : definitions) {
						final StringBuilder line = new StringBuilder(definition.toString());
						// The faction-wide value is appended only when one is set.
						final ConstantTerm value = faction.getFactionGlobalVariables().get(new FactionGlobalVariableKey(definition));
						if (value != null) {
							line.append(" = ").append(value);
						}
						// Every system variable is scanned for every definition, so each tick
						// costs definitions times system variables. A variable set in three
						// systems adds three ", in" parts.
						for (FactionSystemVariable variable : faction.getFactionSystemVariables().getVariables()) {
							if (variable.getKey().getDefinition().equals(definition)) {
								line.append(", in ").append(variable.getKey().getSystem()).append(" = ").append(variable.getTerm());
							}
						}
						read.add(line.toString());
					}
					// The model is rebuilt only when the text differs, so an unchanged list keeps
					// its selection and scroll position from tick to tick.
					if (!read.equals(Collections.list(lines.elements()))) {
						final int selected = list.getSelectedIndex();
						shown = definitions;
						lines.clear();
						lines.addAll(read);
						// The selection is restored by position, not by definition. JList ignores
						// an index at or beyond the new size.
						list.setSelectedIndex(selected);
					}
				}
			});
			// An initial delay of zero fills the list at once instead of after the first second.
			timer.setInitialDelay(0);
			timer.start();
		}

		/**
		 * Asks a name and a type; an empty name or one already defined is refused.
		 */
		private void newVariable() {
			final JTextField keyField = new JTextField(20);
			final JComboBox<TermType> typeBox = new JComboBox<TermType>(TermType.values());
			final JPanel fields = new JPanel(new GridLayout(2, 2));
			fields.add(new JLabel("Name"));
			fields.add(keyField);
			fields.add(new JLabel("Type"));
			fields.add(typeBox);
			if (JOptionPane.showConfirmDialog(this, fields, "New variable", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
				return;
			}
			// The name is trimmed, so a name of only spaces counts as empty.
			final String key = keyField.getText().trim();
			final FactionVariableDefinition existing = faction.getFactionVariableDefinitions().get(key);
			if (key.length() == 0) {
				JOptionPane.showMessageDialog(this, "Enter a name and a type", "Variable", JOptionPane.WARNING_MESSAGE);
			}
			else if (existing != null) {
				JOptionPane.showMessageDialog(this, "Variable \"" + key + "\" already exists with type " + existing.getType(), "Variable", JOptionPane.WARNING_MESSAGE);
			}
			else {
				// The new variable shows up at the next timer tick, because nothing here redraws
				// the list.
				faction.getFactionVariableDefinitions().add(new FactionVariableDefinition(key, (TermType) typeBox.getSelectedItem()));
			}
		}

		/**
		 * Sets the selected variable's value, for the whole faction or, after picking the system,
		 * for one system, with the term editors' constant picker of its type.
		 */
		private void setValue(boolean inSystem) {
			final FactionVariableDefinition definition = getSelected();
			if (definition == null) {
				return;
			}
			// Cancelling the system picker returns before the value dialog is shown.
			final SystemConstant system = inSystem ? TermEditorUtil.showSystemConstantDialog(context, this, null) : null;
			if (inSystem && system == null) {
				return;
			}
			// The picker is limited to the variable's declared type, so the stored value matches
			// the definition.
			final ConstantTerm value = TermEditorUtil.showConstantDialog(context, this, faction, definition.getType());
			if (value == null) {
				return;
			}
			if (inSystem) {
				faction.getFactionSystemVariables().put(new FactionSystemVariableKey(definition, system), value);
			}
			else {
				faction.getFactionGlobalVariables().put(new FactionGlobalVariableKey(definition), value);
			}
		}

		private void remove() {
			final FactionVariableDefinition definition = getSelected();
			if (definition == null) {
				return;
			}
			// When an agent is returned, the player is told that agent uses the variable.
			final Agent agent = faction.removeFactionVariable(definition.getKey());
			if (agent != null) {
				JOptionPane.showMessageDialog(this, "Variable \"" + definition.getKey() + "\" is used by agent " + agent.getName(), "Variable", JOptionPane.WARNING_MESSAGE);
			}
		}

		private FactionVariableDefinition getSelected() {
			final int selected = list.getSelectedIndex();
			// Covers both an empty selection (-1) and an index beyond shown.
			return selected < 0 || selected >= shown.size() ? null : shown.get(selected);
		}

		void dispose() {
			// Without this the timer would keep polling the faction after the window closes.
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
			// The view is the table's model and is updated by the timer below.
			view = new FactionDemandView(faction, context);
			final JTable table = new JTable(view);
			table.setDefaultRenderer(Faction.class, new FactionRenderer());
			table.setDefaultRenderer(FactionDemandModel.class, new FactionDemandModelRenderer());
			table.setDefaultRenderer(DeadlineProgress.class, new DeadlineProgressRenderer());
			// Widens the demand column, which holds the longest text.
			table.getColumnModel().getColumn(FactionDemandView.COL_DEMAND).setPreferredWidth(350);
			add(new JScrollPane(table), BorderLayout.CENTER);
			setPreferredSize(new Dimension(600, 250));
			timer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Redrawing each second makes the deadline progress cells advance even when no
					// demand changes.
					view.update();
				}
			});
			timer.start();
		}

		void dispose() {
			// The timer is stopped first, so no later tick calls update on the disposed view.
			timer.stop();
			view.dispose();
		}
	}
}
