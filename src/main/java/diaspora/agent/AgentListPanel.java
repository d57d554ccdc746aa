/*
 * Swing panel listing a faction's agents. A faction listener keeps the list in step, and its
 * callbacks are queued onto the event thread. The buttons create an agent in the faction, create
 * and initialize a service for the selected agent, or show the selected agent in the agent frame.
 * The listener is registered in the constructor and must be removed with dispose.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceDescriptor;
import diaspora.faction.Faction;
import diaspora.faction.FactionAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The faction's agents: creates an agent, gives the selected one a new service, and opens it in
 * the agent window. The list follows the faction.
 */
public class AgentListPanel extends JPanel {
	private final DiasporaContext context;
	private final Faction faction;
	private final DefaultListModel<Agent> model = new DefaultListModel<Agent>();
	private final JList<Agent> list = new JList<Agent>(model);

	/**
	 * Faction callbacks may come from any thread, so each model change is posted with invokeLater,
	 * and the agents it needs are captured as final.
	 */
	private final FactionAdapter factionListener = new FactionAdapter() {
		@Override
		public void factionAgentImage(Faction f, final Collection<Agent> agents) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.clear();
					for (Agent agent : agents) {
						model.addElement(agent);
					}
				}
			});
		}

		@Override
		public void factionAgentAdded(Faction f, final Agent agent) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.addElement(agent);
					// Selects and scrolls to the new agent, so New service then applies to it.
					list.setSelectedValue(agent, true);
				}
			});
		}

		@Override
		public void factionAgentRemoved(Faction f, final Agent agent) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// removeElement compares with equals and does nothing if the agent is not
					// listed.
					model.removeElement(agent);
				}
			});
		}
	};

	public AgentListPanel(DiasporaContext context, Faction faction) {
		super(new BorderLayout());
		this.context = context;
		this.faction = faction;
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JButton newAgent = new JButton("New agent");
		newAgent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newAgent();
			}
		});
		JButton newService = new JButton("New service");
		newService.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newService();
			}
		});
		JButton open = new JButton("Open");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Agent agent = list.getSelectedValue();
				if (agent != null) {
					AgentListPanel.this.context.getFrameManager().getAgentFrame().showInfo(agent.getInfoGenerator());
				}
			}
		});
		buttons.add(newAgent);
		buttons.add(newService);
		buttons.add(open);
		add(buttons, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(400, 250));
		// Registered only after the list and buttons exist; its updates reach the model through
		// invokeLater.
		faction.addFactionListener(factionListener);
	}

	private void newAgent() {
		// The default name counts from the list size: with 3 agents listed it offers Agent 4.
		// Cancelling the dialog gives null.
		String name = JOptionPane.showInputDialog(this, "Name of the new agent:", "Agent " + (model.getSize() + 1));
		// Blank or cancelled input creates nothing; otherwise the name is stored trimmed.
		if (name != null && name.trim().length() > 0) {
			// The UID is the prefix agent. plus a number from the UID manager's behaviour counter,
			// the same counter services draw from below.
			faction.addAgent(new Agent(new AgentDescriptor("agent." + context.getUIDManager().obtainBehaviourUID(), name.trim())));
		}
	}

	private void newService() {
		// With nothing selected there is no target agent, so the button does nothing.
		Agent agent = list.getSelectedValue();
		if (agent == null) {
			return;
		}
		String name = JOptionPane.showInputDialog(this, "Name of the new service of " + agent.getName() + ":", "Service " + (agent.getServices().size() + 1));
		if (name != null && name.trim().length() > 0) {
			Service service = new Service(new ServiceDescriptor("service." + context.getUIDManager().obtainBehaviourUID(), name.trim()));
			// init runs before addService because Agent.init only initializes the services the
			// agent already holds.
			service.init(context, agent);
			agent.addService(service);
		}
	}

	public void dispose() {
		faction.removeFactionListener(factionListener);
	}
}
