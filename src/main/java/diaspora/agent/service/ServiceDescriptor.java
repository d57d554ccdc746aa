/*
 * Adds nothing to Descriptor; it only gives services their own descriptor type.
 */
package diaspora.agent.service;

import diaspora.agent.Descriptor;

/**
 * Identity of a service: its UID and its name.
 */
public class ServiceDescriptor extends Descriptor {

	public ServiceDescriptor(String uid, String name) {
		super(uid, name);
	}
}
