/*
 * Keeps snapshots of a fleet's male and female counts by age and serves them as rows, where the
 * row index is the age. It registers itself with the fleet on construction, is told of changes
 * through update(), and must be disposed to unregister. The cached maximum is recomputed with each
 * snapshot so bar renderers can scale against it.
 */
package diaspora.solar.object.fleet;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of a fleet's inhabitants, one row per year of age: age, males and females. It follows the
 * fleet until disposed.
 */
public class InhabitantsView extends AbstractTableModel {

	private static final String[] COLUMN_NAMES = {"Age", "Males", "Females"};
	private static final Class<?>[] COLUMN_CLASSES = {Integer.class, Long.class, Long.class};

	private final Fleet fleet;
	private long[] males;
	private long[] females;
	private long maxInhabitantsBucket;

	public InhabitantsView(Fleet fleet) {
		this.fleet = fleet;
		read();
		fleet.addInhabitantsView(this);
	}

	private void read() {
		males = fleet.getMales();
		females = fleet.getFemales();
		long max = 0;
		// Reads females at every index of males, so both arrays are expected to share one length;
		// with empty arrays the maximum stays 0.
		for (int age = 0; age < males.length; age++) {
			max = Math.max(max, Math.max(males[age], females[age]));
		}
		maxInhabitantsBucket = max;
	}

	/**
	 * Called by the fleet when its inhabitants change; the table is refreshed on the event thread.
	 */
	public void update() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Reading inside the queued task, not in update itself, means the arrays and
				// maximum only change on the event thread, between paints.
				read();
				fireTableDataChanged();
			}
		});
	}

	public void dispose() {
		fleet.removeInhabitantsView(this);
	}

	public int getAge(int row) {
		return row;
	}

	public long getMales(int row) {
		return males[row];
	}

	public long getFemales(int row) {
		return females[row];
	}

	/**
	 * The largest number of one sex in one year of age, the full length of the bars.
	 */
	public long getMaxInhabitantsBucket() {
		return maxInhabitantsBucket;
	}

	public int getRowCount() {
		return males.length;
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
		switch (column) {
		case 0:
			return getAge(row);
		case 1:
			return getMales(row);
		case 2:
			return getFemales(row);
		default:
			return null;
		}
	}
}
