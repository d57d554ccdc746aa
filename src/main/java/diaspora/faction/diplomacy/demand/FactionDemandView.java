/*
 * Feeds a Swing table with one row per demand in the faction shown. A listener made by
 * createListener replaces the whole row list on the initial image and on every addition or
 * removal. Rows show the demanding faction, the demand model and a deadline progress computed from
 * the clock when the cell is read, so update must be called periodically for that column to move.
 */
package diaspora.faction.diplomacy.demand;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.FactionAdapter;
import diaspora.faction.FactionListener;
import diaspora.faction.diplomacy.AbstractFactionTableModel;
import diaspora.renderer.DeadlineProgress;

import java.util.Collection;

/**
 * Table model over the demands made of a faction. It registers with the faction, so dispose()
 * must be called to unregister it.
 */
public class FactionDemandView extends AbstractFactionTableModel<FactionDemand> {
	public static final int COL_FACTION = 0;
	public static final int COL_DEMAND = 1;
	public static final int COL_DEADLINE = 2;

	private final DiasporaContext context;

	public FactionDemandView(Faction faction, DiasporaContext context) {
		super(faction);
		this.context = context;
	}

	@Override
	protected FactionListener createListener() {
		// Added and removed events ignore the single demand and reload the faction's full list, so
		// the rows always match that list.
		return new FactionAdapter() {
			@Override
			public void factionDemandImage(Faction faction, Collection<FactionDemand> demands) {
				setData(demands);
			}

			@Override
			public void factionDemandAdded(Faction faction, FactionDemand demand) {
				setData(faction.getDemandsList());
			}

			@Override
			public void factionDemandRemoved(Faction faction, FactionDemand demand) {
				setData(faction.getDemandsList());
			}
		};
	}

	/**
	 * Redraws every row, so deadlines and tribute follow the clock.
	 */
	public void update() {
		final int rows = getRowCount();
		// With no rows there is nothing to redraw, and 0 to -1 is no valid range.
		if (rows > 0) {
			fireTableRowsUpdated(0, rows - 1);
		}
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case COL_FACTION: return "Faction";
		case COL_DEMAND: return "Demand";
		case COL_DEADLINE: return "Deadline";
		default: return "col " + column;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// The class given per column lets the table pick a renderer for factions, demand models
		// and deadline progress.
		switch (column) {
		case COL_FACTION: return Faction.class;
		case COL_DEMAND: return FactionDemandModel.class;
		case COL_DEADLINE: return DeadlineProgress.class;
		default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final FactionDemand demand = getRow(rowIndex);
		switch (columnIndex) {
		case COL_FACTION: return demand.getFaction();
		case COL_DEMAND: return demand.getModel();
		case COL_DEADLINE:
			// No deadline, no progress
			if (demand.getDeadlineMillans() == 0) {
				return null;
			}
			// Passes the current time, the full span from creation to deadline, and the deadline
			// itself: created 1000 and deadline 3000 give a span of 2000.
			return DeadlineProgress.getProgress(context.getClock().getTimeInMillans(), demand.getDeadlineMillans() - demand.getCreatedMillans(), demand.getDeadlineMillans());
		default: return null;
		}
	}
}
