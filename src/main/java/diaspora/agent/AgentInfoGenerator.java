/*
 * Builds the agent window's panels on demand. Each call to getInfoPanels makes a fresh agent panel
 * plus one ServicePanel for each service in the agent's current list. The generator registers
 * itself with the agent's descriptor when it is built, and a rename calls fireUpdated so the
 * window can rebuild with the new title.
 */
package diaspora.agent;

import diaspora.DiasporaContext;
import diaspora.agent.service.Service;
import diaspora.agent.service.ServiceViewPanel;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Content of the agent window: the agent panel, then one editor per service. Renaming the agent
 * rebuilds it.
 */
public class AgentInfoGenerator extends InfoGenerator implements AgentDescriptorListener {
	private final DiasporaContext context;
	private final Agent agent;

	public AgentInfoGenerator(DiasporaContext context, Agent agent) {
		this.context = context;
		this.agent = agent;
		// This is the only registration; Agent builds a single generator per agent, so each rename
		// reaches it once.
		agent.getDescriptor().addAgentDescriptorListener(this);
	}

	@Override
	public String getTitle() {
		return "Agent: " + agent.getName();
	}

	@Override
	public List<InfoPanel> getInfoPanels() {
		List<InfoPanel> panels = new ArrayList<InfoPanel>();
		panels.add(new AgentViewPanel(context, agent));
		// getServices returns a copy, so the panels follow the service list as it stands at this
		// call.
		for (Service service : agent.getServices()) {
			panels.add(new ServicePanel(service));
		}
		return panels;
	}

	@Override
	public void nameChanged(AgentDescriptor descriptor, String oldName, String newName) {
		fireUpdated();
	}

	/**
	 * Shows a service editor in the agent window.
	 */
	private final class ServicePanel extends InfoPanel {
		/**
		 * The service name titles the panel, and the service editor fills its centre.
		 */
		private ServicePanel(Service service) {
			super(service.getName());
			setLayout(new BorderLayout());
			add(new ServiceViewPanel(context, agent, service), BorderLayout.CENTER);
		}
	}
}
