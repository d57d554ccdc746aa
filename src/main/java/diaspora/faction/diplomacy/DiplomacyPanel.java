/*
 * Three parts work together. RelationsView rows are rebuilt from game state under BigLock. Detail
 * tabs follow the selected faction: a list of opinion modifiers, and a PendingLegislationView that
 * is swapped out when the selection changes. Action buttons first ask the player through dialogs,
 * then change game state while holding BigLock, then call refresh. The timer runs only between
 * addNotify and removeNotify. dispose() also releases the legislation view. refresh keeps the same
 * faction selected across reloads, and the reloading flag stops those restores from counting as
 * user changes.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.FactionController;
import diaspora.renderer.DeadlineProgress;
import diaspora.renderer.DeadlineProgressRenderer;
import diaspora.renderer.FactionRenderer;
import diaspora.renderer.LegislationTypeRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The player's relations with the factions it has seen: their attitude and opinion, the player's
 * influence with them (kept on their relation to the player), the treaties in force and those on
 * offer. The player may accept an offer (paying for
 * restitution), cancel a treaty or declare war. The selected faction's opinion modifiers and
 * pending legislation are shown below, and the player may spend influence for or against a bill.
 * The table follows the game once a second while shown.
 */
public class DiplomacyPanel extends JPanel {
	private static final int REFRESH_MILLIS = 1000;

	private final DiasporaContext context;
	private final Faction player;
	private final RelationsView relations = new RelationsView();
	private final JTable table = new JTable(relations);
	/**
	 * Text lines for the Opinion tab, rebuilt on each refresh and on each selection change.
	 */
	private final DefaultListModel<String> modifiers = new DefaultListModel<String>();
	/**
	 * Has a default empty model until a faction is first selected. showDetails then sets the
	 * model.
	 */
	private final JTable legislationTable = new JTable();
	/**
	 * Always refers to the bills of legislationFaction. A view not yet disposed keeps a listener
	 * on that faction.
	 */
	private PendingLegislationView legislation;
	private Faction legislationFaction;
	// Set while the table reloads, when selection events are only the table restoring itself
	private boolean reloading;
	private final Timer timer;

