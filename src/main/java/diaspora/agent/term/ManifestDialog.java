/*
 * Copies the given manifest, or starts an empty one, and shows it in a table model. The rows
 * follow FreightType order, and the volume cells write straight into the copy. accept() commits
 * any cell still being edited, so a typed volume is not lost when Ok is pressed.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Modal editor of a manifest: an editable volume per freight type. The manifest passed in is
 * never changed; read getManifest() only after checking isCancelled().
 */
public class ManifestDialog extends AbstractOkCancelDialog {

	private final DiasporaContext context;
	private final Manifest value;
	/**
	 * Fixed row order: row i shows types[i].
	 */
	private final FreightType[] types = FreightType.values();
	private final JTable table;

	public ManifestDialog(Window parent, Manifest value, DiasporaContext context) {

		super(parent, "Manifest");

		this.context = context;
		this.value = (value == null) ? new Manifest() : value.copy();

		table = new JTable(new VolumesModel());
		table.getTableHeader().setReorderingAllowed(false);

		addContent("Volumes", table);
		setPreferredSize(new Dimension(400, 500));
	}

	/**
	 * Returns the edited copy even after Cancel, so callers must check isCancelled() first.
	 */
	public Manifest getManifest() {

		return value;
	}

	/**
	 * A cell still being edited is committed first.
	 */
	@Override
	protected boolean accept() {

		if (table.isEditing())
			return table.getCellEditor().stopCellEditing();
		return true;
	}

	/**
	 * One row per freight type; the volume column is editable and writes to the copy.
	 */
	private final class VolumesModel extends AbstractTableModel {

		public int getRowCount() {
			return types.length;
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return (column == 0) ? "Freight" : "Volume";
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// Long as the column class makes JTable use its number editor and renderer, so typed
			// text reaches setValueAt as a Long.
			return (column == 0) ? String.class : Long.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		public Object getValueAt(int row, int column) {
			return (column == 0) ? types[row].toString() : Long.valueOf(value.getVolume(types[row]));
		}

		@Override
		public void setValueAt(Object v, int row, int column) {
			// Only Long values from the volume column are written; anything else is ignored.
			if (column == 1 && v instanceof Long) {
				value.setVolume(types[row], (Long) v);
				// Redraws the row so it shows the volume as stored in the copy.
				fireTableRowsUpdated(row, row);
			}
		}
	}
}
