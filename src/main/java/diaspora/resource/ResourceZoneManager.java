/*
 * Tracks extraction per resource zone and throttles a zone's extraction rate modifier when
 * extracted tonnage outruns four times its daily maximum. extract records tonnage and can only
 * lower the modifier. A ticker first scheduled by recover runs on fixed time boundaries: it drops
 * untouched entries, lets modifiers climb back by 1% per tick and resets each activity. init must
 * run before recover, and setRecoveredActivityMap must run before recover for saved state to be
 * restored.
 */
package diaspora.resource;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.game.RecoveryYellowPages;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

public class ResourceZoneManager {
	private DiasporaContext ctx;
	/**
	 * Saved activity keyed by zone uid. It stays null when there is nothing to restore, and
	 * recover then skips it.
	 */
	private Map<String, ResourceZoneActivity> recoveredActivityMap;
	/**
	 * Sorted through ResourceZone.compareTo, that is by uid.
	 */
	private final Map<ResourceZone, ResourceZoneActivity> activityMap = new TreeMap<>(); 
	
	public void setRecoveredActivityMap(Map<String, ResourceZoneActivity> recoveredActivityMap) {
		this.recoveredActivityMap = recoveredActivityMap;
	}
	/**
	 * Builds a new uid-keyed map holding only touched activities, under the global lock. The
	 * activity objects themselves are the same references as in activityMap.
	 */
	public Map<String, ResourceZoneActivity> getRecoverableResourceZoneActivity() {
		ReentrantLock lock = getLock();
		lock.lock();
		try {
			Map<String, ResourceZoneActivity> ret = new TreeMap<>();
			Iterator<Map.Entry<ResourceZone, ResourceZoneActivity>> ite = activityMap.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<ResourceZone, ResourceZoneActivity> en = ite.next();
				ResourceZone zone = en.getKey();
				ResourceZoneActivity activity = en.getValue();
				if (activity.isTouched()) {
					ret.put(zone.getUID(), activity);
				}
			}
			return ret;
		} finally { 
			lock.unlock();
		}
	}
	public void init(DiasporaContext ctx) {
		this.ctx = ctx;
	}
	// Called in recovering phase, here so the ResourceZones can be found.
	public void recover(RecoveryYellowPages rYP) {
		if (recoveredActivityMap != null) {
			Iterator<Map.Entry<String, ResourceZoneActivity>> ite = recoveredActivityMap.entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, ResourceZoneActivity> en = ite.next();
				String uid = en.getKey();
				ResourceZoneActivity zoneActivity = en.getValue();
				// The uid is resolved to a live zone. A match gets its saved modifier back. An
				// unmatched entry is reported and dropped.
				ResourceZone rZ = rYP.getResourceZone(uid);
				if (rZ != null) {
					activityMap.put(rZ, zoneActivity);
					rZ.setExtractionRateModifier(zoneActivity.getCurrentExtractionRate());
				} else {
					System.out.println("Failed to recover resource zone activity " + uid);
				}
			}
		}
		long now = ctx.getClock().getTimeInMillans();
		// Rounds now down to a multiple of 0x4000000 and adds one period, so the first tick falls
		// on the next boundary. Example: now 0x4000005 gives next 0x8000000.
		long next = now & ~0x3ffffffL;
		next += 0x4000000L;
		ctx.getTaskManager().scheduleAbsolute(updateTicker, next);
	}
	private final Runnable updateTicker = new Runnable() {
		@Override
		public void run() {
			ReentrantLock lock = getLock();
			lock.lock();
			try {
				Iterator<Map.Entry<ResourceZone, ResourceZoneActivity>> ite = activityMap.entrySet().iterator();
				while (ite.hasNext()) {
					Map.Entry<ResourceZone, ResourceZoneActivity> en = ite.next();
					ResourceZone zone = en.getKey();
					ResourceZoneActivity activity = en.getValue();
					if (!activity.isTouched()) {
						// Removal goes through the iterator, which is the way to delete from the
						// TreeMap while walking it without a ConcurrentModificationException.
						ite.remove();
					} else {
						// Let the modifier recover by 1% per tick while extraction stays below the limit
						double currentModifier = zone.getExtractionRateModifier();
						double maxLegal = 4 * zone.getMaxDailyExtraction();
						// foo is the modifier the extracted total allows: sqrt(maxLegal /
						// extracted), capped at 1, or 1 when nothing was extracted. Example:
						// maxLegal 40000 and extracted 160000 give sqrt(0.25) = 0.5.
						double foo = activity.getExtracted() == 0 ? 1. : Math.min(1.,Math.sqrt((maxLegal)/activity.getExtracted()));
						if (foo > currentModifier) {
							// The raise is a 1% step, not a jump to foo. Example: 0.5 becomes
							// 0.505. The result is capped at 1 and floored at 0.01.
							double newModifier = Math.min(1.,currentModifier * 1.01);
							if (newModifier <= 0.01) {
								newModifier = 0.01;
							}
							currentModifier = newModifier;
							zone.setExtractionRateModifier(currentModifier);
						}
						// reset receives the modifier in effect, whether it was raised or left
						// unchanged.
						activity.reset(currentModifier);
					}
				}
				// Schedule another update;
				long now = ctx.getClock().getTimeInMillans();
				long next = now & ~0x3ffffffL;
				next += 0x4000000L;
				// The ticker reschedules itself for the next boundary, computed the same way as in
				// recover.
				ctx.getTaskManager().scheduleAbsolute(updateTicker, next);
			}
			finally {
				lock.unlock();
			}
		}
	};
	
	/**
	 * The first extraction from a zone creates an activity seeded with the zone's current
	 * modifier. Example: max daily 18000 gives maxLegal 72000. An extracted total of 288000 then
	 * gives sqrt(0.25) = 0.5.
	 */
	public void extract(ResourceZone rZ, long tonnage) {
		// Nothing to record for non-positive tonnage
		if (tonnage <= 0) {
			return;
		}
		ResourceZoneActivity activity = activityMap.get(rZ);
		if (activity == null) {
			activity = new ResourceZoneActivity(rZ.getExtractionRateModifier());
			activityMap.put(rZ,activity);
		} 
		activity.incExtracted(tonnage);
		double maxLegal = 4 * rZ.getMaxDailyExtraction();
		
		// Throttle the extraction rate once the extracted total exceeds the legal maximum
		if (activity.getExtracted() > 0 && activity.getExtracted() > maxLegal) {
			double foo = Math.sqrt((maxLegal)/activity.getExtracted());
			// The modifier only falls here, and raising is left to the ticker. The activity
			// records the same rate, which recover later restores from saved state.
			if (foo < rZ.getExtractionRateModifier()) {
				rZ.setExtractionRateModifier(foo);
				activity.setCurrentExtractionRate(foo);
			}
			
		}
	}
	/**
	 * All locking goes through BigLock's single shared lock.
	 */
	private ReentrantLock getLock() {
		return BigLock.getLock();
	}
}
