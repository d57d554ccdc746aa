/*
 * Swing panel for a single agent, showing its details in a table backed by AgentDetailsView, with
 * a toolbar to resume or suspend the agent, link it to a fleet picked in FleetSelectionDialog,
 * unlink it, and run the fleet's own solar actions when the fleet is Commandable. The panel
 * listens to the agent: agentImage and agentManagingChanged both lead to fleetChanged, which
 * rebuilds the toolbar on the event thread. While the parent frame is visible, a fixed-delay task
 * on the context's renderer executor refreshes the details every 50 ms, and hiding the frame
 * cancels it. dispose detaches the table model, the action buttons and the listener.
 */
package diaspora.agent;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.behaviour.BehaviourState;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceState;
import diaspora.command.Commandable;
import diaspora.command.ToolAction;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.AgentStateRenderer;
import diaspora.renderer.DesignatedString;
import diaspora.renderer.DesignatedStringRenderer;
import diaspora.renderer.DesignationRenderer;
import diaspora.renderer.LongRenderer;
import diaspora.renderer.StringRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetSelectionDialog;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class AgentViewPanel extends InfoPanel implements AgentListener {
	private static final Logger logger = Logger.getLogger(AgentViewPanel.class.getName());
	final private DiasporaContext context;
	final private Agent agent;
	final private Faction faction;
	/**
	 * Fleet the agent is linked to, null when unlinked; written only inside fleetChanged's
	 * event-thread task and passed to the selection dialog.
	 */
	private Fleet currentFleet;
	final private JToolBar fleetToolbar = new JToolBar(JToolBar.HORIZONTAL);
	/**
	 * Buttons made from the current fleet's actions, kept so they can be detached from their
	 * actions before the toolbar is rebuilt.
	 */
	final private LinkedList<JButton> fleetToolButtons = new LinkedList<JButton>();
	final private JButton linkButton, unlinkButton, enableButton, disableButton;
	final private DefaultComboBoxModel<Fleet> fleetsModel = new DefaultComboBoxModel<Fleet>();
	final private AgentDetailsView agentDetailsView;

	/**
	 * One shared instance that every refresh tick hands to the event thread.
	 */
	private final Runnable renderRunnable = new Runnable(){
		@Override
		public void run() {
			agentDetailsView.update();
		}
	};
	/**
	 * Non-null while the periodic refresh is scheduled; read and written only while holding
	 * BigLock in setParentFrameVisible.
	 */
	private ScheduledFuture<?> renderFuture;

	public AgentViewPanel(final DiasporaContext context_, final Agent agent_){
		super("Fleet");
		setLayout(new BorderLayout());

		context = context_;
		agent = agent_;
		
		// Created before getMainPanel, because the JTable there uses it as its model.
		agentDetailsView = new AgentDetailsView(agent_);

		unlinkButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_disconnect.png"));
		unlinkButton.setToolTipText("unlink");
		// Stays disabled until fleetChanged reports a non-null fleet.
		unlinkButton.setEnabled(false);
		
		linkButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_connect.png"));
		linkButton.setToolTipText("link");
		linkButton.setEnabled(true);
		
		enableButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_play_blue.png"));
		enableButton.setToolTipText("enable");
		enableButton.setEnabled(true);
		
		disableButton = new JButton(IconLoader.getIcon("diaspora/icons/dias_control_pause_blue.png"));
		disableButton.setToolTipText("disable");
		disableButton.setEnabled(true);
		
		faction = agent.getFaction();
		
		agent_.addAgentListener(this);

		add(getMainPanel(), BorderLayout.CENTER);
		
		setPreferredSize(new Dimension(400, 200));
	}
	
	private Component getMainPanel(){
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		
		final JTable details = new JTable(agentDetailsView);
		final JScrollPane pDetailsTable = new JScrollPane(details,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		pDetailsTable.setPreferredSize(new Dimension(200, 40));

		details.setDefaultRenderer(Designation.class, new DesignationRenderer());
		details.setDefaultRenderer(DesignatedString.class, new DesignatedStringRenderer());
		details.setDefaultRenderer(Long.class, new LongRenderer());
		details.setDefaultRenderer(String.class, new StringRenderer());
		details.setDefaultRenderer(AgentState.class, new AgentStateRenderer());

		fleetToolbar.add(enableButton);
		fleetToolbar.add(disableButton);
		fleetToolbar.add(linkButton);
		fleetToolbar.add(unlinkButton);
		
		enableButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				agent.setSuspended(false);
			}
		});
		disableButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				agent.setSuspended(true);
			}
		});
		linkButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				// The result is read right after setVisible(true) returns; a cancelled dialog or a
				// null fleet leaves the link unchanged.
				final FleetSelectionDialog dialog = new FleetSelectionDialog(SwingUtilities.getWindowAncestor(AgentViewPanel.this),context,faction,currentFleet);
				dialog.pack();
				dialog.setVisible(true);
				if(!dialog.isCancelled()){
					final Fleet fleet = dialog.getFleet();
					if (fleet != null)
						fleet.setAgent(agent);
				}
			}
		});
		unlinkButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent e) {
				if (currentFleet != null)
					currentFleet.setAgent(null);
			}
		});
		fleetToolbar.setFloatable(false);

		// All components share LEFT alignment so the vertical BoxLayout lines them up instead of
		// staggering them.
		fleetToolbar.setAlignmentX(Component.LEFT_ALIGNMENT);
		details.setAlignmentX(Component.LEFT_ALIGNMENT);
		details.getTableHeader().setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// The table sits directly in the panel rather than in a scroll pane, so its header must be
		// added as a separate component above it.
		panel.add(details.getTableHeader());
		panel.add(details);
		panel.add(fleetToolbar);
		
		return panel;
	}

	private final void clearFleetToolButtons() {
		// setAction(null) removes the button's property listener from the action, so the action no
		// longer holds on to the discarded button.
		for (final JButton button : fleetToolButtons)
			button.setAction(null);
		fleetToolButtons.clear();
	}
		
	/**
	 * Stops the details model, releases the fleet action buttons, then stops agent callbacks from
	 * reaching this panel.
	 */
	public void dispose(){
		agentDetailsView.dispose();
		clearFleetToolButtons();
		agent.removeAgentListener(this);
	}

	/**
	 * Rebuilds the toolbar from scratch on the event thread: the four fixed buttons first, then
	 * one per solar action. For example, a Commandable fleet with 3 actions gives 7 buttons, and a
	 * null fleet gives just the 4.
	 */
	private final void fleetChanged(final Fleet fleet){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				currentFleet = fleet;
				unlinkButton.setEnabled(currentFleet != null);
				clearFleetToolButtons();
				fleetToolbar.removeAll();
				fleetToolbar.add(enableButton);
				fleetToolbar.add(disableButton);
				fleetToolbar.add(linkButton);
				fleetToolbar.add(unlinkButton);
				if (currentFleet != null){
                    if (currentFleet instanceof Commandable) {
                        for (final ToolAction action : currentFleet.getSolarActions()) {
                            final JButton button = new JButton(action);
                            fleetToolButtons.add(button);
                            fleetToolbar.add(button);
                        }
                    }
				}
				// Needed after removeAll/add so the toolbar lays out and paints its new set of
				// buttons.
				fleetToolbar.revalidate();
				fleetToolbar.repaint();
				
				agentDetailsView.update();
			}
		});
	}
	
	@Override
	public void agentImage(final Agent agent, final Fleet fleet, final List<Behaviour> behaviours, final List<Service> services) {
		fleetChanged(fleet);
	}

	@Override
	public void agentManagingChanged(final Agent agent, final Fleet oldFleet, final Fleet newFleet) {
		fleetChanged(newFleet);
	}

	@Override
	public void behaviourAdded(final Agent agent, final Behaviour behaviour) {
		
	}

	@Override
	public void behaviourRemoved(final Agent agent, final Behaviour behaviour) {
		
	}

	@Override
	public void behavioursChanged(final Agent agent, final List<Behaviour> behaviours) {
		
	}

	@Override
	public void behaviourStateChanged(final Agent agent, final Behaviour behaviour, final BehaviourState oldState, final BehaviourState newState, final Double value) {
		
	}

	@Override
	public void serviceAdded(final Agent agent, final Service service) {
		
	}

	@Override
	public void serviceRemoved(final Agent agent, final Service service) {
	
	}

	@Override
	public void servicesChanged(final Agent agent, final List<Service> services) {
	
	}

	@Override
	public void serviceStateChanged(final Agent agent, final Service service, final ServiceState oldState, final ServiceState newState) {
		
	}

	@Override
	public void agentStateChanged(final Agent agent, final AgentState oldState, final AgentState newState){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				enableButton.setEnabled(newState == AgentState.Suspended);
				disableButton.setEnabled(newState != AgentState.Suspended);
			}
		});
		agentDetailsView.update();
	}

	@Override
	public void setParentFrameVisible(final boolean visible) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			if (visible){
				if ((renderFuture == null)||renderFuture.isCancelled())
					renderFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable(){
						public void run() {
							try {
								SwingUtilities.invokeAndWait(renderRunnable);
							} catch (Exception ex) {
								// rendering failures are ignored; the next tick retries
							}
						}
					}, 50, 50, TimeUnit.MILLISECONDS);
			} else {
				if (renderFuture != null){
					renderFuture.cancel(false);
					renderFuture = null;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Returns the program-wide BigLock, so the refresh scheduling is serialized with all other
	 * code holding that lock.
	 */
	private final ReentrantLock getLock(){
		return BigLock.getLock();
	}

}
