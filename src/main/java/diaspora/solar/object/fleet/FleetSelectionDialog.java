/*
 * Shows a faction's fleets that are not destroyed in a single-selection table and lets the user
 * pick one with Ok or a double-click, both of which end in choose(). The dialog is application
 * modal, so showing it blocks the caller until Ok, Cancel or the window's close button hides it;
 * the caller then reads isCancelled() and getFleet(). The current fleet's row is preselected when
 * that fleet is among those listed.
 */
package diaspora.solar.object.fleet;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Modal choice of one of a faction's fleets. Read getFleet() only after checking isCancelled().
 */
public class FleetSelectionDialog extends JDialog {

	/**
	 * Starts true so closing the window by its frame counts as a cancel; only Ok sets it false.
	 */
	private boolean cancelled = true;
	private Fleet fleet;
	private final JTable table;
	private final FleetListView tableModel;

	public FleetSelectionDialog(Window parent, DiasporaContext context, Faction faction, Fleet current) {
		super(parent, "Select Fleet", Dialog.ModalityType.APPLICATION_MODAL);
		setLayout(new BorderLayout());
		// Only choose() overwrites this, so a cancelled dialog still returns the fleet it was
		// opened with.
		this.fleet = current;

		final List<Fleet> fleets = new ArrayList<Fleet>();
		// A null faction yields an empty table, in which case Ok returns a null fleet.
		if (faction != null) {
			for (Fleet f : faction.getFleetsList()) {
				if (!f.isDestroyed()) {
					fleets.add(f);
				}
			}
		}
		tableModel = new FleetListView(fleets);
		table = new JTable(tableModel);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Designation.class, new DesignationRenderer());
		table.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		// indexOf gives -1 both when there is no current fleet and when it was left out, as
		// destroyed or not in this faction's list; in either case nothing is preselected.
		final int selected = current == null ? -1 : tableModel.indexOf(current);
		if (selected >= 0) {
			table.getSelectionModel().setSelectionInterval(selected, selected);
		}
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Requires a selected row, so a double-click with nothing selected does nothing;
				// Ok, by contrast, accepts an empty selection.
				if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
					choose();
				}
			}
		});

		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Fleets"));
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(500, 400));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	private void choose() {
		final int row = table.getSelectedRow();
		// The view row is converted to a model row before lookup; with no selection the fleet
		// becomes null even though the dialog counts as not cancelled.
		fleet = row < 0 ? null : tableModel.getFleet(table.convertRowIndexToModel(row));
		cancelled = false;
		setVisible(false);
		dispose();
	}

	private Component getButtonsPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		final JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				setVisible(false);
				dispose();
			}
		});
		final JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		panel.add(ok);
		panel.add(cancel);
		return panel;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * The fleet chosen, or null if none was selected.
	 */
	public Fleet getFleet() {
		return fleet;
	}
}
