/*
 * A rendezvous action driven by two fixed manifests: doRendezvous moves each item of in from the
 * target to the fleet, then each item of out the other way, one transfer per item.
 */
package diaspora.solar.object.fleet;

import diaspora.freight.Manifest;
import diaspora.freight.ManifestItem;

/**
 * Takes the incoming manifest from the target and gives it the outgoing one, as far as the stores
 * hold the freight and have room for it.
 */
public class FreightRendezvousAction extends RendezvousAction {

	private final Manifest in;
	private final Manifest out;

	public FreightRendezvousAction(Manifest in, Manifest out) {
		this.in = in;
		this.out = out;
	}

	public Manifest getIn() {
		return in;
	}

	public Manifest getOut() {
		return out;
	}

	@Override
	public void doRendezvous(Fleet fleet, Fleet target) {
		// Taking runs before giving, so freight received here is already aboard when the outgoing
		// items are moved.
		for (ManifestItem item : in.getItems()) {
			transfer(target, fleet, item.getType(), item.getVolume());
		}
		for (ManifestItem item : out.getItems()) {
			transfer(fleet, target, item.getType(), item.getVolume());
		}
	}

	public String toString() {
		return "take " + in + ", give " + out;
	}
}
