/*
 * Adapts a condition to a Swing JTable by copying its conjunction list at construction and again
 * on reload(). Row count and cell text are then answered from that copy. getConjunction(row) maps
 * a table row back to the conjunction it shows.
 */
package diaspora.agent.condition;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Single-column table of the conjunctions of a condition, one row each, shown as text. The rows
 * are a snapshot; call reload() after changing the condition.
 */
public class ConditionTableModel extends AbstractTableModel {

	private final Condition condition;
	private List<Conjunction> conjunctions;

	public ConditionTableModel(Condition condition) {
		this.condition = condition;
		this.conjunctions = new ArrayList<Conjunction>(condition.getConjunctions());
	}

	public Conjunction getConjunction(int row) {
		return conjunctions.get(row);
	}

	public void reload() {
		// A fresh copy is taken so rows the table is still drawing stay stable;
		// fireTableDataChanged then makes the table re-read every row.
		conjunctions = new ArrayList<Conjunction>(condition.getConjunctions());
		fireTableDataChanged();
	}

	public int getRowCount() {
		return conjunctions.size();
	}

	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int column) {
		return "Condition";
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		// Row indexes past the end of the snapshot throw from the list, so reload() must run
		// before the table sees a shorter condition.
		return conjunctions.get(row).toString();
	}
}
