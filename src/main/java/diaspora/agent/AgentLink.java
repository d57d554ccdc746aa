/*
 * Two-sided link between a fleet and its agent: the link holds the agent, the agent holds the
 * fleet through setManaging, and setAgent keeps both sides in step under BigLock. Registered views
 * hear each new agent, or null when unlinked.
 */
package diaspora.agent;

import diaspora.BigLock;
import diaspora.solar.object.fleet.Fleet;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Held by a fleet: the agent managing it, if any. Keeps the agent's managed fleet in step and
 * tells its views of every change.
 */
public class AgentLink {
	private final Fleet member;
	private Agent agent;
	private final List<AgentLinkPanel> views = new LinkedList<AgentLinkPanel>();

	public AgentLink(Fleet member) {
		this.member = member;
	}

	public Fleet getMember() {
		return member;
	}

	public Agent getAgent() {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			return agent;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * An agent manages one fleet at a time, so linking it here unlinks it from its previous fleet.
	 * @param agent the new agent, or null to unlink
	 */
	public void setAgent(Agent agent) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			Agent old = this.agent;
			// With the same agent nothing changes, and views are not told.
			if (old == agent) {
				return;
			}
			this.agent = agent;
			// The old agent's fleet is cleared only if it still points here, so an agent that has
			// already moved to another fleet keeps it.
			if (old != null && old.getManaging() == member) {
				old.setManaging(null);
			}
			if (agent != null) {
				Fleet previous = agent.getManaging();
				// Example: agent A manages fleet F1 and is now linked here, to F2. F1 is told to
				// drop its agent first, and then A is pointed at F2.
				if (previous != null && previous != member) {
					previous.setAgent(null);
				}
				// Setting the fleet demotes the agent's active behaviour; its next tick issues the
				// task to this fleet.
				agent.setManaging(member);
			}
			for (AgentLinkPanel view : views) {
				view.agentChanged(agent);
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * The view is told the current agent at once.
	 */
	public void addView(AgentLinkPanel view) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			views.add(view);
			// The view is told while the lock is held, so no change can fall between registration
			// and this call.
			view.agentChanged(agent);
		} finally {
			lock.unlock();
		}
	}

	public void removeView(AgentLinkPanel view) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			views.remove(view);
		} finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