	public DiplomacyPanel(DiasporaContext context, Faction player) {
		super(new BorderLayout());
		this.context = context;
		this.player = player;

		// Single selection means getSelected names at most one faction.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Faction.class, new FactionRenderer());
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips events still being adjusted and those caused by refresh restoring the
				// selection. refresh calls showDetails itself when the selected faction really
				// changed.
				if (!e.getValueIsAdjusting() && !reloading) {
					showDetails();
				}
			}
		});
		legislationTable.setDefaultRenderer(LegislationType.class, new LegislationTypeRenderer());
		legislationTable.setDefaultRenderer(DeadlineProgress.class, new DeadlineProgressRenderer());

		final JTabbedPane details = new JTabbedPane();
		details.addTab("Opinion", new JScrollPane(new JList<String>(modifiers)));
		final JPanel legislationPanel = new JPanel(new BorderLayout());
		legislationPanel.add(new JScrollPane(legislationTable), BorderLayout.CENTER);
		final JPanel legislationButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		legislationButtons.add(button("Support", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				spendInfluence(true);
			}
		}));
		legislationButtons.add(button("Oppose", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				spendInfluence(false);
			}
		}));
		legislationPanel.add(legislationButtons, BorderLayout.SOUTH);
		legislationTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		details.addTab("Legislation", legislationPanel);

		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), details);
		// The table takes 60 percent of any extra height, and the detail tabs take the rest.
		split.setResizeWeight(0.6);
		add(split, BorderLayout.CENTER);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button("Accept offer", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				acceptOffer();
			}
		}));
		buttons.add(button("Cancel treaty", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelTreaty();
			}
		}));
		buttons.add(button("Declare war", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				declareWar();
			}
		}));
		add(buttons, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(750, 500));

		// Created stopped; addNotify starts it.
		timer = new Timer(REFRESH_MILLIS, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
	}

	private static JButton button(String text, ActionListener action) {
		final JButton button = new JButton(text);
		button.addActionListener(action);
		return button;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Filling the table before starting the timer means it shows data at once, not one second
		// later.
		refresh();
		timer.start();
	}

	@Override
	public void removeNotify() {
		// Polling stops while the panel is out of the component tree, and addNotify restarts it.
		// The legislation view stays registered until dispose.
		timer.stop();
		super.removeNotify();
	}

	public void dispose() {
		timer.stop();
		// Unregisters the legislation view's listener from the faction it was watching.
		if (legislation != null) {
			legislation.dispose();
			legislation = null;
			legislationFaction = null;
		}
	}

	private Faction getSelected() {
		final int row = table.getSelectedRow();
		// Converts the view row to a model row, which indexes RelationsView's factions list.
		return row < 0 ? null : relations.getFaction(table.convertRowIndexToModel(row));
	}

	private void refresh() {
		// Read before reload, because fireTableDataChanged clears the JTable's selection.
		final Faction selected = getSelected();
		reloading = true;
		try {
			relations.reload();
			// indexOf matches with equals. A faction that is gone or no longer seen gives -1 and
			// stays unselected.
			final int index = selected == null ? -1 : relations.indexOf(selected);
			if (index >= 0) {
				// Selects the faction's new row even if it moved in the list.
				final int row = table.convertRowIndexToView(index);
				table.getSelectionModel().setSelectionInterval(row, row);
			}
		} finally {
			// The finally block resets the flag even if reload throws, so selection events are not
			// ignored for good.
			reloading = false;
		}
		// If the old faction dropped out of the table, the selection is now empty and the details
		// switch away from it.
		if (getSelected() != selected) {
			showDetails();
		}
		if (legislation != null) {
			legislation.update();
		}
		// Modifiers are re-read every tick, so opinion changes show within a second.
		showModifiers(getSelected());
	}

	private void showDetails() {
		final Faction selected = getSelected();
		showModifiers(selected);
		// The same faction keeps its legislation view, and with it the legislation table's row
		// selection.
		if (selected == legislationFaction) {
			return;
		}
		if (legislation != null) {
			// The old view is disposed before being replaced, which unregisters its listener from
			// the previous faction.
			legislation.dispose();
			legislation = null;
		}
		legislationFaction = selected;
		if (selected != null) {
			legislation = new PendingLegislationView(selected, context);
			legislationTable.setModel(legislation);
		}
	}

	private void showModifiers(Faction faction) {
		modifiers.clear();
		if (faction == null) {
			return;
		}
		// Opinion modifiers are game state, read under BigLock like everything else this panel
		// reads.
		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			// This is the selected faction's relation to the player: their opinion of us.
			for (OpinionModifier modifier : faction.getRelationTo(player).getOpinionModifiers()) {
				modifiers.addElement(modifier.getTrigger().getDescription() + ": " + modifier.getModifier());
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Treaties the selected faction offers, War aside, one of which the player picks.
	 */
	private void acceptOffer() {
		final Faction faction = getSelected();
		if (faction == null) {
			return;
		}
		final List<PossibleTreaty> offers = new ArrayList<PossibleTreaty>();
		for (PossibleTreaty offer : faction.getRelationTo(player).getPossibleTreaties()) {
			// War offers are left out, because war goes through the Declare war button.
			if (offer.getType() != TreatyType.War) {
				offers.add(offer);
			}
		}
		if (offers.isEmpty()) {
			JOptionPane.showMessageDialog(this, faction.getFullName(true) + " " + faction.getPresentTense() + " offering nothing.");
			return;
		}
		final String[] choices = new String[offers.size()];
		for (int i = 0; i < choices.length; i++) {
			final PossibleTreaty offer = offers.get(i);
			// The cost is shown only when positive, for example "Restitution (500 drams)". A free
			// offer shows just its type.
			choices[i] = offer.getType() + (offer.getCostDrams().signum() > 0 ? " (" + offer.getCostDrams() + " drams)" : "");
		}
		final Object choice = JOptionPane.showInputDialog(this, "Accept which offer?", "Accept offer", JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
		if (choice == null) {
			return;
		}
		// The dialog returns one of the choice strings, so its index in choices is the offer's
		// index in offers.
		final PossibleTreaty offer = offers.get(Arrays.asList(choices).indexOf(choice));
		final BigInteger cost = offer.getCostDrams();
		// Checked before taking the lock and before any change. A cost of zero always passes.
		if (player.getDrams().compareTo(cost) < 0) {
			JOptionPane.showMessageDialog(this, offer.getType() + " costs " + cost + " drams; you hold " + player.getDrams() + ".");
			return;
		}

		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			switch (offer.getType()) {
			case Restitution:
				// The player pays, and the offer is removed from their relation so it cannot be
				// accepted twice. Their controller is told only if they have one.
				player.setDrams(player.getDrams().subtract(cost));
				faction.getRelationTo(player).removePossibleTreaty(TreatyType.Restitution);
				final FactionController controller = faction.getFactionController();
				if (controller != null) {
					controller.acceptRestitution(player);
				}
				break;
			case Armistice:
				// War must end first, or the armistice is dropped as soon as it is made
				context.getFactionManager().cancelTreaty(player, faction, TreatyType.War);
				context.getFactionManager().addTreaty(player, faction, TreatyType.Armistice);
				break;
			default:
				// Any other offer becomes a treaty on both sides through the faction manager.
				context.getFactionManager().addTreaty(player, faction, offer.getType());
			}
		} finally {
			lock.unlock();
		}
		// refresh takes BigLock itself, so it runs after the lock is released.
		refresh();
	}

	/**
	 * Spends the player's influence with the selected faction on its selected bill: every
	 * resistance points of influence move the bill's probability one percent towards passing
	 * (support) or failing (oppose).
	 */
	private void spendInfluence(boolean support) {
		// Uses the faction whose bills are shown, so the bill and the influence belong to the same
		// relation.
		final Faction faction = legislationFaction;
		final int row = legislationTable.getSelectedRow();
		if (faction == null || legislation == null || row < 0) {
			return;
		}
		// The view row is converted to a model row before the bill is fetched.
		final PendingLegislation bill = legislation.getDatum(legislationTable.convertRowIndexToModel(row));
		final FactionRelation theirs = faction.getRelationTo(player);
		final int available = theirs.getInfluence();
		if (available <= 0) {
			JOptionPane.showMessageDialog(this, "You have no influence with " + faction.getFullName(false) + ".");
			return;
		}
		// The suggested amount is the lesser of the influence held and 10 times the resistance.
		// With resistance 3 and 50 influence it suggests 30, which would move the probability 10
		// percent.
		final String answer = JOptionPane.showInputDialog(this, "Spend how much influence (up to " + available + ") to " + (support ? "support" : "oppose") + " \"" + bill.getPolicy() + "\"?", Integer.toString(Math.min(available, 10 * bill.getResistance())));
		if (answer == null) {
			return;
		}
		final int amount;
		try {
			// Amounts above the influence held are cut down to it. Input that is not a number ends
			// the action silently.
			amount = Math.min(available, Integer.parseInt(answer.trim()));
		} catch (NumberFormatException exception) {
			return;
		}
		// Zero or negative amounts are ignored, so influence can never be added this way.
		if (amount <= 0) {
			return;
		}

		final ReentrantLock lock = BigLock.getLock();
		lock.lock();
		try {
			theirs.incrementInfluence(-amount);
			bill.incInfluenceSpent(amount);
			// Integer division: 7 influence at resistance 3 shifts 2 percent, and the whole 7 is
			// still deducted. Math.max(1, ...) keeps a resistance of 0 from dividing by zero.
			final int shift = amount / Math.max(1, bill.getResistance());
			// Clamped to 0..100: a bill at 95 percent that is supported with a shift of 10 ends at
			// 100.
			bill.setProbability(Math.max(0, Math.min(100, bill.getProbability() + (support ? shift : -shift))));
		} finally {
			lock.unlock();
		}
		refresh();
	}

	private void cancelTreaty() {
		final Faction faction = getSelected();
		if (faction == null) {
			return;
		}
		final List<TreatyType> cancellable = new ArrayList<TreatyType>();
		// Reads the player's side of the relation, while acceptOffer reads the other faction's
		// side.
		for (Treaty treaty : player.getRelationTo(faction).getActiveTreaties()) {
			// War and Armistice cannot be picked here. War is left through an accepted armistice
			// offer.
			if (treaty.getType() != TreatyType.War && treaty.getType() != TreatyType.Armistice) {
				cancellable.add(treaty.getType());
			}
		}
		if (cancellable.isEmpty()) {
			JOptionPane.showMessageDialog(this, "No treaty with " + faction.getFullName(false) + " can be cancelled.");
			return;
		}
		final Object choice = JOptionPane.showInputDialog(this, "Cancel which treaty?", "Cancel treaty", JOptionPane.QUESTION_MESSAGE, null, cancellable.toArray(), cancellable.get(0));
		if (choice != null) {
			// The choice is one of the cancellable TreatyType values, so the cast holds.
			context.getFactionManager().cancelTreaty(player, faction, (TreatyType) choice);
			refresh();
		}
	}

	private void declareWar() {
		final Faction faction = getSelected();
		// Does nothing if already hostile, so the confirmation only appears when it would change
		// something.
		if (faction == null || player.isHostileTowards(faction)) {
			return;
		}
		if (JOptionPane.showConfirmDialog(this, "Declare war on " + faction.getFullName(false) + "?", "Declare war", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			player.setHostileTowards(faction);
			refresh();
		}
	}

	/**
	 * One row per other faction the player has seen.
	 */
	private final class RelationsView extends AbstractTableModel {
		private final String[] columns = { "Faction", "Attitude", "Opinion", "Feeling", "Influence", "Treaties", "Offers" };
		/**
		 * Parallel to rows: factions.get(i) is the faction shown in row i. getFaction and indexOf
		 * depend on this.
		 */
		private List<Faction> factions = new ArrayList<Faction>();
		private List<Object[]> rows = new ArrayList<Object[]>();

		void reload() {
			final List<Faction> newFactions = new ArrayList<Faction>();
			final List<Object[]> newRows = new ArrayList<Object[]>();
			final ReentrantLock lock = BigLock.getLock();
			lock.lock();
			try {
				for (Faction faction : context.getFactionManager().getFactions()) {
					// Leaves out the player itself and factions the player has not seen.
					if (faction == player || !player.hasSeen(faction)) {
						continue;
					}
					final FactionRelation ours = player.getRelationTo(faction);
					final FactionRelation theirs = faction.getRelationTo(player);
					final StringBuilder treaties = new StringBuilder();
					for (Treaty treaty : ours.getActiveTreaties()) {
						// Joins the treaty types with commas, for example "Trade, Alliance".
						treaties.append(treaties.length() > 0 ? ", " : "").append(treaty.getType());
					}
					final StringBuilder offers = new StringBuilder();
					for (PossibleTreaty offer : theirs.getPossibleTreaties()) {
						if (offer.getType() != TreatyType.War) {
							offers.append(offers.length() > 0 ? ", " : "").append(offer.getType());
						}
					}
					newFactions.add(faction);
					// The array order must match columns and getColumnClass. Attitude comes from
					// our side of the relation; opinion, feeling and influence come from theirs.
					newRows.add(new Object[] { faction, ours.getAttitude(), theirs.getOpinion(), theirs.getOpinionDescriptor(), theirs.getInfluence(), treaties.toString(), offers.toString() });
				}
			} finally {
				lock.unlock();
			}
			// Both lists are replaced together, after the lock is released and before the table is
			// told.
			factions = newFactions;
			rows = newRows;
			fireTableDataChanged();
		}

		Faction getFaction(int index) {
			return factions.get(index);
		}

		int indexOf(Faction faction) {
			return factions.indexOf(faction);
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			switch (column) {
			case 0: return Faction.class;
			case 1: return Attitude.class;
			case 2:
			// Declaring Integer lets JTable's default number renderer right-align opinion and
			// influence.
			case 4: return Integer.class;
			case 3: return OpinionDescriptor.class;
			// Treaties and Offers are plain comma-joined strings.
			default: return String.class;
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return rows.get(rowIndex)[columnIndex];
		}
	}
}
