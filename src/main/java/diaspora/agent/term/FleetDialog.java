package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Modal picker of one fleet of a faction. Read getFleet() only after checking isCancelled().
 */
public class FleetDialog extends AbstractOkCancelDialog {

	private final DiasporaContext context;
	private final JList<Fleet> list;

	public FleetDialog(Window parent, DiasporaContext context, Faction faction, Fleet value) {

		super(parent, "Fleet");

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
					close(false);
				}
			}
		});

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new TitledBorder("Fleets"));
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		add(panel, BorderLayout.CENTER);
		add(getButtonsPanel(), BorderLayout.SOUTH);
		setPreferredSize(new Dimension(300, 400));
	}

	/**
	 * @return the selected fleet, or null if none is selected
	 */
	public Fleet getFleet() {

		return list.getSelectedValue();
	}
}
