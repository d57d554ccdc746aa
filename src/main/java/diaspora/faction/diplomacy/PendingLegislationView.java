/*
 * Presents one faction's pending legislation as a four-column Swing table. The constructor
 * registers the model as a listener on that faction, and dispose unregisters it. Rows change only
 * when the faction sends a pending-legislation image: the model then swaps in a copied list and
 * fires a full data change. update re-reports the existing rows unchanged, so cells derived from
 * the clock, such as the deadline, are redrawn. getDatum gives callers the PendingLegislation
 * behind a row index of the current list.
 */
package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.alliance.Alliance;
import diaspora.faction.Faction;
import diaspora.faction.FactionAlert;
import diaspora.faction.FactionListener;
import diaspora.faction.Government;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.faction.diplomacy.demand.FactionDemand;
import diaspora.renderer.DeadlineProgress;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.StaticHullDesign;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class PendingLegislationView extends AbstractTableModel implements FactionListener {
	private final Faction faction;
	private final DiasporaContext context;
	/**
	 * This reference is replaced whole, never mutated. Each image swaps in a fresh list on the
	 * event thread.
	 */
	private ArrayList<PendingLegislation> data = new ArrayList<PendingLegislation>();

	/**
	 * These indexes define column order for getColumnName, getColumnClass and getValueAt.
	 * getColumnCount returns 4 to match them.
	 */
	public static final int COL_POLICY = 0;
	public static final int COL_TYPE = 1;
	public static final int COL_PROBABILITY = 2;
	public static final int COL_DEADLINE = 3;

	public PendingLegislationView(Faction faction, DiasporaContext context) {
		this.faction = faction;
		this.context = context;
		// The listener is added inside the constructor, so dispose must run when the table goes
		// away, or the faction keeps calling this model.
		faction.addFactionListener(this);
	}
	
	/**
	 * The index refers to the list as it stands now. After an image swap, the same index can name
	 * different legislation.
	 */
	public PendingLegislation getDatum(int index) {
		return data.get(index);
	}

	public void dispose() {
		faction.removeFactionListener(this);
	}
	
	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public String getColumnName(int column) {
		switch ( column ) {
			case COL_POLICY: return "Policy";
			case COL_TYPE: return "Type";
			case COL_PROBABILITY: return "Probability";
			case COL_DEADLINE: return "Deadline";
			// Any index past the four known columns gets a generic name instead of throwing.
			default: return "col "+column;
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch ( columnIndex ) {
			case COL_POLICY: return String.class;
			// The declared classes let the table choose a renderer per column, such as
			// DeadlineProgress for the deadline cell.
			case COL_TYPE: return LegislationType.class;
			case COL_PROBABILITY: return Integer.class;
			case COL_DEADLINE: return DeadlineProgress.class;
			default: return Object.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		PendingLegislation pl = data.get(rowIndex);
		switch ( columnIndex ) {
			case COL_POLICY: return pl.getPolicy();
			case COL_TYPE: return pl.getType();
			case COL_PROBABILITY: return pl.getProbability();
			// This is computed fresh on every read from the clock, and it is null when the
			// legislation has no deadline.
			case COL_DEADLINE: return pl.getDeadlineProgress(context);
			default: return null;
		}
	}

	
	/**
	 * The fleet, agent, design, alert, demand, message, system, drams, alliance and name callbacks
	 * are all left empty. This model reacts only to pending-legislation images.
	 */
	@Override
	public void factionFleetImage(Faction faction, Collection<Fleet> fleets) {}
	@Override
	public void factionFleetAdded(Faction faction, Fleet fleet) {}
	@Override
	public void factionFleetRemoved(Faction faction, Fleet fleet, SolarModel model) {}


	@Override
	public void factionAgentImage(Faction faction, Collection<Agent> agents) {}
	@Override
	public void factionAgentAdded(Faction faction, Agent agent) {}
	@Override
	public void factionAgentRemoved(Faction faction, Agent agent) {}


	@Override
	public void factionShipDesignImage(Faction faction, Collection<MobileHullDesign> designs) {}
	@Override
	public void factionShipDesignAdded(Faction faction, MobileHullDesign design) {}
	@Override
	public void factionShipDesignUpdated(Faction faction, MobileHullDesign design) {}
	@Override
	public void factionShipDesignRemoved(Faction faction, MobileHullDesign design) {}


	@Override
	public void factionStructureDesignImage(Faction faction, Collection<StaticHullDesign> designs) {}
	@Override
	public void factionStructureDesignAdded(Faction faction, StaticHullDesign design) {}
	@Override
	public void factionStructureDesignUpdated(Faction faction, StaticHullDesign design) {}
	@Override
	public void factionStructureDesignRemoved(Faction faction, StaticHullDesign design) {}


	@Override
	public void factionAlertImage(Faction faction, Collection<FactionAlert> alerts) {}
	@Override
	public void factionAlertAdded(Faction faction, FactionAlert model) {}
	@Override
	public void factionAlertRemoved(Faction faction, FactionAlert model) {}


	@Override
	public void factionDemandImage(Faction faction, Collection<FactionDemand> demands) {}
	@Override
	public void factionDemandAdded(Faction faction, FactionDemand demand) {}
	@Override
	public void factionDemandRemoved(Faction faction, FactionDemand demand) {}


	@Override
	public void factionMessageImage(Faction faction, Collection<Message> messages) {}
	@Override
	public void factionMessageAdded(Faction faction, Message message) {}
	@Override
	public void factionMessageRemoved(Faction faction, Message message) {}


	@Override
	public void factionOccupiedSystemImage(Faction faction, Collection<SolarModel> models) {}
	@Override
	public void factionOccupiedSystemAdded(Faction faction, SolarModel model) {}
	@Override
	public void factionOccupiedSystemRemoved(Faction faction, SolarModel model) {}

	
	@Override
	public void factionDramsUpdated(Faction faction, BigInteger drams) {}

	
	@Override
	public void factionAllianceUpdated(Faction faction, Alliance alliance) {}

	
	@Override
	public void factionNameChanged(Faction faction, String name) {}


	@Override
	public void factionPendingLegislationImage(Faction faction, final Collection<PendingLegislation> pendingLegislation) {
		// The swap and the change event are deferred together to the Swing event thread, where the
		// table reads data. Rows are thus never replaced halfway through a paint.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The copy is taken when the runnable runs, not when the callback arrives. It
				// holds whatever the passed collection contains at that moment.
				data = new ArrayList<PendingLegislation>(pendingLegislation);
				fireTableDataChanged();
			}
		});
	}

	
	/**
	 * Government changes are ignored here, even though they could alter legislation. Only the next
	 * image updates the rows.
	 */
	@Override
	public void governmentUpdated(Faction faction, Government government) {}

	
	/**
	 * No data changes here. For example, with 3 rows it fires rows 0 to 2 as updated, so
	 * clock-dependent deadline cells repaint.
	 */
	public void update() {
		int rows = getRowCount();
		// With no rows there is no valid range to report, so nothing fires.
		if ( rows > 0 ) fireTableRowsUpdated(0, rows-1);
	}

	@Override
	public String toString() {
		return getClass().getName()+" ["+faction+"]";
	}



}
