/*
 * Adapts a list of fleets to a Swing table with four fixed columns. Each cell is read from the
 * fleet on every call, so only list membership is held here. Insertions and removals go through
 * this model so that the matching row event reaches the table.
 */
package diaspora.solar.object.fleet;

import diaspora.renderer.DesignatedString;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.member.Designation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of a list of fleets: designation, name, system and faction. The view keeps its own copy of
 * the list; edits are made through add and remove.
 */
public class FleetListView extends AbstractTableModel {

	private static final String[] COLUMN_NAMES = {"Designation", "Name", "System", "Faction"};
	/**
	 * Indexed in step with COLUMN_NAMES and the case numbers in getValueAt; the two
	 * designation-typed entries let the table pick the renderers registered for those classes.
	 */
	private static final Class<?>[] COLUMN_CLASSES = {Designation.class, DesignatedString.class, String.class, String.class};

	private final List<Fleet> fleets;

	public FleetListView(List<Fleet> fleets) {
		this.fleets = new ArrayList<Fleet>(fleets);
	}

	public void add(Fleet fleet) {
		fleets.add(fleet);
		// The new fleet is the last row, so for a list that had three fleets the event covers row
		// 3 alone.
		fireTableRowsInserted(fleets.size() - 1, fleets.size() - 1);
	}

	public void add(int index, Fleet fleet) {
		fleets.add(index, fleet);
		fireTableRowsInserted(index, index);
	}

	public void remove(int index) {
		fleets.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public Fleet getFleet(int row) {
		return fleets.get(row);
	}

	public int indexOf(Fleet fleet) {
		return fleets.indexOf(fleet);
	}

	public int getRowCount() {
		return fleets.size();
	}

	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	public Object getValueAt(int row, int column) {
		final Fleet fleet = fleets.get(row);
		switch (column) {
		case 0:
			return fleet.getDesignation();
		case 1:
			return new DesignatedString(fleet.getName(), fleet.getDesignation());
		case 2:
			final SolarModel model = fleet.getSolarModel();
			// A fleet with no solar model shows an empty system cell rather than null.
			return model == null ? "" : model.getName();
		case 3:
			return fleet.getFaction() == null ? "" : fleet.getFaction().getName();
		default:
			return null;
		}
	}
}
