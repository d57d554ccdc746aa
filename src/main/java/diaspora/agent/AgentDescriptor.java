/*
 * Adds rename notification to the plain Descriptor. setName stores the name and tells each
 * listener the old and new value, all under BigLock, so listeners see renames in order with other
 * model changes.
 */
package diaspora.agent;

import diaspora.BigLock;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Identity of an agent: its UID and its name. Listeners hear of renames.
 */
public class AgentDescriptor extends Descriptor {
	/**
	 * Registration, removal and notification all run under BigLock.
	 */
	private final List<AgentDescriptorListener> listeners = new LinkedList<AgentDescriptorListener>();

	public AgentDescriptor(String uid, String name) {
		super(uid, name);
	}

	@Override
	public void setName(String name) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			// There is no equality check, so listeners are told even when the new name equals the
			// old one.
			String old = getName();
			super.setName(name);
			for (AgentDescriptorListener l : listeners) {
				l.nameChanged(this, old, name);
			}
		} finally {
			lock.unlock();
		}
	}

	public void addAgentDescriptorListener(AgentDescriptorListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.add(listener);
		} finally {
			lock.unlock();
		}
	}

	public void removeAgentDescriptorListener(AgentDescriptorListener listener) {
		final ReentrantLock lock = getLock();
		lock.lock();
		try {
			listeners.remove(listener);
		} finally {
			lock.unlock();
		}
	}

	private final ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
