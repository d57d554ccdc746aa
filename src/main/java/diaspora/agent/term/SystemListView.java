/*
 * Swing table model that shows a list of solar systems as a single column of names. It keeps its
 * own copy of the systems. Its add and remove change that copy and fire the matching row events,
 * which keeps an attached JTable up to date.
 */
package diaspora.agent.term;

import diaspora.solar.SolarModel;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

public class SystemListView extends AbstractTableModel {

	/**
	 * The model's own rows, copied at construction, so later changes to the source collection do
	 * not show here.
	 */
	private final ArrayList<SolarModel> members;	
	
	public static final int COL_SYSTEM = 0;
	
	public SystemListView(Collection<SolarModel> members) {

		// A null collection throws NullPointerException from the ArrayList constructor.
		this.members = new ArrayList<SolarModel>(members);
	}

	/**
	 * Throws IndexOutOfBoundsException for a bad row, unlike SystemList.get, which returns null.
	 */
	public SolarModel getMember(int row) {
		
		return members.get(row);
	}

	public int indexOf(SolarModel value) {
		
		return members.indexOf(value);
	}
	
	public int getRowCount() {
		
		return members.size();
	}

	public int getColumnCount() {
		
		return 1;
	}
	
	public String getColumnName(int column) {
		
		switch (column) {

		case COL_SYSTEM: return "System";
			
		default:  return "col " + column;
		}
	}
	
	public Class<?> getColumnClass(int column) { 
		
		switch (column) {

		// String matches the system name returned by getValueAt for this column.
		case COL_SYSTEM: return String.class;
			
		default: return Object.class;
		}
	}
		
	public Object getValueAt(int row, int column) {
	
		// A null entry is shown as an empty cell rather than throwing on getName.
		SolarModel value = members.get(row);
		if (value == null)
			return null;
		
		switch (column) {

		case COL_SYSTEM:
			return value.getName();
		}
		
		return null;
	}
	
	public void remove(int row) {
		
		members.remove(row);
		// The event is fired after the removal so the table reads the new row count.
		fireTableRowsDeleted(row, row);
	}
	
	public void add(SolarModel value) {
		
		members.add(value);
		// The new row is the last one. For example, after growing from 3 to 4 members, it fires an
		// insert for rows 3 to 3.
		fireTableRowsInserted(members.size()-1, members.size()-1);		
	}

	public void add(int index, SolarModel value) {
		
		members.add(index, value);
		fireTableRowsInserted(index, index);		
	}
}
