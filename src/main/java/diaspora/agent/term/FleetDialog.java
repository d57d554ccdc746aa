package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Modal picker of one fleet of a faction. Read getFleet() only after checking isCancelled().
 */
public class FleetDialog extends JDialog {

	private final DiasporaContext context;
	/**
	 * Starts true so closing the window by its frame counts as a cancel; only Ok sets it false.
	 */
	private boolean cancelled = true;
	private final JList<Fleet> list;

	public FleetDialog(Window parent, DiasporaContext context, Faction faction, Fleet value) {

		super(parent, "Fleet", Dialog.ModalityType.APPLICATION_MODAL);

		setLayout(new BorderLayout());

		this.context = context;

		List<Fleet> fleets = new ArrayList<Fleet>();
		if (faction != null) {
			for (Fleet fleet : faction.getFleets()) {
				if (!fleet.isDestroyed())
					fleets.add(fleet);
			}
		}
		if (value != null && !fleets.contains(value))
			fleets.add(value);
		Collections.sort(fleets, new Comparator<Fleet>() {
			public int compare(Fleet f1, Fleet f2) {
				return String.valueOf(f1.getName()).compareToIgnoreCase(String.valueOf(f2.getName()));
			}
		});

		DefaultListModel<Fleet> model = new DefaultListModel<Fleet>();
		for (Fleet fleet : fleets)
			model.addElement(fleet);
		list = new JList<Fleet>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (value != null)
			list.setSelectedValue(value, true);
		// A double click picks the fleet at once.
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					cancelled = false;
					setVisible(false);
					dispose();
				}
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Fleets"));
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(300, 400));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public boolean isCancelled() {

		return cancelled;
	}

	/**
	 * @return the selected fleet, or null if none is selected
	 */
	public Fleet getFleet() {

		return list.getSelectedValue();
	}

	private Component getButtonsPanel() {

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				cancelled = true;
				setVisible(false);
				dispose();
			}
		});

		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				cancelled = false;
				setVisible(false);
				dispose();
			}
		});

		panel.add(ok);
		panel.add(cancel);

		return panel;
	}
}
