/*
 * Moves the fleet system by system toward a destination, re-planning each step from wherever the
 * fleet is. start picks one step: a direct jump, a flight to the first link of a chain of links,
 * or a jump to a nearer neighbour. Each finished step calls continueLater, which runs start again
 * until the fleet is in the destination and the task ends. At most one step is pending, held in
 * legTask or pendingArrival. dispose clears both along with the active flag, and every callback
 * checks them, so stale steps do nothing.
 */
package diaspora.solar.object.fleet.task;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.behaviour.Behaviour;
import diaspora.galactic.GalacticModel;
import diaspora.solar.SolarModel;
import diaspora.solar.object.InterSystemLink;
import diaspora.solar.object.Orbitable;
import diaspora.solar.object.OrbitalConfiguration;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.RelativeOrbitingConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Takes the fleet to another system, one hop at a time. A jump-capable fleet jumps straight there
 * when it is within the jump drive's range, taking a day per parsec. Otherwise the fleet flies into
 * orbit about the link that starts the shortest chain of links there and comes out at its far
 * side; where no links lead there, it jumps to the neighbouring system in range that is nearest
 * the destination.
 */
public class JumpTask extends AbstractFleetTask {

	/**
	 * 2^24 = 16,777,216 millans; a jump of 2.5 parsecs takes 41,943,040 millans.
	 */
	private static final long DAY_MILLANS = 1L << 24;

	private final SolarModel destination;
	private final String routeConstraint;
	private RelativeOrbitTask legTask = null;
	private Runnable pendingArrival = null;
	private boolean active = true;

	/**
	 * @param routeConstraint the faction's constraint on the route, kept with the task; null for
	 * 		any route
	 */
	public JumpTask(Fleet fleet, DiasporaContext context, FleetTaskCallback callback, SolarModel destination,
	                String routeConstraint, FleetTask chainedTask) {
		super(fleet, context, callback, chainedTask);
		this.destination = destination;
		this.routeConstraint = routeConstraint;
	}

	public void start() {
		if (!active) {
			return;
		}
		final SolarModel here = fleet.getSolarModel();
		if (here == null || destination == null) {
			fail();
			return;
		}
		if (here == destination) {
			endTask();
			return;
		}
		// A fleet without a jump drive gets range 0, which rules out both the direct jump and the
		// hop below.
		final double range = fleet.isJumpCapable() ? fleet.getJumpDriveRange() : 0;
		if (range > 0 && getParsecs(here, destination) <= range) {
			jumpTo(here, destination);
			return;
		}
		final InterSystemLink link = getNextLink(here);
		if (link != null) {
			approach(link);
			return;
		}
		final SolarModel hop = range > 0 ? getNextHop(here, range) : null;
		if (hop != null) {
			jumpTo(here, hop);
		} else {
			fail();
		}
	}

	private static double getParsecs(SolarModel from, SolarModel to) {
		// Uses the galactic volumes when both systems have one; otherwise the straight-line
		// distance is divided by PARSEC.
		if (from.getVolume() != null && to.getVolume() != null) {
			return GalacticModel.getParsecDistance(from.getVolume(), to.getVolume());
		}
		return from.getStraightLineDistance(to) / GalacticModel.PARSEC;
	}

	/**
	 * The neighbouring system within range that is nearest the destination, if nearer than here.
	 */
	private SolarModel getNextHop(SolarModel here, double range) {
		final Set<SolarModel> neighbours = new HashSet<SolarModel>(here.getAIAdjacentModels());
		neighbours.addAll(here.getArterialLinkedModels());
		SolarModel best = null;
		// Starting from the current distance keeps only strictly nearer neighbours, so null comes
		// back when no neighbour in range gets closer, and start then fails.
		double bestDistance = getParsecs(here, destination);
		for (SolarModel neighbour : neighbours) {
			if (getParsecs(here, neighbour) <= range) {
				final double distance = getParsecs(neighbour, destination);
				if (distance < bestDistance) {
					best = neighbour;
					bestDistance = distance;
				}
			}
		}
		return best;
	}

