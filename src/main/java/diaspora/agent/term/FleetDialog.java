/*
 * Builds the choice list from the faction's fleets that are not destroyed and adds the current
 * value if it is missing. The list is sorted by name ignoring case and shown through addPickList
 * with the current value selected.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JList;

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
		// Keeps the current value selectable even when it is destroyed or not in the faction, so
		// Ok without a new pick returns it unchanged.
		if (value != null && !fleets.contains(value))
			fleets.add(value);
		Collections.sort(fleets, new Comparator<Fleet>() {
			public int compare(Fleet f1, Fleet f2) {
				// String.valueOf turns a null name into the text null, so a fleet without a name
				// sorts among names starting with n instead of throwing.
				return String.valueOf(f1.getName()).compareToIgnoreCase(String.valueOf(f2.getName()));
			}
		});

		list = addPickList("Fleets", fleets, value);
		setPreferredSize(new Dimension(300, 400));
	}

	/**
	 * @return the selected fleet, or null if none is selected
	 */
	public Fleet getFleet() {

		return list.getSelectedValue();
	}
}
