/*
 * Builds a panel with two equal-height halves over one store: the contents table with a load bar
 * beneath it, and the per-type limits table. Each table gets its own renderer, one for FreightItem
 * cells and one for the load column. refresh() renews only the limits model, and dispose()
 * releases the contents view after the base panel.
 */
package diaspora.freight;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.renderer.FreightItemRenderer;
import diaspora.solar.object.fleet.member.RefreshingInfoPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * "Cargo": the items of a freight store with its load against its capacity, and each type's load
 * against its limit.
 */
public class FreightStoreViewPanel extends RefreshingInfoPanel {

	private static final long serialVersionUID = 1L;

	private final FreightStoreContentsView contents;

	private final FreightStoreLimitsView limits;

	public FreightStoreViewPanel(DiasporaContext context, Faction faction, FreightStore store) {
		super("Cargo", context);
		contents = new FreightStoreContentsView(store);
		limits = new FreightStoreLimitsView(store);
		JTable contentsTable = new JTable(contents);
		contentsTable.getTableHeader().setReorderingAllowed(false);
		contentsTable.setDefaultRenderer(FreightItem.class, new FreightItemRenderer(context, faction));
		JTable limitsTable = new JTable(limits);
		limitsTable.getTableHeader().setReorderingAllowed(false);
		// Column 2 is the limits model's load column; header reordering is off, so the view index
		// and the model index stay equal.
		limitsTable.getColumnModel().getColumn(2).setCellRenderer(new FreightLimitRenderer());
		JPanel held = new JPanel(new BorderLayout());
		held.add(new JScrollPane(contentsTable), BorderLayout.CENTER);
		held.add(contents.getLoadProgress(), BorderLayout.SOUTH);
		JPanel tables = new JPanel(new GridLayout(2, 1));
		tables.add(held);
		tables.add(new JScrollPane(limitsTable));
		setLayout(new BorderLayout());
		add(tables, BorderLayout.CENTER);
	}

	@Override
	protected void refresh() {
		limits.update();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The limits view is not disposed here; its only field is the store reference.
		contents.dispose();
	}
}
