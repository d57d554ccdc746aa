/*
 * Swing panel that shows the agent linked to an AgentLink membership as a one-row name/state
 * table, with a toolbar to resume, suspend, unlink or open info for it, and a checkbox that
 * toggles the member's FLAG_NoHostileAlert. The panel registers as a view of the membership.
 * agentChanged, given the new agent or null, moves the descriptor and agent listeners from the old
 * agent to the new one on the event thread. agentStateChanged and nameChanged then refresh the row
 * and buttons through invokeLater. dispose detaches the panel from both the membership and the
 * current agent.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.AgentStateRenderer;
import diaspora.renderer.StringRenderer;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class AgentLinkPanel extends InfoPanel implements AgentDescriptorListener, AgentListener{
	final private AgentLink membership;
	final private DiasporaContext context;
	final private Faction faction;
	final private LinkedList<JButton> toolButtons = new LinkedList<JButton>();
	final private JButton enableButton, disableButton, unlinkButton, infoButton;

	final private JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
	/**
	 * Reassigned only inside agentChanged's event-thread task; the table model and button handlers
	 * read it. While null, cells are null and the button handlers do nothing.
	 */
	private Agent currentAgent;
	final private JCheckBox cbAlertHostiles = new JCheckBox("Alert detected hostiles", true);
	
	/**
	 * Single-row model backed entirely by currentAgent; since the row count stays 1, every refresh
	 * fires rowsUpdated(0,0) instead of a structure change.
	 */
	final private AbstractTableModel currentAgentTableModel = new AbstractTableModel(){
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (currentAgent == null)
				return null;
			else
				switch (columnIndex){
					case 0: { return currentAgent.getName(); }
					case 1: { return currentAgent.getState(); }
					
				}
			// Reached for any column index other than 0 or 1, and after a null-free switch that
			// matched nothing.
			return null;
		}
		public int getRowCount() {
			return 1;
		}
		public int getColumnCount() {
			return 2;
		}
		public String getColumnName(int column) {
			switch(column){
				case 0 : { return "Name"; }
				case 1 : { return "State"; }
				// Not reachable through this model, since getColumnCount is fixed at 2.
				default : { return "col "+column; }
			}
		}
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex){
				case 0 : { return String.class; }
				case 1 : { return AgentState.class; }
				default : { return Object.class; }
			}
		}
	};
	
	public AgentLinkPanel(DiasporaContext context, final AgentLink membership){
		super("Agent");
		// The mapping is inverted: checked means the flag is cleared, e.g. a member with
		// FLAG_NoHostileAlert set starts unchecked.
		cbAlertHostiles.setSelected(!membership.getMember().isFlag(Fleet.FLAG_NoHostileAlert));
		cbAlertHostiles.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (cbAlertHostiles.isSelected()){
					membership.getMember().resetFlag(Fleet.FLAG_NoHostileAlert);
				} else {
					membership.getMember().setFlag(Fleet.FLAG_NoHostileAlert);
				}
			}
		});
		this.membership = membership;
		this.context = context;
		enableButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"));
		enableButton.setToolTipText("enable");
		enableButton.setEnabled(true);
		disableButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"));
		disableButton.setToolTipText("disable");
		disableButton.setEnabled(true);
		unlinkButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_disconnect.png"));
		unlinkButton.setToolTipText("unlink");
		// Unlink and info start disabled until agentChanged sees a non-null agent; enable and
		// disable start enabled, but their handlers ignore clicks while currentAgent is null.
		unlinkButton.setEnabled(false);
		infoButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_information.png"));
		infoButton.setToolTipText("info");
		infoButton.setEnabled(false);
		faction = membership.getMember().getFaction();
		// Registers this panel with the membership; dispose calls removeView to undo it.
		membership.addView(this);
		setLayout(new BorderLayout());
		
		JPanel halfPanel = new JPanel(new BorderLayout());
		JPanel halfPanelSubPanel = new JPanel();
		halfPanelSubPanel.setLayout(new BoxLayout(halfPanelSubPanel, BoxLayout.Y_AXIS));
		// getCurrentPanel also attaches the button listeners, so it is called once, here.
		halfPanelSubPanel.add(getCurrentPanel());
		halfPanel.add(halfPanelSubPanel, BorderLayout.NORTH);
		add(halfPanel, BorderLayout.CENTER);
		JPanel hostilesPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		hostilesPanel.add(cbAlertHostiles);
		add(hostilesPanel, BorderLayout.NORTH);
		

	}
	
	/**
	 * Runs on the event thread so that swapping currentAgent and its listeners never overlaps the
	 * table or button handlers reading it. The old agent's listeners are removed first, so the
	 * panel never listens to two agents.
	 */
	public void agentChanged(final Agent agent){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				if (currentAgent != null){
					currentAgent.getDescriptor().removeAgentDescriptorListener(AgentLinkPanel.this);
					currentAgent.removeAgentListener(AgentLinkPanel.this);
				}
				currentAgent = agent;
				if (currentAgent != null){
					currentAgent.getDescriptor().addAgentDescriptorListener(AgentLinkPanel.this);
					currentAgent.addAgentListener(AgentLinkPanel.this);
				}
				// After a switch both enable and disable are on regardless of suspension, until an
				// agentStateChanged for the new agent narrows them.
				enableButton.setEnabled(currentAgent != null);
				disableButton.setEnabled(currentAgent != null);
				unlinkButton.setEnabled(currentAgent != null);
				infoButton.setEnabled(currentAgent != null);
				// Adding a component already in the toolbar removes and re-appends it, so this
				// moves unlink and info to the end rather than duplicating them.
				toolbar.add(unlinkButton);
				toolbar.add(infoButton);
				
				// Redraws the single row with the new agent's name and state, or with empty cells
				// when it is null.
				currentAgentTableModel.fireTableRowsUpdated(0,0);
			}
		});
	}
	
	private final JPanel getCurrentPanel(){
		JPanel panel = new JPanel(new BorderLayout());

		JTable table = new JTable(currentAgentTableModel);
		table.setDefaultRenderer(String.class, new StringRenderer());
		table.setDefaultRenderer(AgentState.class, new AgentStateRenderer());
		JScrollPane scrollPane = new JScrollPane(table
			,JScrollPane.VERTICAL_SCROLLBAR_NEVER
			,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
		);
		// 200x40 leaves room for the header plus the one row, with both scrollbars switched off.
		scrollPane.setPreferredSize(new Dimension(200,40));

		panel.add(scrollPane, BorderLayout.CENTER);
		
		toolbar.add(enableButton);
		toolbar.add(disableButton);
		toolbar.add(unlinkButton);
		toolbar.add(infoButton);
		enableButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (currentAgent != null)
					currentAgent.setSuspended(false);
			}
		});
		disableButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (currentAgent != null)
					currentAgent.setSuspended(true);
			}
		});
		unlinkButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Unlinks through the membership rather than clearing currentAgent; the panel
				// itself changes only when agentChanged is delivered.
				membership.setAgent(null);
			}
		});
		infoButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (currentAgent != null)
					context.getFrameManager().getAgentFrame().showInfo(currentAgent.getInfoGenerator());
			}
		});
		
		toolbar.setFloatable(false);
		panel.add(toolbar, BorderLayout.SOUTH);
		
		return panel;
	}
	
	/**
	 * Mirrors the constructor's addView and agentChanged's listener registration; without it the
	 * membership and agent keep references to this panel.
	 */
	public void dispose(){
		membership.removeView(this);
		if (currentAgent != null){
			currentAgent.getDescriptor().removeAgentDescriptorListener(this);
			currentAgent.removeAgentListener(this);
		}
	}

	/**
	 * The empty callbacks below exist only to satisfy the listener interfaces; this panel reacts
	 * only to agent state and name.
	 */
	public void agentImage(Agent agent, Fleet fleet,
			List<Behaviour> behaviours, List<Service> services) {
		
	}

	public void agentManagingChanged(Agent agent, Fleet oldFleet, Fleet newFleet) {
		
	}

	public void behaviourAdded(Agent agent, Behaviour behaviour) {
		
	}

	public void behaviourRemoved(Agent agent, Behaviour behaviour) {
		
	}

	public void behavioursChanged(Agent agent, List<Behaviour> behaviours) {
		
	}

	public void behaviourStateChanged(Agent agent, Behaviour behaviour,
			BehaviourState oldState, BehaviourState newState, Double value) {
		
	}

	public void serviceAdded(Agent agent, Service service) {
		
	}

	public void serviceRemoved(Agent agent, Service service) {
		
	}

	public void servicesChanged(Agent agent, List<Service> services) {
		
	}

	public void serviceStateChanged(Agent agent, Service service,
			ServiceState oldState, ServiceState newState) {
		
	}

	public void agentStateChanged(Agent agent, AgentState oldState,
			final AgentState newState) {
		// Ignores events from an agent that is no longer current, e.g. one still in flight after
		// agentChanged has switched agents.
		if (agent == currentAgent)
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					// Only one of the two buttons is active: newState Suspended turns on enable
					// and turns off disable, and any other state does the reverse.
					enableButton.setEnabled(newState == AgentState.Suspended);
					disableButton.setEnabled(newState != AgentState.Suspended);
					currentAgentTableModel.fireTableRowsUpdated(0,0);
				}
			});
	}
	
	public void nameChanged(AgentDescriptor descriptor, String oldName, String newName){
		// Compares descriptors by reference, so only a rename of the current agent refreshes the
		// row.
		if ((currentAgent != null) && (descriptor == currentAgent.getDescriptor())){
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					currentAgentTableModel.fireTableRowsUpdated(0,0);
				}
			});
		}
	}
	
}
