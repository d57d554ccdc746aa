/*
 * Callback for a rename of an agent, carrying the names before and after.
 */
package diaspora.agent;

/**
 * Hears of changes to an agent descriptor.
 */
public interface AgentDescriptorListener {

	public void nameChanged(AgentDescriptor descriptor, String oldName, String newName);
}