	/**
	 * The link in the given system that starts a shortest chain of links to the destination.
	 */
	private InterSystemLink getNextLink(SolarModel here) {
		final Map<SolarModel, InterSystemLink> firstLinks = new HashMap<SolarModel, InterSystemLink>();
		final LinkedList<SolarModel> queue = new LinkedList<SolarModel>();
		// Breadth-first search over links; each system reached maps to the link in the current
		// system that begins the path to it, and here maps to null.
		firstLinks.put(here, null);
		queue.add(here);
		while (!queue.isEmpty()) {
			final SolarModel model = queue.removeFirst();
			for (SolarObject object : model.getSystemObjects()) {
				if (object instanceof InterSystemLink) {
					final InterSystemLink link = (InterSystemLink) object;
					final SolarModel next = link.getForeignSystem();
					if (next != null && !firstLinks.containsKey(next)) {
						// Links in the current system are their own first link; farther systems
						// inherit the first link of the system they were reached from.
						final InterSystemLink first = model == here ? link : firstLinks.get(model);
						if (next == destination) {
							// Returning the moment the destination is first reached gives a chain
							// with the fewest links.
							return first;
						}
						firstLinks.put(next, first);
						queue.add(next);
					}
				}
			}
		}
		return null;
	}

	private void approach(final InterSystemLink link) {
		// The orbit task reports back to this task; its callbacks check legTask, so a disposed leg
		// can neither traverse nor fail.
		legTask = new RelativeOrbitTask(fleet, context, new FleetTaskCallback() {
			public void taskComplete(FleetTask task) {
				if (active && task == legTask) {
					legTask = null;
					traverse(link);
				}
			}

			public void taskFailed(FleetTask task) {
				if (active && task == legTask) {
					legTask = null;
					fail();
				}
			}

			public void taskInterrupted(FleetTask interrupter) {
				//do nothing
			}

			public Behaviour getBehaviour() {
				return JumpTask.this.getBehaviour();
			}

			public void recover(FleetTask task) {
				//do nothing
			}
		}, link, null);
		legTask.start();
	}

	/**
	 * Brings the fleet out at the far side of the link, in orbit about it, and goes on.
	 */
	private void traverse(InterSystemLink link) {
		final SolarModel next = link.getForeignSystem();
		// The fleet is placed in the far system before its orbit is set, so it orbits objects
		// there.
		next.addSolarObject(fleet);
		final InterSystemLink farSide = link.getForeignLink();
		if (farSide != null) {
			enterOrbit(farSide);
		} else {
			// A link with no far side leaves the fleet orbiting the far system's primary.
			enterOrbit(next.getPrimaryOrbitable());
		}
		continueLater();
	}

	private void jumpTo(SolarModel here, final SolarModel target) {
		fleet.stop();
		// One parsec a day, but never less than DAY_MILLANS / 24, which is 699,050 millans after
		// integer division.
		final long duration = Math.max(DAY_MILLANS / 24, (long) (getParsecs(here, target) * DAY_MILLANS));
		pendingArrival = new Runnable() {
			public void run() {
				final ReentrantLock lock = BigLock.getLock();
				lock.lock();
				try {
					// The check pendingArrival == this makes an arrival that was scheduled before
					// a dispose or a later jump do nothing.
					if (active && pendingArrival == this && !fleet.isDestroyed()) {
						pendingArrival = null;
						target.addSolarObject(fleet);
						enterOrbit(target.getPrimaryOrbitable());
						continueLater();
					}
				} finally {
					lock.unlock();
				}
			}
		};
		context.getTaskManager().scheduleAbsolute(pendingArrival, context.getClock().getTimeInMillans() + duration);
	}

	private void enterOrbit(Orbitable orbitable) {
		if (orbitable == null) {
			fleet.stop();
			return;
		}
		final OrbitalConfiguration config = orbitable.getOrbitalConfiguration();
		fleet.setOrbitingConfiguration(new RelativeOrbitingConfiguration(orbitable, context.getClock().getTimeInMillans(),
		                                                                 config.getOrbitalPeriod(), config.getOrbitalRadius(), 0));
	}

	private void continueLater() {
		// Queues start on the task manager instead of calling it directly; the queued run takes
		// the global lock and checks active and destruction again.
		context.getTaskManager().execute(new Runnable() {
			public void run() {
				final ReentrantLock lock = BigLock.getLock();
				lock.lock();
				try {
					if (active && !fleet.isDestroyed()) {
						start();
					}
				} finally {
					lock.unlock();
				}
			}
		});
	}

	public void dispose() {
		active = false;
		pendingArrival = null;
		if (legTask != null) {
			legTask.dispose();
			legTask = null;
		}
	}

	public String getDescription() {
		return "jump to " + destination.getName();
	}

	public void lastMotionSegmentsComplete(long time, long arrivalTime) {
		//do nothing
	}

	public RecoverableTask getRecoverableTask() {
		// The saved form keeps the destination and route constraint, not the step in progress.
		return new RecoverableJumpTask(getBehaviourUID(), destination.getUID(), routeConstraint,
		                               chainedTask == null ? null : chainedTask.getRecoverableTask());
	}

	public SolarModel getDestination() {
		return destination;
	}

}
