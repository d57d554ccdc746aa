/*
 * Adapts a belief change set to a three-column JTable by copying the values of its change map into
 * a list, at construction and again on reload(). The column constants name the cell positions used
 * by getColumnName, getColumnClass and getValueAt. The row order follows the map's iteration
 * order.
 */
package diaspora.agent.postcondition;

import diaspora.agent.term.TermType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the changes of a belief change set: key, type and term, one row each. The rows are a
 * snapshot; call reload() after changing the set.
 */
public class BeliefChangeSetView extends AbstractTableModel {

	public static final int COL_KEY = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_TERM = 2;

	private final BeliefChangeSet set;
	private List<BeliefChange> changes;

	public BeliefChangeSetView(BeliefChangeSet set) {
		this.set = set;
		this.changes = new ArrayList<BeliefChange>(set.getChanges().values());
	}

	public BeliefChange getBeliefChange(int row) {
		return changes.get(row);
	}

	public void reload() {
		changes = new ArrayList<BeliefChange>(set.getChanges().values());
		fireTableDataChanged();
	}

	public int getRowCount() {
		return changes.size();
	}

	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COL_KEY: return "Variable";
			case COL_TYPE: return "Type";
			case COL_TERM: return "Value";
			// Only reached for column indexes beyond the three declared.
			default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (column) {
			case COL_TYPE: return TermType.class;
			default: return String.class;
		}
	}

	public Object getValueAt(int row, int column) {
		BeliefChange change = changes.get(row);
		switch (column) {
			case COL_KEY: return change.getKey();
			case COL_TYPE: return change.getType();
			// A change with no term shows an empty cell instead of throwing on toString.
			case COL_TERM: return (change.getTerm() == null) ? null : change.getTerm().toString();
			default: return null;
		}
	}
}
