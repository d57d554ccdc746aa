/*
 * Builds a reproducible random galaxy from a key's seed. First it scatters main-cluster systems
 * over a disc with a minimum spacing and links them outward from the centre: each new system gets
 * an arterial link to its nearest linked neighbour, plus arterial or AI adjacency to the next two.
 * It then chains rim systems by angle, marks starter systems near the edge, and places a wider,
 * sparser band of rogue systems that get AI adjacency only. Each system is built by its own
 * generator method from a seed drawn off the master Random, with stars, planets, moons, asteroid
 * and filament fields and resource zones coming from helper methods that share one Counters object
 * for unique star and link ids. Progress goes to the frame after each step, and a false reply
 * aborts the run with null.
 */
package diaspora.galactic.generator;

import diaspora.faction.NameUtil;
import diaspora.galactic.GalaxyFrame;
import diaspora.resource.IndigenousLife;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.object.OrbitalConfiguration;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Generates a random galaxy.
 * 
 *
 */
public class GalaxyGenerator1 implements GalaxyGenerator {
	
	private static int goldilocks = 0;
	
	/**
	 * Runs the phases in a fixed order: place main systems, link them, chain the main rim, pick
	 * starter systems, place rogue systems, link them, then chain the rogue rim. The rogue linking
	 * reuses the alreadyLinked list left by the main linking, so the phases cannot be reordered.
	 * Any false return from frame.generationProgress makes this method return null at once.
	 */
	@Override
	public GalaxyInitialConfiguration getInitialConfiguration(GalaxyGeneratorKey key, GalaxyFrame frame)
	{
		// Every random choice at galaxy level comes from this one stream in a fixed order,
		// including the draws spent on rejected positions. Adding or removing a single draw shifts
		// every later system, so the same key only reproduces the same galaxy while the draw order
		// is unchanged.
		Random random = new Random (key.getSeed());
		// nextInt(9) gives 0..8, so the background index runs from 1 to 9 and formats as bg001.png
		// to bg009.png.
		String systemBackground = String.format("diaspora/solar/background/bg%03d.png", 1 + random.nextInt(9));
		// Holds main systems first; rogue systems are appended later, so it ends up listing every
		// system in the galaxy.
		List systems = new LinkedList();
		// Collects main systems in the outer band of the cluster, which are later chained to one
		// another by angle.
		LinkedList linksToCrossAllSystems = new LinkedList();
		// One Counters per call, shared by every system generated here, so star ids (sta0, sta1,
		// ...) and link ids (lnk0, lnk1, ...) are unique across the galaxy and restart at zero on
		// each call.
		Counters counters = new Counters();
		int systemsGenerated = 0;
		int objectsGenerated = 0;
		// Radius of the main cluster disc. Rogue systems use up to 1.5 times this, and
		// proportional distances are measured against it.
		final double maxDistanceFromCentre = key.getClusterExtent();

		//main cluster of systems
		while (systemsGenerated < key.getTotalSolarSystems())
		{
			// Rejection sampling: a candidate point is drawn and kept only if no placed system
			// lies within 50000 units. The key's extent must leave room for getTotalSolarSystems
			// points at that spacing, because the loop only ends when the count is reached. The
			// same fraction is used for the angle in radians and for the quadrant in degrees, so
			// 0.25 gives an angle of pi/2 and quadrant 90.
			double angleFraction = random.nextDouble();
			double angle = angleFraction * Math.PI * 2.0d;
			int galacticQuadrant = (int) (angleFraction * 360.0d);
			// The radius is uniform in [0, extent) rather than scaled by a square root, so systems
			// are denser per unit area near the centre.
			double distance = maxDistanceFromCentre * random.nextDouble();
			// Polar to Cartesian; the int casts truncate toward zero.
			int x = (int)(Math.cos(angle) * distance);
			int y = (int) (Math.sin(angle) * distance);
			
			boolean blocked = false;
			// Checks the candidate against every placed system, so each attempt costs time linear
			// in the number already placed.
			for (Iterator iterator = systems.iterator(); iterator.hasNext();)
			{
				SystemInitialConfiguration systemInitialConfiguration = (SystemInitialConfiguration) iterator.next();
				
				// The 50000 minimum spacing applies among main systems; rogue systems later use a
				// smaller 15000.
				if (distance(x, y, systemInitialConfiguration) < 50000.0d)
				{
					blocked = true;
					break;
				}
			}
			
			if (!blocked)
			{
				// The pre-increment means uids start at sys1. The counter carries on into the
				// rogue phase, so rogue uids continue the same sequence.
				String uid = "sys" + ++systemsGenerated;
				// The name combines the three-digit quadrant with the distance in 20000-unit
				// steps. For example, quadrant 90 at distance 130000 gives "DGC 090006", because
				// 130000 / 20000 truncates to 6.
				String baseName = String.format("DGC %03d%03d", galacticQuadrant, (int)(distance / 20000.0d));
				double proportionalDistance = distance / maxDistanceFromCentre;
				// The system gets a seed from the master stream, so its contents depend only on
				// this one draw and not on how many draws the system itself makes.
				SystemInitialConfiguration solarSystem = generateSolarSystemInitialConfiguration (uid, baseName, x, y, random.nextLong(), counters, proportionalDistance);
				systems.add(solarSystem);
				// Systems in the outer 15 percent of the radius join the rim list. With an extent
				// of 1,000,000, that means a distance of at least 850,000.
				if (proportionalDistance >= 0.85d && proportionalDistance <= 1.0d)
					linksToCrossAllSystems.add(solarSystem);
				// The link and step arguments are zero during placement. Returning null here
				// abandons the partly built galaxy.
				if (!frame.generationProgress(key, systems.size(), 0, objectsGenerated, 0))
					return null;
			}
		}
		
		//now interlink all systems
		LinkedList remainingToLink = new LinkedList (systems);
		// Systems move from remainingToLink to alreadyLinked one at a time, so each system only
		// ever links to ones processed before it.
		LinkedList alreadyLinked = new LinkedList();
		// Ascending distance from the origin, so linking starts at the innermost system and grows
		// outward. Collections.sort is stable, so systems at equal distance keep their placement
		// order.
		Collections.sort(remainingToLink, new Comparator <SystemInitialConfiguration>(){

			public int compare (SystemInitialConfiguration s1, SystemInitialConfiguration s2)
			{
				final double x1 = s1.getX();
				final double y1 = s1.getY();
				final double x2 = s2.getX();
				final double y2 = s2.getY();
				
				final double d1 = Math.sqrt(x1*x1 + y1*y1);
				final double d2 = Math.sqrt(x2*x2 + y2*y2);
				
				if (d1 > d2)
					return 1;
				
				if (d1 < d2)
					return -1;
				
				return 0;
			}
			
		});
		// Seeds the linked set with the innermost system. At least one main system is required,
		// because removeFirst throws on an empty list.
		alreadyLinked.add(remainingToLink.removeFirst());
		int linksGenerated = 0;
		int steps = 0;
		// Since alreadyLinked is never empty inside this loop, the first-nearest branch always
		// runs. With two or more systems, this makes the arterial links a connected tree rooted at
		// the centre, plus the occasional extra arterial link from the second-nearest branch.
		while (remainingToLink.size() > 0) 
		{
			final SystemInitialConfiguration current = (SystemInitialConfiguration) remainingToLink.removeFirst();
			// Re-sorts the whole linked set by distance to the current system on every pass, so
			// the cost grows roughly as n squared log n over the phase.
			Collections.sort(alreadyLinked, new Comparator<SystemInitialConfiguration>(){
				public int compare(SystemInitialConfiguration o1, SystemInitialConfiguration o2) {

					final double dx1 = current.getX() - o1.getX();
					final double dy1 = current.getY() - o1.getY();
					final double dx2 = current.getX() - o2.getX();
					final double dy2 = current.getY() - o2.getY();
					
					final double d1 = Math.sqrt(dx1*dx1 + dy1*dy1);
					final double d2 = Math.sqrt(dx2*dx2 + dy2*dy2);
					
					if (d1 > d2)
						return 1;
					
					if (d1 < d2)
						return -1;
					
					return 0;
				}});

			Iterator iterator = alreadyLinked.iterator();
			final SystemInitialConfiguration firstClosestFound;
			final SystemInitialConfiguration secondClosestFound;
			final SystemInitialConfiguration thirdClosestFound;
			if (iterator.hasNext()) {
				//arterial link to nearest system
				firstClosestFound = (SystemInitialConfiguration) iterator.next();
				// Each direction of a link gets its own uid, so one arterial pair uses two link
				// ids (for example lnk0 and lnk1), while linksGenerated counts the pair once.
				firstClosestFound.addArterialLink(getLinkUID(counters), current.getBaseName(), current.getUID());
				current.addArterialLink(getLinkUID(counters), firstClosestFound.getBaseName(), firstClosestFound.getUID());
				if (!frame.generationProgress(key, systems.size(), ++linksGenerated, objectsGenerated, ++steps))
					return null;
			} else {
				firstClosestFound = null;
			}

			if (iterator.hasNext()) {
				//arterial link, or else AI link, to second nearest system
				secondClosestFound = (SystemInitialConfiguration) iterator.next();
				// 1 + nextInt(100) ranges from 1 to 100, and only 1..24 pass, so the
				// second-nearest neighbour becomes an arterial link 24 percent of the time and AI
				// adjacency otherwise.
				if (1 + random.nextInt(100) < 25) {
					secondClosestFound.addArterialLink(getLinkUID(counters), current.getBaseName(), current.getUID());
					current.addArterialLink(getLinkUID(counters), secondClosestFound.getBaseName(), secondClosestFound.getUID());
					if (!frame.generationProgress(key, systems.size(), ++linksGenerated, objectsGenerated, ++steps))
						return null;
				} else {
					// AI adjacency stores only the partner's uid and uses no link id, so
					// linksGenerated stays the same while steps still advances.
					secondClosestFound.addAIAdjacentSystem(current.getUID());
					current.addAIAdjacentSystem(secondClosestFound.getUID());
					if (!frame.generationProgress(key, systems.size(), linksGenerated, objectsGenerated, ++steps))
						return null;
				}
			} else {
				secondClosestFound = null;
			}
			
			if (iterator.hasNext()) {
				//AI link to third nearest system
				thirdClosestFound = (SystemInitialConfiguration) iterator.next();
				// The third-nearest neighbour, when there is one, always gets AI adjacency only.
				// Early in the phase, with fewer than three linked systems, this and the second
				// branch are skipped.
				thirdClosestFound.addAIAdjacentSystem(current.getUID());
				current.addAIAdjacentSystem(thirdClosestFound.getUID());
				if (!frame.generationProgress(key, systems.size(), linksGenerated, objectsGenerated, ++steps))
					return null;
				} else {
				thirdClosestFound = null;
			}

			// Added only after linking, so the current system never appears among its own nearest
			// neighbours.
			alreadyLinked.add(current);
			
		}

		//sort systems from the outskirts of the cluster inwards
		Collections.sort(systems, new Comparator <SystemInitialConfiguration>(){
			
			// The comparison is reversed, giving descending distance with the outskirts first.
			// Starter selection below walks this order and takes the first systems that qualify.
			public int compare (SystemInitialConfiguration s1, SystemInitialConfiguration s2)
			{
				final double x1 = s1.getX();
				final double y1 = s1.getY();
				final double x2 = s2.getX();
				final double y2 = s2.getY();
				
				final double d1 = Math.sqrt(x1*x1 + y1*y1);
				final double d2 = Math.sqrt(x2*x2 + y2*y2);
				
				if (d1 < d2)
					return 1;
				
				if (d1 > d2)
					return -1;
				
				return 0;
			}
		
		});
		
		// Rim systems already processed, so each new rim system can find the nearest earlier ones.
		List edgeMidpoints = new LinkedList ();
		Collections.sort(linksToCrossAllSystems, new Comparator <SystemInitialConfiguration>(){

			// Polar angle without atan2. atan gives (-pi/2, pi/2), and adding pi for negative x
			// gives (pi/2, 3pi/2), so the full range is (-pi/2, 3pi/2]. For example, (-1, 1) gives
			// -pi/4 + pi = 3pi/4 and (1, -1) gives -pi/4. On the y axis, positive y gives pi/2 and
			// anything else gives 3pi/2.
			private double getAngle (double x, double y)
			{
				if (x == 0)
				{
					if (y > 0)
						return Math.PI/2.0d;
					return 2.0d * Math.PI * 0.75d;
				}
				
				double a = Math.atan (y/x);
				
				if (x < 0.0d)
				{
					a = a + Math.PI;
				}
				
				return a;
			}
			
			public int compare (SystemInitialConfiguration s1, SystemInitialConfiguration s2)
			{
				final double x1 = s1.getX();
				final double y1 = s1.getY();
				final double x2 = s2.getX();
				final double y2 = s2.getY();
				
				final double a1 = getAngle (x1, y1);
				final double a2 = getAngle (x2, y2);
				
				if (a1 > a2)
					return 1;
				
				if (a1 < a2)
					return -1;
				
				return 0;
			}
		
		});
		// Walks the rim in angular order, so each rim system is usually linked to a neighbour that
		// is close around the circle. The first rim system finds no earlier midpoints and gets no
		// link here.
		while (linksToCrossAllSystems.size() > 0) 
		{
			SystemInitialConfiguration edge = (SystemInitialConfiguration)linksToCrossAllSystems.removeFirst();
			Collections.sort (edgeMidpoints, new Comparator<SystemInitialConfiguration>(){
				public int compare(SystemInitialConfiguration midpoint1, SystemInitialConfiguration midpoint2) {

					final double edgeX = edge.getX();
					final double edgeY = edge.getY();
					final double dx1 = edgeX - midpoint1.getX();
					final double dy1 = edgeY - midpoint1.getY();
					final double dx2 = edgeX - midpoint2.getX();
					final double dy2 = edgeY - midpoint2.getY();
					
					final double d1 = Math.sqrt(dx1*dx1 + dy1*dy1);
					final double d2 = Math.sqrt(dx2*dx2 + dy2*dy2);
					
					if (d1 > d2)
						return 1;
					
					if (d1 < d2)
						return -1;
					
					return 0;
				}});
			
			Iterator iterator = edgeMidpoints.iterator();
			// One cross-link per main rim system; the rogue rim below uses two.
			final int crossLinks = 1;
			//create AI links to the nearest edge systems already placed
			for (int i = 0; i < crossLinks; i++)
			{
				if (iterator.hasNext()) {
					SystemInitialConfiguration midPoint = (SystemInitialConfiguration) iterator.next();
					// Rim chaining uses AI adjacency only and does not change linksGenerated.
					midPoint.addAIAdjacentSystem(edge.getUID());
					edge.addAIAdjacentSystem(midPoint.getUID());
					if (!frame.generationProgress(key, systems.size(), linksGenerated, objectsGenerated, ++steps))
						return null;
				}
			}
			edgeMidpoints.add(edge);
		}
		
		// The starter count is the floor of the square root of the requested total; for example,
		// 200 systems gives 14 starters.
		int starterSystems = (int) Math.sqrt(key.getTotalSolarSystems());
		// Stops when the quota is used up or the list runs out. If too few systems qualify, fewer
		// than the computed count are marked.
		for (Iterator iterator = systems.iterator(); iterator.hasNext() && starterSystems > 0;) {
			SystemInitialConfiguration current = (SystemInitialConfiguration) iterator.next();
			//only ordinary star systems with filaments near the edge of the cluster
			if (current.getStars().size() > 0 && !current.isRemarkable() && current.hasFilaments() && current.getProportionalDistanceFromCentre() > 0.85d)
			{
				// Qualifying systems have at least one star, are not remarkable, have filaments,
				// and lie beyond 0.85 of the radius. Main systems always get at least one star
				// from the generator, so the first test passes for them.
				current.setStarterSystem (true);
				starterSystems--;
			}
		}

		//now the rogue systems
		int placedRogueSystems = 0;
		// Rogue systems waiting to be linked into the existing network.
		final LinkedList rogueSystems = new LinkedList();
		// Rogue systems beyond the main disc radius, chained by angle later like the main rim.
		final LinkedList linksToCrossAllRogueSystems = new LinkedList();
		// Places total*3/2 - total more systems using integer division. For example, a total of
		// 201 gives 603/2 = 301, so 100 rogue systems.
		while (systemsGenerated < (key.getTotalSolarSystems() * 3) / 2)
		{
			double angleFraction = random.nextDouble();
			double angle = angleFraction * Math.PI * 2.0d;
			int galacticQuadrant = (int) (angleFraction * 360.0d);
			// The radius reaches 1.5 times the extent, so rogue systems can land inside the main
			// disc as well as in the band around it.
			double distance = maxDistanceFromCentre * 1.5 * random.nextDouble();
			int x = (int)(Math.cos(angle) * distance);
			int y = (int) (Math.sin(angle) * distance);
			
			boolean blocked = false;
			// Rogue candidates are checked against every placed system, main and rogue, since each
			// rogue is added to systems at once. The minimum spacing here is only 15000.
			for (Iterator iterator = systems.iterator(); iterator.hasNext();)
			{
				SystemInitialConfiguration systemInitialConfiguration = (SystemInitialConfiguration) iterator.next();
				
				if (distance(x, y, systemInitialConfiguration) < 15000.0d)
				{
					blocked = true;
					break;
				}
			}
			
			if (!blocked)
			{
				String uid = "sys" + ++systemsGenerated;
				// Same naming scheme as main systems with an RGC prefix. Because distance can
				// reach 1.5 extent, the second number can be larger than any main system's.
				String baseName = String.format("RGC %03d%03d", galacticQuadrant, (int)(distance / 20000.0d));
				// This value can reach 1.5 for rogue systems, unlike the [0, 1) range of main
				// systems.
				double proportionalDistance = distance / maxDistanceFromCentre;
				SystemInitialConfiguration solarSystem = generateRogueSystemInitialConfiguration (uid, baseName, x, y, random.nextLong(), counters, proportionalDistance);
				systems.add(solarSystem);
				rogueSystems.add(solarSystem);
				if (proportionalDistance >= 1.0d)
					linksToCrossAllRogueSystems.add(solarSystem);
				// This reports the requested main total and puts the running rogue count in the
				// fourth argument slot, where the main phase put objectsGenerated.
				if (!frame.generationProgress(key, key.getTotalSolarSystems(), linksGenerated, ++placedRogueSystems, steps))
					return null;
			}
		}
		
		// Ascending distance, so rogue systems nearest the centre join first and outer ones can
		// attach to rogues already linked.
		Collections.sort(rogueSystems, new Comparator <SystemInitialConfiguration>(){
			
			public int compare (SystemInitialConfiguration s1, SystemInitialConfiguration s2)
			{
				final double x1 = s1.getX();
				final double y1 = s1.getY();
				final double x2 = s2.getX();
				final double y2 = s2.getY();
				
				final double d1 = Math.sqrt(x1*x1 + y1*y1);
				final double d2 = Math.sqrt(x2*x2 + y2*y2);
				
				if (d1 > d2)
					return 1;
				
				if (d1 < d2)
					return -1;
				
				return 0;
			}
		
		});
		// alreadyLinked still holds every main system, and each rogue is appended after linking. A
		// rogue's two nearest partners can therefore be main systems or earlier rogues, always
		// through AI adjacency and never through arterial links.
		while (rogueSystems.size() > 0) 
		{
			final SystemInitialConfiguration current = (SystemInitialConfiguration) rogueSystems.removeFirst();
			Collections.sort(alreadyLinked, new Comparator<SystemInitialConfiguration>(){
				public int compare(SystemInitialConfiguration o1, SystemInitialConfiguration o2) {

					final double dx1 = current.getX() - o1.getX();
					final double dy1 = current.getY() - o1.getY();
					final double dx2 = current.getX() - o2.getX();
					final double dy2 = current.getY() - o2.getY();
					
					final double d1 = Math.sqrt(dx1*dx1 + dy1*dy1);
					final double d2 = Math.sqrt(dx2*dx2 + dy2*dy2);
					
					if (d1 > d2)
						return 1;
					
					if (d1 < d2)
						return -1;
					
					return 0;
				}});

			Iterator iterator = alreadyLinked.iterator();
			// Two AI neighbours per rogue system, compared with one for main rim chaining.
			final int crossLinks = 2;
			//create AI links to the two closest systems
			for (int i = 0; i < crossLinks; i++)
			{
				if (iterator.hasNext()) {
					SystemInitialConfiguration closest = (SystemInitialConfiguration) iterator.next();
					closest.addAIAdjacentSystem(current.getUID());
					current.addAIAdjacentSystem(closest.getUID());
					if (!frame.generationProgress(key, systems.size(), linksGenerated, placedRogueSystems, ++steps))
						return null;
				}
			}
			alreadyLinked.add(current);
		}

		// Rogue rim systems already processed, used to chain the outer band by angle.
		final LinkedList rogueMidpoints = new LinkedList();
		// Uses the same angle mapping as the main rim sort, ordering rogue rim systems
		// counterclockwise from just past -pi/2.
		Collections.sort(linksToCrossAllRogueSystems, new Comparator <SystemInitialConfiguration>(){

			private double getAngle (double x, double y)
			{
				if (x == 0)
				{
					if (y > 0)
						return Math.PI/2.0d;
					return 2.0d * Math.PI * 0.75d;
				}
				
				double a = Math.atan (y/x);
				
				if (x < 0.0d)
				{
					a = a + Math.PI;
				}
				
				return a;
			}
			
			public int compare (SystemInitialConfiguration s1, SystemInitialConfiguration s2)
			{
				final double x1 = s1.getX();
				final double y1 = s1.getY();
				final double x2 = s2.getX();
				final double y2 = s2.getY();
				
				final double a1 = getAngle (x1, y1);
				final double a2 = getAngle (x2, y2);
				
				if (a1 > a2)
					return 1;
				
				if (a1 < a2)
					return -1;
				
				return 0;
			}
		
		});
		// Each rogue rim system gets AI adjacency to its two nearest earlier rim rogues. The first
		// gets none, and the second gets only one.
		while (linksToCrossAllRogueSystems.size() > 0) 
		{
			SystemInitialConfiguration edge = (SystemInitialConfiguration)linksToCrossAllRogueSystems.removeFirst();
			Collections.sort (rogueMidpoints, new Comparator<SystemInitialConfiguration>(){
				public int compare(SystemInitialConfiguration midpoint1, SystemInitialConfiguration midpoint2) {

					final double edgeX = edge.getX();
					final double edgeY = edge.getY();
					final double dx1 = edgeX - midpoint1.getX();
					final double dy1 = edgeY - midpoint1.getY();
					final double dx2 = edgeX - midpoint2.getX();
					final double dy2 = edgeY - midpoint2.getY();
					
					final double d1 = Math.sqrt(dx1*dx1 + dy1*dy1);
					final double d2 = Math.sqrt(dx2*dx2 + dy2*dy2);
					
					if (d1 > d2)
						return 1;
					
					if (d1 < d2)
						return -1;
					
					return 0;
				}});
			
			final int crossLinks = 2;
			Iterator iterator = rogueMidpoints.iterator();
			//create AI links to the nearest edge systems already placed
			for (int i = 0; i < crossLinks; i++)
			{
				if (iterator.hasNext()) {
					SystemInitialConfiguration midPoint = (SystemInitialConfiguration) iterator.next();
					midPoint.addAIAdjacentSystem(edge.getUID());
					edge.addAIAdjacentSystem(midPoint.getUID());
					if (!frame.generationProgress(key, systems.size(), linksGenerated, placedRogueSystems, ++steps))
						return null;
				}
			}
			rogueMidpoints.add(edge);
		}

		// The returned list holds main systems sorted outskirts-first, followed by rogue systems
		// in placement order.
		return new GalaxyInitialConfiguration (key, systemBackground, systems);
	}
	
	/**
	 * Builds one main-cluster system from its own seed. One roll in a hundred makes a binary pair,
	 * whose first star is always type E; otherwise a single star of a weighted random type is
	 * created. Star mass, radius and temperature then set orbit radii, and fields and planets are
	 * placed outward at growing offsets, each offset derived from the previous one. maxOffsetXY is
	 * set on every branch and gives the system's outer extent.
	 */
	private final SystemInitialConfiguration generateSolarSystemInitialConfiguration (String uid, String baseName, int x, int y, long seed, Counters counters, double proportionalDistanceFromCentre) {

		
		Random random = new Random (seed);
		// Uses the same 1..9 background range as the galaxy, drawn from this system's own stream.
		String background = String.format("diaspora/solar/background/bg%03d.png", 1 + random.nextInt(9));
		
		List stars = new LinkedList ();
		List objects = new LinkedList ();
		List planets = new LinkedList ();
		
		int maxOffsetXY; //furthest an object is from the main star, in x or y terms
		
		// Only nextInt(100) == 0 takes this branch, so 1 system in 100 is binary.
		if (random.nextInt(100) == 0)
		{	//binary star
			final StarType star1Type = StarType.E;
			// The sum of three nextInt(3) draws gives an age of 0..6, most often 3. getMass
			// multiplies its bound by (10 - age), so the bound factor stays between 4 and 10 and
			// is never zero.
			final int star1Age = (int)(random.nextInt(3) + random.nextInt(3) + random.nextInt(3));
			final int star1Mass = getMass (star1Type, star1Age, random);
			final int star1Radius = getRadius (star1Type, star1Mass);
			final int star1Temperature = getTemperature (star1Type, star1Mass);

			// The companion type comes from the binary table, which has no type E or B entries.
			final StarType star2Type = getRandomBinaryStarType(random);
			final int star2Age = (int)(random.nextInt(3) + random.nextInt(3) + random.nextInt(3));
			final int star2Mass = getMass (star2Type, star2Age, random);
			final int star2Radius = getRadius (star2Type, star2Mass);
			final int star2Temperature = getTemperature (star2Type, star2Mass);
			
			final StarType brightestStarType;
			final int brightestStarAge;
			final int brightestStarMass;
			final int brightestStarRadius;
			final int brightestStarTemperature;
			final StarType dimmestStarType;
			final int dimmestStarAge;
			final int dimmestStarMass;
			final int dimmestStarRadius;
			final int dimmestStarTemperature;
			//the more massive star is the brighter one
			if (star1Mass >= star2Mass)
			{
				// A tie in mass keeps star1 as the brighter star.
				brightestStarType = star1Type;
				brightestStarAge = star1Age;
				brightestStarMass = star1Mass;
				brightestStarRadius = star1Radius;
				brightestStarTemperature = star1Temperature;
				dimmestStarType = star2Type;
				dimmestStarAge = star2Age;
				dimmestStarMass = star2Mass;
				dimmestStarRadius = star2Radius;
				dimmestStarTemperature = star2Temperature;
			} else {
				brightestStarType = star2Type;
				brightestStarAge = star2Age;
				brightestStarMass = star2Mass;
				brightestStarRadius = star2Radius;
				brightestStarTemperature = star2Temperature;
				dimmestStarType = star1Type;
				dimmestStarAge = star1Age;
				dimmestStarMass = star1Mass;
				dimmestStarRadius = star1Radius;
				dimmestStarTemperature = star1Temperature;
			}
			
			//ratio of the squared masses of the brighter and the dimmer star
			double massRatio = (double) brightestStarMass * brightestStarMass / (dimmestStarMass * dimmestStarMass);
			
			// The ratio of squared masses is at least 1. With masses 2000 and 350 it is about
			// 32.65. The separation adds max(0, 5 - ratio) to 0..4, so with a ratio of 5 or more
			// only the 0..4 roll remains.
			int separation = (int) (Math.max(0.0d, 5.0d - massRatio) + random.nextInt(5));
			// Type E has radius 1, so with a type M companion of radius 575 the brighter offset is
			// 576 * 3 / 2 = 864.
			int brightestStarOffset = (brightestStarRadius + dimmestStarRadius) * 3 / 2;
			// Widens the offset by the separation percentage; for example, a separation of 2 gives
			// 864 * 102 / 100 = 881.
			int brightestStarOrbit = brightestStarOffset * (100 + separation) / 100;
			// Scaling by the mass ratio puts the lighter star further out. With a ratio of about
			// 32.65, offset 864 becomes about 28209 and orbit 881 becomes about 28764.
			int dimmestStarOffset = (int) (brightestStarOffset * massRatio);
			int dimmestStarOrbit = (int) (brightestStarOrbit * massRatio);
			// The int orbit is multiplied by a long literal, so the product is computed in long.
			// Orbit 28764 gives a period of about 2.88 billion.
			long interstellarPeriod = dimmestStarOrbit * 100000L + random.nextInt(100000);
			// The remainder of nextLong can be negative, so it is negated to land in [0, period).
			long interstellarStart = random.nextLong() % interstellarPeriod;
			if (interstellarStart < 0)
				interstellarStart = -interstellarStart;
			
			// The bearing lies in [0, pi). Star A below is placed at bearing + pi, on the opposite
			// side of the centre from star B.
			double interstellarBearing = (Math.PI * random.nextDouble());
			// Twice the companion's orbit, or the 300-degree orbit of the dimmer star if that is
			// further out. Planets and fields are placed relative to this value.
			int habitableOrbit = Math.max(dimmestStarOrbit * 2, getOrbitRadiusForTemperature(dimmestStarTemperature, dimmestStarMass, 300));
			// Both stars share this orbital configuration, built from their combined mass.
			OrbitalConfiguration interstellarOrbit = new OrbitalConfiguration(habitableOrbit, getSolarOrbitalPeriod (brightestStarMass + dimmestStarMass, habitableOrbit));
			stars.add (new StarInitialConfiguration(getStarUID(counters), baseName + " A", brightestStarType, interstellarPeriod, interstellarStart, brightestStarOrbit, brightestStarOffset, interstellarBearing + Math.PI, brightestStarMass, brightestStarRadius, brightestStarTemperature, interstellarOrbit));
			stars.add (new StarInitialConfiguration(getStarUID(counters), baseName + " B", dimmestStarType, interstellarPeriod, interstellarStart, dimmestStarOrbit, dimmestStarOffset, interstellarBearing, dimmestStarMass, dimmestStarRadius, dimmestStarTemperature, interstellarOrbit));

			// The filament ring sits at three quarters of the companion's orbit, with a spread
			// equal to the sum of the two radii.
			double interstellarFilamentRadius = dimmestStarOrbit * 0.75d;
			double interstellarFilamentMaxRadius = brightestStarRadius + dimmestStarRadius;
			String primaryName = baseName + " A";
			// Objects are lettered from b upward after the primary's name (for example "... Ab",
			// "... Ac"). Each added object advances the letter.
			char orbitalIndex = 'b';
			// The binary filament field gets blackness 60 and trusses 50 before jitter.
			objects.add(getBinaryFilamentField(uid, primaryName + orbitalIndex, brightestStarMass + dimmestStarMass, interstellarFilamentRadius, interstellarFilamentMaxRadius, random.nextLong(), 60, 50, counters));
			orbitalIndex++;
			// Counts the filament field as the first entry, which caps the gas giant loop below at
			// five giants.
			int fieldsGeneratedInPath = 1;
			
			// Binary systems use the top 1.5 multiplier for both yield and abundance.
			ResourceModifier resourceModifier = new ResourceModifier(1.5d, 1.5d);
			// Gas giants appear in 30 percent of binary systems; otherwise only one outer asteroid
			// field is added.
			if (random.nextInt(100) < 30)
			{
				// Giants start 20 times beyond the companion's orbit and offset. freeOffset feeds
				// the orbital distance and freeOffset2 the system orbit radius of each giant.
				int freeOffset = dimmestStarOrbit * 20;
				int freeOffset2 = dimmestStarOffset * 20;
				//generate up to 5 gas giants
				do {
					int boost = 0;
					int moonCountBoost = 8;
					// A giant only gets a nonzero moon chance when it is beyond 30000 and beyond
					// ten times the combined mass. With boost 0, the moon roll in getSatellites
					// can never pass, so nearer giants have no moons.
					if (freeOffset > 30000 && freeOffset > 10 * (brightestStarMass + dimmestStarMass))
					{
						boost = 95;
						moonCountBoost = 8;
					}
					// The giant takes the brighter star's type, the combined mass and the summed
					// temperatures, and the interstellar bearing is reused as its sidereal day.
					planets.add(getGasGiant (uid, primaryName + orbitalIndex, fieldsGeneratedInPath, random, brightestStarType, brightestStarMass + dimmestStarMass, brightestStarTemperature + dimmestStarTemperature, freeOffset, freeOffset2, interstellarBearing, boost, moonCountBoost, resourceModifier, counters));
	
					orbitalIndex++;
					fieldsGeneratedInPath++;
					// After the k-th giant the counter is k + 1, so the loop continues only for k
					// up to 4 and on a 0..30 roll (31 percent). The cap is five giants.
					if (fieldsGeneratedInPath <= 5 && random.nextInt(100) <= 30)
					{
						// Each further giant lies 1.1 to 3.1 times further out than the previous
						// one.
						double factorBoost = 1.1d + random.nextDouble() + random.nextDouble();
						freeOffset = (int)(freeOffset * factorBoost);
						freeOffset2 = (int)(freeOffset2 * factorBoost);
					} else {
						//no more gas giants
						break;
					}
					// A second stop once the system orbit radius passes one million.
					if (freeOffset2 > 1000 * 1000)
						break;
				} while (true);
				
				double asteroidFactor = 1.1d + (random.nextDouble() + random.nextDouble());
				// The belt sits beyond whichever is larger, the habitable orbit or the last giant
				// offset, scaled by 1.1 to 3.1.
				int asteroidOffset = (int) (Math.max(habitableOrbit, freeOffset2) * asteroidFactor);
				// The spread runs from one to nearly three thirtieths of the offset. For an offset
				// of 600000 that is 20000 + two draws of 0..19999. nextInt needs offset / 30 to be
				// positive; the habitable orbit is at least 1000, so it is.
				double asteroidSpreadRadius = asteroidOffset / 30 + random.nextInt(asteroidOffset / 30) + random.nextInt(asteroidOffset / 30);
				// The orbit radius is half the offset minus half the spread. For offset 600000 and
				// spread 40000, that gives 280000.
				double asteroidRadius = asteroidOffset / 2  - (asteroidSpreadRadius / 2.0d);
				objects.add(getGoodOuterAsteroidField (uid, primaryName + orbitalIndex, brightestStarMass + dimmestStarMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
				orbitalIndex++;
				// The system's extent reaches 1.1 to 3.1 times past the asteroid offset.
				maxOffsetXY = (int) (asteroidOffset * (1.1d + (random.nextDouble() + random.nextDouble())));

			} else {
				//a single outer asteroid field
				int freeOffset = habitableOrbit * 10;
				// Without giants, the single belt starts at ten times the habitable orbit, scaled
				// by 1.1 to 3.1.
				freeOffset = (int) (freeOffset * (1.1d + (random.nextDouble() + random.nextDouble())));
				double asteroidSpreadRadius = freeOffset / 30 + random.nextInt(freeOffset / 30) + random.nextInt(freeOffset / 30);
				double asteroidRadius = freeOffset / 2  - (asteroidSpreadRadius / 2.0d);
				objects.add(getGoodOuterAsteroidField (uid, primaryName + orbitalIndex, brightestStarMass + dimmestStarMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
				orbitalIndex++;
				maxOffsetXY = (int) (freeOffset * (1.1d + (random.nextDouble() + random.nextDouble())));
			}
			
		} else {

			final StarType starType = getRandomStarType(random);
			// Same 0..6 age roll as the binary stars.
			final int starAge = (int)(random.nextInt(3) + random.nextInt(3) + random.nextInt(3));
			final int starMass = getMass (starType, starAge, random);
			final int starRadius = getRadius (starType, starMass);
			final int starTemperature = getTemperature (starType, starMass);

			// The filament ring sits at three quarters of the star radius, with a spread of one
			// quarter.
			final double filamentRadius = starRadius * 0.75d;
			final double filamentMaxRadius = starRadius * 0.25d;
			// Either four star radii or the 300-degree orbit, whichever is larger. A type G star
			// of mass 800 has radius 1200 and temperature 5500, so this gives max(4800, 13753) =
			// 13753.
			final double orbitMaxRadius = Math.max(starRadius * 4, getOrbitRadiusForTemperature(starTemperature, starMass, 300));
	
			OrbitalConfiguration starOrbit = new OrbitalConfiguration(orbitMaxRadius, getSolarOrbitalPeriod (starMass, (int)orbitMaxRadius));
			// A lone star has zero interstellar period, start, orbit, offset and bearing.
			stars.add (new StarInitialConfiguration(getStarUID(counters), baseName, starType, 0L, 0L, 0, 0, 0.0d, starMass, starRadius, starTemperature, starOrbit));
			
			// Each table row below sets these per star type; every roll is a percentage compared
			// against nextInt(100).
			int planetsPercent; //chance of any planets at all
			int rockyPlanetsPercent; //chance of rocky planets
			int moreRockyPlanetsPercent; //chance of each further rocky planet
			int possibleRockyPlanets;
			int moreGasGiantsPercent; //chance of each further gas giant
			int possibleGasGiants;
			int filaments;
			int filamentYield;
			// innerOrbit is where the first planet or inner belt starts. Types E and B also push
			// it out by twice their radius.
			int innerOrbit; //orbit the first planet or asteroid field starts from
			ResourceModifier resourceModifier;
			// Only the listed types are handled; any other type, such as Q, throws.
			// getRandomStarType never returns Q.
			switch (starType) {
			case E:
				// Type E has no rocky planets, because a rocky chance of 0 can never pass a
				// nextInt(100) < 0 roll.
				planetsPercent = 30;
				rockyPlanetsPercent = 0;
				moreRockyPlanetsPercent = 0;
				possibleRockyPlanets = 0;
				moreGasGiantsPercent = 20;
				possibleGasGiants = 4;
				filaments = 60;
				filamentYield = 50;
				innerOrbit = 7000 + starRadius * 2 + random.nextInt(5000);
				resourceModifier = new ResourceModifier(1.5d, 1.5d);
				break;
			case B:
				planetsPercent = 50;
				rockyPlanetsPercent = 0;
				moreRockyPlanetsPercent = 0;
				possibleRockyPlanets = 0;
				moreGasGiantsPercent = 30;
				possibleGasGiants = 7;
				filaments = 60;
				filamentYield = 60;
				innerOrbit = 6000 + starRadius * 2 + random.nextInt(5000);
				resourceModifier = new ResourceModifier(1.4d, 1.4d);
				break;
			case A:
				planetsPercent = 50;
				rockyPlanetsPercent = 30;
				moreRockyPlanetsPercent = 60;
				possibleRockyPlanets = 3;
				moreGasGiantsPercent = 60;
				possibleGasGiants = 6;
				filaments = 55;
				filamentYield = 60;
				innerOrbit = 8000 + random.nextInt(5000);
				resourceModifier = new ResourceModifier(1.3d, 1.3d);
				break;
			case F:
				planetsPercent = 80;
				rockyPlanetsPercent = 70;
				moreRockyPlanetsPercent = 70;
				possibleRockyPlanets = 6;
				moreGasGiantsPercent = 80;
				possibleGasGiants = 6;
				filaments = 50;
				filamentYield = 50;
				innerOrbit = 7000 + random.nextInt(4000);
				resourceModifier = new ResourceModifier(1.1d, 1.1d);
				break;
			case G:
				planetsPercent = 90;
				rockyPlanetsPercent = 80;
				moreRockyPlanetsPercent = 80;
				possibleRockyPlanets = 8;
				moreGasGiantsPercent = 80;
				possibleGasGiants = 6;
				filaments = 45;
				filamentYield = 45;
				innerOrbit = 5000 + random.nextInt(4000);
				resourceModifier = new ResourceModifier(1.0d, 1.0d);
				break;
			case K:
				planetsPercent = 90;
				rockyPlanetsPercent = 70;
				moreRockyPlanetsPercent = 80;
				possibleRockyPlanets = 8;
				moreGasGiantsPercent = 80;
				possibleGasGiants = 6;
				filaments = 40;
				filamentYield = 40;
				innerOrbit = 4000 + random.nextInt(5000);
				resourceModifier = new ResourceModifier(1.0d, 0.9d);
				break;
			case M:
				planetsPercent = 90;
				rockyPlanetsPercent = 90;
				moreRockyPlanetsPercent = 90;
				// Type M allows the longest rocky chain, up to 15 planets, but only up to 4 gas
				// giants.
				possibleRockyPlanets = 14;
				moreGasGiantsPercent = 50;
				possibleGasGiants = 3;
				filaments = 35;
				filamentYield = 30;
				innerOrbit = 3000 + random.nextInt(4000);
				resourceModifier = new ResourceModifier(1.0d, 0.8d);
				break;
			case D:
				planetsPercent = 40;
				rockyPlanetsPercent = 30;
				moreRockyPlanetsPercent = 50;
				possibleRockyPlanets = 3;
				moreGasGiantsPercent = 80;
				possibleGasGiants = 6;
				// Types D and Y have filaments of 0, so they get no filament field, and the
				// orbital letters start at b for the first planet instead.
				filaments = 0;
				filamentYield = 0;
				innerOrbit = 10000 + random.nextInt(5000);
				resourceModifier = new ResourceModifier(1.0d, 1.0d);
				break;
			case L:
				planetsPercent = 80;
				rockyPlanetsPercent = 80;
				moreRockyPlanetsPercent = 80;
				possibleRockyPlanets = 6;
				moreGasGiantsPercent = 40;
				possibleGasGiants = 3;
				filaments = 25;
				filamentYield = 20;
				innerOrbit = 3000 + random.nextInt(4000);
				resourceModifier = new ResourceModifier(0.9d, 0.7d);
				break;
			case T:
				planetsPercent = 60;
				rockyPlanetsPercent = 60;
				moreRockyPlanetsPercent = 60;
				possibleRockyPlanets = 4;
				moreGasGiantsPercent = 60;
				possibleGasGiants = 3;
				filaments = 15;
				filamentYield = 15;
				innerOrbit = 2200 + random.nextInt(4000);
				resourceModifier = new ResourceModifier(0.9d, 0.6d);
				break;
			case Y:
				planetsPercent = 30;
				rockyPlanetsPercent = 30;
				moreRockyPlanetsPercent = 30;
				possibleRockyPlanets = 3;
				// Type Y allows no gas giants, which also rules out inner belts and the two-belt
				// fallback.
				moreGasGiantsPercent = 0;
				possibleGasGiants = 0;
				filaments = 0;
				filamentYield = 0;
				innerOrbit = 2200 + random.nextInt(4000);
				resourceModifier = new ResourceModifier(0.75d, 0.4d);
				break;
			default:
				// Only a type outside this switch reaches here; the message includes its name.
				throw new IllegalArgumentException("Unknown star type "+starType);
			}
	
			char orbitalIndex = 'b';
			if (filaments > 0) {
				// The filament field takes the table's density and yield as its blackness and
				// truss values.
				objects.add(getFilamentField(uid, baseName + orbitalIndex, starMass, filamentRadius, filamentMaxRadius, random.nextLong(), filaments, filamentYield, counters));
				orbitalIndex++;
			}
			// Planets are numbered from 1, giving uids such as sys12/p1, and the count carries on
			// from rocky planets into gas giants.
			int fieldIndex = 1;
			//at this point roll for the objects in this solar system
			if (random.nextInt(100) < planetsPercent)
			{
				// The running offset for rocky planets. After the rocky loop it holds the base
				// offset of the last planet, and the inner belt starts from there.
				int freeOffset = innerOrbit;
				if (random.nextInt(100) < rockyPlanetsPercent) {
					int loopIndex = 0;
					do {
						// The orbit is nudged out by 0 to 0.5 percent; for example, a freeOffset
						// of 6000 gives 6000..6030.
						int planetOrbit = (int)(freeOffset * (100.0d + (random.nextDouble() / 2.0d)) / 100.0d);
						double siderealDay = random.nextDouble() * Math.PI;
						int boost = 0;
						int moonCountBoost = 0;
						// Rocky planets can have moons only beyond 5000 and beyond ten times the
						// star mass. A type G star of mass 800 needs an orbit over 8000; closer
						// planets get moonPercent 0.
						if (planetOrbit > 5000 && planetOrbit > 10 * starMass)
						{
							boost = 80;
							moonCountBoost = 3;
						}
						// planetOrbit becomes the planet's orbital distance, and freeOffset
						// becomes its system orbit radius, which drives atmosphere and
						// temperature.
						planets.add(getRockyPlanet (uid, baseName + orbitalIndex, fieldIndex++, random, starType, starMass, starTemperature, planetOrbit, freeOffset, siderealDay, boost, moonCountBoost, resourceModifier, counters));
						orbitalIndex++;
						// After k planets the index is k, so up to possibleRockyPlanets + 1
						// planets can form. Each further planet needs a roll of at most the
						// percentage, so 80 gives an 81 percent chance to continue. The roll is
						// skipped once the cap is reached.
						if (++loopIndex > possibleRockyPlanets || random.nextInt(100) > moreRockyPlanetsPercent)
							break;
						// The next planet starts 1.3 to 1.8 times further out, and the loop stops
						// once that passes 50000.
						freeOffset = (int)(planetOrbit * (1.3d + (random.nextDouble() + random.nextDouble()) / 4.0d));
					} while (freeOffset <= 50000);
				}
				
				//an inner asteroid field, only where gas giants are possible
				boolean innerField = false;
				int freeOffset2;
				// An inner belt needs gas giants to be possible for the type and wins half the
				// time.
				if (possibleGasGiants > 0 && random.nextInt(100) < 50) {
					innerField = true;
					// The belt lies 1.3 to 3.3 times beyond the last rocky offset, or beyond
					// innerOrbit when there were no rocky planets.
					int asteroidOffset = (int)(freeOffset * (1.3d + (random.nextDouble() + random.nextDouble())));
					double asteroidSpreadRadius = asteroidOffset / 30 + random.nextInt(asteroidOffset / 30) + random.nextInt(asteroidOffset / 30);
					double asteroidRadius = asteroidOffset / 2  - (asteroidSpreadRadius / 2.0d);
					objects.add(getInnerAsteroidField (uid, baseName + orbitalIndex, starMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
					orbitalIndex++;
					// Gas giants start 2 to 4 times beyond the inner belt.
					freeOffset2 = (int)(asteroidOffset * (2.0d + (random.nextDouble() + random.nextDouble())));
				} else {
					// Without an inner belt, gas giants start 3 to 5 times beyond the rocky
					// region.
					freeOffset2 = (int)(freeOffset * (3.0d + (random.nextDouble() + random.nextDouble())));
				}

				if (possibleGasGiants > 0) {
					int loopIndex = 0;
					do {
						// Each giant sits 0 to 0.75 percent beyond its base offset.
						int freeOffset3 = (int)(freeOffset2 * (100.0d + (random.nextDouble() * 3.0d / 4.0d)) / 100.0d);
						double siderealDay = random.nextDouble() * Math.PI;
						int boost = 0;
						int moonCountBoost = 8;
						// Giants beyond 30000 and beyond ten times the star mass get a 95 percent
						// first-moon chance; nearer ones get none.
						if (freeOffset3 > 30000 && freeOffset3 > 10 * starMass)
						{
							boost = 95;
							moonCountBoost = 8;
						}
						planets.add(getGasGiant (uid, baseName + orbitalIndex, fieldIndex++, random, starType, starMass, starTemperature, freeOffset3, freeOffset2, siderealDay, boost, moonCountBoost, resourceModifier, counters));
						orbitalIndex++;
						// Up to possibleGasGiants + 1 giants. Each further one needs a roll of at
						// most moreGasGiantsPercent, and that roll is skipped once the cap is hit.
						if (++loopIndex > possibleGasGiants || random.nextInt(100) > moreGasGiantsPercent)
							break;
						// The next giant base is 1.1 to 2.1 times the last giant's orbit. The loop
						// also ends once this passes one million.
						freeOffset2 = (int)(freeOffset3 * (1.1d + (random.nextDouble() + random.nextDouble()) / 2.0d));
					} while (freeOffset2 <= 1000 * 1000);
				}

				//and finally an outer asteroid field
				int freeOffset4 = (int) (freeOffset2 * (1.1d + (random.nextDouble() + random.nextDouble())));
				// Same spread rule as the other belts: one to nearly three thirtieths of the
				// offset. The offset itself is freeOffset2 scaled by 1.1 to 3.1.
				double asteroidSpreadRadius = freeOffset4 / 30 + random.nextInt(freeOffset4 / 30) + random.nextInt(freeOffset4 / 30);
				double asteroidRadius = freeOffset4 / 2  - (asteroidSpreadRadius / 2.0d);
				// Systems with an inner belt get getOuterAsteroidField here; the rest get
				// getGoodOuterAsteroidField.
				if (innerField)
					objects.add(getOuterAsteroidField (uid, baseName + orbitalIndex, starMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
				else
					objects.add(getGoodOuterAsteroidField (uid, baseName + orbitalIndex, starMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));

				orbitalIndex++;
				// The extent reaches 1.1 to 3.1 times past the outer belt offset.
				maxOffsetXY = (int) (freeOffset4 * (1.1d + (random.nextDouble() + random.nextDouble())));

			} else if (possibleGasGiants > 0 && random.nextInt(100) < 40) {
	
				//an inner and an outer asteroid field
				int freeOffset = (int) (innerOrbit * (1.3d + (random.nextDouble() + random.nextDouble())));
				// With no planets, this fallback adds an inner belt at 1.3 to 3.3 times innerOrbit
				// and an outer belt further out.
				double asteroidSpreadRadius = freeOffset / 30 + random.nextInt(freeOffset / 30) + random.nextInt(freeOffset / 30);
				double asteroidRadius = freeOffset / 2  - (asteroidSpreadRadius / 2.0d);
				objects.add(getInnerAsteroidField (uid, baseName + orbitalIndex, starMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
				orbitalIndex++;
				// The outer belt lies 2 to 4 times beyond the inner one. Its spread uses tenths
				// instead of thirtieths, and its orbit radius is the full offset minus half the
				// spread.
				int freeOffset2 = (int) (freeOffset * (2.0d + (random.nextDouble() + random.nextDouble())));
				double asteroidSpreadRadius2 = freeOffset2 / 10 + random.nextInt(freeOffset2 / 10) + random.nextInt(freeOffset2 / 10);
				objects.add(getOuterAsteroidField (uid, baseName + orbitalIndex, starMass, freeOffset2 - asteroidSpreadRadius2 / 2.0d, asteroidSpreadRadius2, resourceModifier, random.nextLong(), counters));
				orbitalIndex++;
				// The extent reaches 2.1 to 4.1 times past the outer belt.
				maxOffsetXY = (int) (freeOffset2 * (2.1d + (random.nextDouble() + random.nextDouble())));
			} else {
				//a single outer asteroid field
				int freeOffset = (int) (innerOrbit * (3.0d + (random.nextDouble() + random.nextDouble())));
				// The last fallback is a single belt at 3 to 5 times innerOrbit, with the spread
				// in tenths and the orbit radius as the full offset minus half the spread.
				double asteroidSpreadRadius = freeOffset / 10 + random.nextInt(freeOffset / 10) + random.nextInt(freeOffset / 10);
				objects.add(getGoodOuterAsteroidField (uid, baseName + orbitalIndex, starMass, freeOffset - asteroidSpreadRadius / 2.0d, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
				orbitalIndex++;
				maxOffsetXY = (int) (freeOffset * (2.1d + (random.nextDouble() + random.nextDouble())));
			}
		}
		// The returned configuration records this system's seed along with its position and
		// extent.
		return new SystemInitialConfiguration (uid, baseName, background, x, y, stars, objects, planets, seed, maxOffsetXY, proportionalDistanceFromCentre);
	}

	/**
	 * Builds one rogue system from its own seed. A 0..99 roll picks a type Q body with a filament
	 * field and an asteroid field (0..1, 2 percent), a lone rocky planet (2..32, 31 percent) or a
	 * lone gas giant (33..99, 67 percent). The planets get a null star type and a zero orbit, so
	 * their orbital periods stay 0 and getIndigenousLife returns an empty set.
	 */
	private final SystemInitialConfiguration generateRogueSystemInitialConfiguration (String uid, String baseName, int x, int y, long seed, Counters counters, double proportionalDistanceFromCentre) {

		
		Random random = new Random (seed);
		// The background roll comes first, as in main systems, so it is the first draw from this
		// system's stream.
		String background = String.format("diaspora/solar/background/bg%03d.png", 1 + random.nextInt(9));
		
		List stars = new LinkedList ();
		List objects = new LinkedList ();
		List planets = new LinkedList ();
		
		int maxOffsetXY; //furthest an object is from the centre, in x or y terms
		char orbitalIndex = 'b';
		
		final int starFactor = random.nextInt(100);
		if (starFactor < 2)
		{
			final StarType starType = StarType.Q;
			// Mass is 5000 plus up to 1000 times a random 1..25, giving 5000..29999.
			final int starMass = 5000 + random.nextInt(1000 * (1 + random.nextInt(25)));
			// Radius scales linearly with mass, so a mass of 5000 gives about 0.0229, far smaller
			// than any star radius from getRadius.
			final double starRadius = starMass * 3.18d / 695700.0d;
			// Temperature is fixed at 0 here instead of coming from getTemperature, which has no
			// type Q case.
			final int starTemperature = 0;
			// The orbit scale is ten times the mass, so a mass of 5000 gives 50000.
			final double orbitMaxRadius = starMass * 10.0d;

			// The filament ring sits at half the orbit scale, with a spread of one third of that
			// radius.
			final double filamentRadius = orbitMaxRadius / 2.0d;
			final double filamentMaxRadius = filamentRadius / 3.0d;
	
			OrbitalConfiguration starOrbit = new OrbitalConfiguration(orbitMaxRadius, getSolarOrbitalPeriod (starMass, (int)orbitMaxRadius));
			stars.add (new StarInitialConfiguration(getStarUID(counters), baseName, starType, 0L, 0L, 0, 0, 0.0d, starMass, starRadius, starTemperature, starOrbit));
			
			// Type Q uses the filament field with a Q_FILAMENTS companion zone, at blackness 60
			// and trusses 60.
			objects.add(getBlackHoleFilamentField(uid, baseName + orbitalIndex, starMass, filamentRadius, filamentMaxRadius, random.nextLong(), 60, 60, counters));
			orbitalIndex++;

			//generate asteroids
			int freeOffset = (int) (orbitMaxRadius * 3.0d);
			// For mass 5000, the offset is 150000, the spread is 30000 and the belt radius is
			// 75000 - 15000 = 60000.
			double asteroidSpreadRadius = freeOffset / 5.0d;
			double asteroidRadius = freeOffset / 2.0d  - (asteroidSpreadRadius / 2.0d);
			ResourceModifier resourceModifier = new ResourceModifier(1.5d, 1.5d);
			objects.add(getGoodOuterAsteroidField (uid, baseName + orbitalIndex, starMass, asteroidRadius, asteroidSpreadRadius, resourceModifier, random.nextLong(), counters));
			orbitalIndex++;
			// The extent is 10 to 12 times the belt offset, much wider than in main systems.
			maxOffsetXY = (int) (freeOffset * (10.0d + (random.nextDouble() + random.nextDouble())));
			
		} else if (starFactor < 33) {
			//a single rocky planet
			final int starMass = 10 + random.nextInt(10);
			// innerBoundary is 1200..1596.
			final double innerBoundary = (300 + random.nextInt(100)) * 4;
	
			new OrbitalConfiguration(innerBoundary, getSolarOrbitalPeriod (starMass, (int)innerBoundary));
			
			ResourceModifier resourceModifier = new ResourceModifier(0.75d, 0.75d);
			// Passes star mass 10..19, heat 20, offset 0, no star type, a 40 percent moon chance
			// and at most one moon. A system orbit radius of 0 gives an atmosphere factor of 0, so
			// pressure is 0. Space temperature is then 250 * 20 / 1000 = 5, and the surface
			// temperature comes out at 45..64.
			PlanetInitialConfiguration planet = getRockyPlanet (uid, baseName, 1, random, null, starMass, 20, 0, 0, 0.0d, 40, 1, resourceModifier, counters);
			planets.add(planet);
			
			//rings if no moons
			if (planet.getSatellites().size() == 0 && random.nextInt(100) < 50) {
				// Rocky radius runs from about 866 to about 13500, so the ring radius, at one
				// 250th, runs from about 3 to 54.
				int ringRadius = planet.getRadius() / 250;
				// Both divisions are on ints before widening, so a ring radius of 23 gives a
				// spread of 4.0 and a belt radius of 11 - 2.0 = 9.0.
				double asteroidSpreadRadius = ringRadius / 5;
				double asteroidRadius = ringRadius / 2  - (asteroidSpreadRadius / 2.0d);
				objects.add (getRogueAsteroidField(uid, baseName + orbitalIndex, ResourceBeltType.Ring, starMass, asteroidRadius, asteroidSpreadRadius, random.nextLong(), counters));
				orbitalIndex++;
				double sizeFactor = (1.1d + (random.nextDouble() + random.nextDouble()));
				int value = (int)(ringRadius * sizeFactor);
				double valueBoost = (1.1d + random.nextDouble() + random.nextDouble()) * 500.0d;
				// The extent is the ring radius times 1.1..3.1, truncated, then times 550..1550.
				// For example, a ring radius of 20 and factors 2.0 and 1000 give 40000.
				maxOffsetXY = (int)(value * valueBoost);
			} else {
				double sizeFactor = (5.0d + (random.nextDouble() + random.nextDouble()));
				// Without rings, the extent is 5 to 7 planet radii.
				maxOffsetXY = (int) (planet.getRadius() * sizeFactor);
			}			
		} else {
			//a single gas giant
			final int starMass = 10 + random.nextInt(10);
			// innerBoundary is 1200..1596, as in the rocky branch.
			final double innerBoundary = (300 + random.nextInt(100)) * 4;
	
			new OrbitalConfiguration(innerBoundary, getSolarOrbitalPeriod (starMass, (int)innerBoundary));
			
			ResourceModifier resourceModifier = new ResourceModifier(0.75d, 0.75d);
			// A gas giant here gets a 60 percent first-moon chance and at most two moons, with the
			// same zero orbit and null star type as the rocky case.
			PlanetInitialConfiguration planet = getGasGiant (uid, baseName, 1, random, null, starMass, 20, 0, 0, 0.0d, 60, 2, resourceModifier, counters);
			planets.add(planet);
			
			//rings if no moons
			if (planet.getSatellites().size() == 0) {
				// Giant radius is at least 50 * sqrt(60000), about 12247, so the ring radius here
				// is at least 48.
				int ringRadius = planet.getRadius() / 250;
				double asteroidSpreadRadius = ringRadius / 5;
				double asteroidRadius = ringRadius / 2  - (asteroidSpreadRadius / 2.0d);
				objects.add (getRogueAsteroidField(uid, baseName + orbitalIndex, ResourceBeltType.Ring, starMass, asteroidRadius, asteroidSpreadRadius, random.nextLong(), counters));
				orbitalIndex++;
				double sizeFactor = (1.1d + (random.nextDouble() + random.nextDouble()));
				int value = (int)(ringRadius * sizeFactor);
				double valueBoost = (1.1d + random.nextDouble() + random.nextDouble()) * 500.0d;
				maxOffsetXY = (int)(value * valueBoost);
			} else {
				double sizeFactor = (5.0d + (random.nextDouble() + random.nextDouble()));
				maxOffsetXY = (int) (planet.getRadius() * sizeFactor);
			}
			
		}
		
		
		// Rogue systems share the main system record type, including the seed and proportional
		// distance.
		return new SystemInitialConfiguration (uid, baseName, background, x, y, stars, objects, planets, seed, maxOffsetXY, proportionalDistanceFromCentre);
	}

	

	/**
	 * nextInt(9999) gives 0..9998, so the bands have these shares out of 9999: A 60, F 340, G 600,
	 * K 1500, D 500, M 3000, L 3999. For example, a draw of 2700 falls in 2500..2999 and gives D.
	 */
	private final StarType getRandomBinaryStarType(Random random) {
		final int select = random.nextInt(9999);
		
		if (select < 60) 
			return StarType.A;
		if (select < 400)
			return StarType.F;
		if (select < 1000)
			return StarType.G;
		if (select < 2500)
			return StarType.K;
		if (select < 3000)
			return StarType.D;
		if (select < 6000)
			return StarType.M;

		return StarType.L;
		
	}

	/**
	 * Also draws from 0..9998. E takes only 0 (1 in 9999); then B 9, A 30, F 120, G 440, K 600, D
	 * 300, M 4500, L 2500, T 1000, and Y the last 499 values.
	 */
	private final StarType getRandomStarType(Random random) {
		final int select = random.nextInt(9999);

		if (select == 0)
			return StarType.E;
		if (select < 10)
			return StarType.B;
		if (select < 40)
			return StarType.A;
		if (select < 160)
			return StarType.F;
		if (select < 600)
			return StarType.G;
		if (select < 1200)
			return StarType.K;
		if (select < 1500)
			return StarType.D;
		if (select < 6000)
			return StarType.M;
		if (select < 8500)
			return StarType.L;
		if (select < 9500)
			return StarType.T;
		
		return StarType.Y;
	}

	
	/**
	 * The mass factor is 1,000,000 / mass with a floor of 10, which only applies above mass
	 * 100000, and it multiplies radius to the power 1.5. For mass 1000 at radius 10000 that is
	 * 1000 * 1,000,000 = 1e9. A radius of 0 gives period 0.
	 */
	private final long getSolarOrbitalPeriod(final int starMass, final int orbitMaxRadius) {
		//the period grows with the orbit radius to the power of 1.5 and shrinks with the star's mass, down to a floor
		return (long)(Math.max(10.0d, 1000000.0d / starMass) * Math.pow(Math.pow(orbitMaxRadius, 3.0d), 0.5d));
	}
	
	/**
	 * The factor is 500,000,000 / mass with a floor of 500, reached above mass 1,000,000. A planet
	 * mass of 10000 at radius 12 gives 50000 * 41.57, about 2.08 million. Radius 0 gives 0.
	 */
	private final long getSatelliteOrbitalPeriod(final int planetMass, final int planetRadius) {
		//the period grows with the orbit radius to the power of 1.5 and shrinks with the planet's mass, down to a floor
		return (long)(Math.max(500.0, 500000000.0 / planetMass) * Math.pow(Math.pow(planetRadius, 3.0), 0.5d));
	}
	
	/**
	 * Gas giant masses fall in 60000..559999.
	 */
	private final int getGasGiantMass(Random random) {
		return 60000 + random.nextInt(500000);
	}
	
	/**
	 * Radius is 50 * sqrt(mass) plus a draw below 50 * floor(sqrt(mass)). Mass 60000 gives 12247 +
	 * 0..12199. Mass must be at least 1, or nextInt gets a zero bound and throws.
	 */
	private final int getPlanetRadius(int planetMass, Random random) {
		return (int) (50*Math.sqrt(planetMass) + random.nextInt(50 * (int)Math.sqrt(planetMass)));
	}
	
	/**
	 * Like the planet radius but with a base of 120 * sqrt(mass). A satellite of mass 40 gets 758
	 * + 0..299.
	 */
	private final int getSatelliteRadius(int planetMass, Random random) {
		return (int) (120*Math.sqrt(planetMass) + random.nextInt(50 * (int)Math.sqrt(planetMass)));
	}
	
	/**
	 * Hue is 0.85 minus up to 0.4, so it lies in (0.45, 0.85], at fixed saturation and brightness.
	 */
	private final Color getGasGiantColor(Random random) {
		final float hue = 0.85f - (random.nextFloat() / 2.5f);
		
		return new Color(Color.HSBtoRGB(hue, 0.75f, 0.5f));
		
	}

	/**
	 * The heat input is whatever temperature the caller passes. Planets in main systems receive
	 * the star temperature, or the sum of both temperatures in binaries, and rogues receive 20.
	 * For a star at 6000 and an orbit of 20000, a = 100, b = 6e7 and c = 1.
	 */
	private final int getRockyPlanetAtmosphere(final int temp, final int orbitMaxRadius, final int planetMass, Random random) {
		//atmosphere factor from the star's temperature and the orbit radius, capped at 1
		final double a = orbitMaxRadius / 200.0d;
		// The factor grows with the square of orbit radius and linearly with heat, so more distant
		// and hotter orbits reach the cap of 1 sooner.
		final double b = temp * a * a;
		double c = 1.0d * b / 6e7;
		c = Math.min(1.0d, c);

		//roll for the atmosphere class; the densest ones need the full factor
		final int interval = 1 + random.nextInt(100);
		long maxPressure;
		// With c below 1, rolls 1..10 fall through to the thin class below, and 21..30 fall
		// through to the default class.
		if (interval <= 10 && c == 1.0d) {
			// The int square of the largest rocky mass, 18299, is about 335 million, which still
			// fits in an int. For mass 10000 this class gives 25,000,000.
			maxPressure = planetMass * planetMass / 4;
		} else if (interval <= 20) {
			maxPressure = planetMass * planetMass / 700;
		} else if (interval <= 30 && c == 1.0d) {
			maxPressure = planetMass * planetMass / 200;
		} else {
			maxPressure = planetMass * planetMass / 350;
		}
		// The scaled pressure is multiplied by 91..110 in long, because 83 million times 110 would
		// overflow an int, and then divided by 100. For 25,000,000 the result is 22,750,000 to
		// 27,500,000.
		int pressure = (int) ((long)(int)(c * maxPressure) * (91 + random.nextInt(20)) / 100l);
		return pressure;
	}
	
	private final int getSatelliteAtmosphere(final int temp, final int orbitMaxRadius, final int planetMass, Random random) {
		// Satellites use the rocky formula with their own mass and the parent's system orbit
		// radius.
		return getRockyPlanetAtmosphere(temp, orbitMaxRadius, planetMass, random);
	}
	
	/**
	 * Solves 250 * T / (1000 + d squared) = referenceTemp - 60 for d and scales by 200, the same
	 * divisor getSpaceTemp uses. For T = 5500 and a reference of 300, tempRef is about 5729, and
	 * sqrt(4729) * 200 gives about 13753. The max with 1 keeps the divisor positive for low
	 * references.
	 */
	private final int getOrbitRadiusForTemperature(final int temperature, int starMass, final int referenceTemp) {
		//orbit radius at which the star's temperature falls to the reference temperature, at least 1000
		final double tempRef = temperature * 250.0 / Math.max (1, (referenceTemp - 60)); 
		
		// Stars too cool to reach the reference at any distance get the 1000 floor.
		if (tempRef - 1000.0 > 0.0d)
			return (int)(Math.sqrt((tempRef  - 1000.0)) * 200.0);
		return 1000;
		
	}
	
	/**
	 * Adds 40..59, plus 20 times the truncated power (atmosphere / 1000)^0.3, plus space heat. An
	 * atmosphere of 25,000,000 gives 25000^0.3, about 20.9, truncated to 20, for 400 degrees. Zero
	 * atmosphere adds nothing, since 0^0.3 is 0.
	 */
	private final int getSurfaceTemperature(final int temp, final int orbitMaxRadius, final int planetMass, int atmosphere, Random random) {
		// Orbit radius is scaled down by 200 before the inverse-square term. An orbit of 20000
		// gives a distance of 100.
		final int distance = orbitMaxRadius / 200;
		return 40 + random.nextInt(20) + 20 * (int) Math.pow(atmosphere / 1000.0d, 0.3d) + getSpaceTemp(temp, distance);
	}

	private final int getSpaceTemp(final int starTemp, final int distance) {
		// Integer math throughout. Heat 5500 at distance 100 gives 1,375,000 / 11000 = 125, and
		// distance 0 gives 250 * heat / 1000.
		return 250 * starTemp / (1000 + (distance * distance));
	}
	
	private final int getRockyPlanetMass(Random random) {
		// Rocky masses fall in 300..18299.
		return 300 + random.nextInt(18000);
	}

	private final Color getRockyPlanetColor(Random random) {
		// Hue lies in [0, 1/3) at half saturation and half brightness.
		final float hue = 0.0f + (random.nextFloat() / 3.0f);
		
		return new Color(Color.HSBtoRGB(hue, 0.5f, 0.5f));
		
	}

	private final int getSatelliteMass(int planetMass, Random random) {
		// The bound is 4 times the truncated fourth root of the parent's mass. A parent of 10000
		// gives 20..59, and a giant of 60000 gives 4 * 15 = 60, so 20..79.
		return 20 + random.nextInt(4 * (int)Math.pow(planetMass, 0.25d));
	}
	
	private final Color getSatelliteColor(Random random) {
		// Any hue at saturation 0.1, so satellite colours stay close to grey.
		return new Color(Color.HSBtoRGB(random.nextFloat(), 0.1f, 0.5f));
	}

	/**
	 * @param type the spectral type of the star.
	 * @param mass the mass of the star.
	 * 
	 * @return the temperature of the star.
	 */
	private int getTemperature (StarType type, int mass)
	{
		// Linear in mass per type. A type G star of mass 800 is 3900 + 1600 = 5500. Type E grows
		// fastest at 293 per unit.
		switch (type) {
		case E:
			return 50000 + (mass * 293);
		case B:
			return 7350 + (mass * 3/2);
		case A:
			return 1900 + (mass * 4);
		case F:
			return 2900 + (mass * 3);
		case G:
			return 3900 + (mass * 2);
		case K:
			return 1800 + (mass * 5);
		case M:
			return 1000 + (mass * 7);
		case D:
			return 3500 + (mass * 8);
		case L:
			return (mass * 7);
		case T:
			return (mass * 7);
		case Y:
			return (mass * 7);
		}
		// Any type without a case, such as Q, throws here; the rogue generator sets Q's
		// temperature itself.
		throw new IllegalArgumentException ("Unrecognised star type '"+type+"'");
	}
	
	/**
	 * @param type spectral type of the star.
	 * @param mass mass of the star.
	 */
	private final int getRadius(StarType type, int mass)
	{
		// Type E is fixed at radius 1 whatever its mass, and K and D share one formula. A type G
		// star of mass 800 has radius 800 + 400 = 1200.
		switch (type) {
		case E:
			return 1;
		case B:
			return 1500 + mass / 5;
		case A:
			return 1000 + mass / 2;
		case F:
			return 900 + mass / 2;
		case G:
			return 800 + mass / 2;
		case K:
		case D:
			return 600 + mass / 2;
		case M:
			return 400 + mass / 2;
		case L:
			return 300 + mass / 2;
		case T:
			return 200 + mass / 2;
		case Y:
			return 100 + mass / 2;
		}
		throw new IllegalArgumentException ("Unrecognised star type '"+type+"'");
	}
	
	/**
	 * @param type spectral type of the star.
	 * @param age age of the star; older stars have a smaller mass range.
	 */
	private final int getMass(StarType type, int age, Random random)
	{
		// Each bound scales with (10 - age), so younger stars spread over a wider mass range. A
		// type G star aged 3 gets 800 + nextInt(210), which is 800..1009. Age must stay below 10
		// to keep the bound positive.
		switch (type) {
		case E:
			return 1500 + random.nextInt(150 * (10 - age));
		case B:
			return 2100 + random.nextInt(1400 * (10 - age));
		case A:
			return 1400 + random.nextInt(70 * (10 - age));
		case F:
			return 1040 + random.nextInt(40 * (10 - age));
		case G:
			return 800 + random.nextInt(30 * (10 - age));
		case K:
		case D:
			return 450 + random.nextInt(30 * (10 - age));
		case M:
			return 300 + random.nextInt(10 * (10 - age));
		case L:
			return 300 + random.nextInt(10 * (10 - age));
		case T:
			return 100 + random.nextInt(8 * (10 - age));
		case Y:
			return 60 + random.nextInt(3 * (10 - age));
		case Q:
			// Type Q also has a case here, although the rogue generator draws Q masses with its
			// own formula.
			return 5000 + random.nextInt(1000 * (10 - age));
		}
		throw new IllegalArgumentException ("Unrecognised star type '"+type+"'");
	}

	/**
	 * Builds one filament field with two zones sharing the id uid/filament: K filaments at the
	 * given values and E filaments at a quarter of them. Blackness 60 becomes 51..69, and its
	 * quarter of 15 becomes 13..17. Trusses go in the same argument position as yield in the other
	 * zone builders.
	 */
	private final SystemResourceFieldInitialConfiguration getBinaryFilamentField (String uid, String baseName, double starMass, double filamentRadius, double filamentMaxRadius, long seed, int blackness, int trusses, Counters counters) {
		Random random = new Random(seed);
		final int blackness1 = fieldRandom(random, blackness);
		final int truss1 = fieldRandom(random, trusses);
		List filaments = new LinkedList ();
		String id = uid + "/filament";
		filaments.add(new ResourceZoneInitialConfiguration (id, ResourceType.K_FILAMENTS, truss1, blackness1));
		final int blackness2 = fieldRandom(random, blackness / 4);
		final int truss2 = fieldRandom(random, trusses / 4);
		filaments.add(new ResourceZoneInitialConfiguration (id, ResourceType.E_FILAMENTS, truss2, blackness2));
		return new SystemResourceFieldInitialConfiguration (id, baseName, ResourceBeltType.Filament, starMass, filamentRadius, filamentMaxRadius, filaments);
	}

	/**
	 * The same as getBinaryFilamentField, except the quarter-strength zone is Q_FILAMENTS instead
	 * of E_FILAMENTS.
	 */
	private final SystemResourceFieldInitialConfiguration getBlackHoleFilamentField (String uid, String baseName, double starMass, double filamentRadius, double filamentMaxRadius, long seed, int blackness, int trusses, Counters counters) {
		Random random = new Random(seed);
		final int blackness1 = fieldRandom(random, blackness);
		final int truss1 = fieldRandom(random, trusses);
		List filaments = new LinkedList ();
		String id = uid + "/filament";
		filaments.add(new ResourceZoneInitialConfiguration (id, ResourceType.K_FILAMENTS, truss1, blackness1));
		final int blackness2 = fieldRandom(random, blackness / 4);
		final int truss2 = fieldRandom(random, trusses / 4);
		filaments.add(new ResourceZoneInitialConfiguration (id, ResourceType.Q_FILAMENTS, truss2, blackness2));
		return new SystemResourceFieldInitialConfiguration (id, baseName, ResourceBeltType.Filament, starMass, filamentRadius, filamentMaxRadius, filaments);
	}
	
	/**
	 * Jitter width depends on the band the value is in. Values 51..89 move by -9..9, values 21..50
	 * and 90..94 by -4..4, and everything else by -2..2. Each pair of draws gives a triangular
	 * spread peaking at no change. An input of 0 gives -2..2.
	 */
	private final int fieldRandom(Random random, int blackness) {
		if (blackness > 50 && blackness < 90) {
			return blackness + random.nextInt(10) - random.nextInt(10);
		} 
		if (blackness > 20 && blackness < 95) {
			return blackness + random.nextInt(5) - random.nextInt(5);
		} 
		return blackness + random.nextInt(3) - random.nextInt(3);
	}

	/**
	 * A single K_FILAMENTS zone with id uid/filament, used for single-star systems that have
	 * filaments.
	 */
	private final SystemResourceFieldInitialConfiguration getFilamentField (String uid, String baseName, double starMass, double filamentRadius, double filamentMaxRadius, long seed, int blackness, int truss, Counters counters) {
		Random random = new Random(seed);
		final int blackness1 = fieldRandom(random, blackness);
		final int truss1 = fieldRandom(random, truss);
		String id = uid + "/filament";
		List filaments = new LinkedList ();
		filaments.add(new ResourceZoneInitialConfiguration (id, ResourceType.K_FILAMENTS, truss1, blackness1));
		
		return new SystemResourceFieldInitialConfiguration(id, baseName, ResourceBeltType.Filament, starMass, filamentRadius, filamentMaxRadius, filaments);
	}

	/**
	 * Builds the resource zones for a rocky planet. The four metal and industrial zones always
	 * appear, with bases set by temperature band (500 and up, 350..499, below 350). Rare metals
	 * follow with a 0.5 percent chance, then inorganic and organic minerals below 500 and 450, a
	 * water zone chosen by temperature, and two gated merchandise zones. Each base gets a
	 * symmetric jitter, is multiplied by the modifier and truncated. With a 1.5 modifier, 50 +
	 * (-9..9) becomes 61..88.
	 */
	private final List<ResourceZoneInitialConfiguration> getPlanetaryResourceZones (String uid, final int surfaceTemperature, double planetaryGravity, final int atmosphere, ResourceModifier resourceModifier, Random random, Counters counters) {
		List resourceTypes = new LinkedList();
		
		if (surfaceTemperature >= 500) {
			final int yield = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_FERROUS, yield, abundance));
			
			final int yield2 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance2 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
			final int yield3 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance3 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_PRECIOUS, yield3, abundance3));

			final int yield4 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance4 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INDUSTRIAL, yield4, abundance4));

		} else {
			if (surfaceTemperature >= 350) {
				final int yield = (int)(resourceModifier.yieldModifier * (45 + random.nextInt(10) - random.nextInt(10)));
				final int abundance = (int)(resourceModifier.abundanceModifier * (45 + random.nextInt(10) - random.nextInt(10)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_FERROUS, yield, abundance));

				final int yield2 = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(10) - random.nextInt(10)));
				final int abundance2 = (int)(resourceModifier.abundanceModifier * (45 + random.nextInt(10) - random.nextInt(10)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_NONFERROUS, yield2, abundance2));
				
				final int yield3 = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(10) - random.nextInt(10)));
				final int abundance3 = (int)(resourceModifier.abundanceModifier * (35 + random.nextInt(10) - random.nextInt(10)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_PRECIOUS, yield3, abundance3));

				final int yield4 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
				final int abundance4 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(10)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INDUSTRIAL, yield4, abundance4));
				
			} else {
				final int yield = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
				final int abundance = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_FERROUS, yield, abundance));

				final int yield2 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				final int abundance2 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_NONFERROUS, yield2, abundance2));

				final int yield3 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				final int abundance3 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_PRECIOUS, yield3, abundance3));

				final int yield4 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
				final int abundance4 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(10)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INDUSTRIAL, yield4, abundance4));

			}
		}

		// The rare-metals roll always happens, so it shifts every later draw whether or not it
		// passes.
		if (random.nextDouble() < 0.005d) {
			final int yield = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_RARE, yield, abundance));
		}

		if (surfaceTemperature < 500) {
			final int yield = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INORGANIC, yield, abundance));
		}

		if (surfaceTemperature < 450) {
			final int yield = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_ORGANIC, yield, abundance));
		}
		
		// Water bands are checked in this order: 261..319 gets the best values, 260 and below the
		// next, then 320..349, 350..399 and 400..449. At 450 and above there is no water zone.
		if (surfaceTemperature < 320 && surfaceTemperature > 260) {
		final int yield = (int)(resourceModifier.yieldModifier * (90 + random.nextInt(10) - random.nextInt(10)));
		final int abundance = (int)(resourceModifier.abundanceModifier * (90 + random.nextInt(10) - random.nextInt(10)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature <= 260) {
			final int yield = (int)(resourceModifier.yieldModifier * (60 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature < 350) {
			final int yield = (int)(resourceModifier.yieldModifier * (90 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (60 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature < 400) {
			final int yield = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature < 450) {
			final int yield = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} 
		
		// The chance roll comes last in the condition, so it only consumes a draw when the
		// temperature, atmosphere and gravity tests all pass. Gemstones need over 400 degrees, an
		// atmosphere above 200000 and gravity over 9.8.
		if (surfaceTemperature > 400 && atmosphere > 200000 && planetaryGravity > 9.8d && random.nextDouble() <= 0.2d) {
			final int yield = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MERCHANDISE_GEMSTONES, yield, abundance));
		}

		// Ornamental minerals use lower limits (over 300 degrees, atmosphere above 100000, gravity
		// over 5) and the same 20 percent roll, which is only drawn when those pass.
		if (surfaceTemperature > 300 && atmosphere > 100000 && planetaryGravity > 5.0d && random.nextDouble() <= 0.2d) {
			final int yield = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MERCHANDISE_MINERALS_ORNAMENTAL, yield, abundance));
		}

		return resourceTypes;
	}

	/**
	 * Builds the zones for a moon, with the same temperature bands and gates as planets but lower
	 * bases, mostly 20..40 for metals. There is no gravity or atmosphere input, so no merchandise
	 * zones. The water bands match the planet version with smaller values.
	 */
	private final List<ResourceZoneInitialConfiguration> getSatelliteResourceZones (String uid, final int surfaceTemperature, ResourceModifier resourceModifier, Random random, Counters counters) {
		List resourceTypes = new LinkedList();
		
		if (surfaceTemperature >= 500) {
			final int yield = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_FERROUS, yield, abundance));
			
			final int yield2 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance2 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
			final int yield3 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance3 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_PRECIOUS, yield3, abundance3));

			final int yield4 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(10) - random.nextInt(10)));
			final int abundance4 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INDUSTRIAL, yield4, abundance4));

		} else {
			if (surfaceTemperature >= 350) {
				final int yield = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(10) - random.nextInt(10)));
				final int abundance = (int)(resourceModifier.abundanceModifier * (25 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_FERROUS, yield, abundance));

				final int yield2 = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(10) - random.nextInt(10)));
				final int abundance2 = (int)(resourceModifier.abundanceModifier * (25 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_NONFERROUS, yield2, abundance2));
				
				final int yield3 = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(10) - random.nextInt(10)));
				final int abundance3 = (int)(resourceModifier.abundanceModifier * (25 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_PRECIOUS, yield3, abundance3));

				final int yield4 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(10) - random.nextInt(10)));
				final int abundance4 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INDUSTRIAL, yield4, abundance4));
				
			} else {
				final int yield = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				final int abundance = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_FERROUS, yield, abundance));

				final int yield2 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				final int abundance2 = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_NONFERROUS, yield2, abundance2));

				final int yield3 = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
				final int abundance3 = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_PRECIOUS, yield3, abundance3));

				final int yield4 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				final int abundance4 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INDUSTRIAL, yield4, abundance4));

			}
		}

		// The 0.5 percent rare-metals roll is always drawn, at half the planet base.
		if (random.nextDouble() < 0.005d) {
			final int yield = (int)(resourceModifier.yieldModifier * (10 + random.nextInt(5) - random.nextInt(5)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (10 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.METALS_RARE, yield, abundance));
		}

		if (surfaceTemperature < 500) {
			final int yield = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_INORGANIC, yield, abundance));
		}

		if (surfaceTemperature < 450) {
			final int yield = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.MINERALS_ORGANIC, yield, abundance));
		}
		
		if (surfaceTemperature < 320 && surfaceTemperature > 260) {
			final int yield = (int)(resourceModifier.yieldModifier * (80 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (80 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature <= 260) {
			final int yield = (int)(resourceModifier.yieldModifier * (60 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature < 350) {
			final int yield = (int)(resourceModifier.yieldModifier * (70 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature < 400) {
			final int yield = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		} else if (surfaceTemperature < 450) {
				final int yield = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
				resourceTypes.add(new ResourceZoneInitialConfiguration (uid, ResourceType.WATER, yield, abundance));
		}
		
		return resourceTypes;
	}
	
	/**
	 * Clamps a value into [min, max]; for example, 120 with bounds 0..100 gives 100, and -5 gives
	 * 0.
	 */
	private static final int bracket (int abundance, int min, int max)
	{
		if (abundance < min)
			return min;
		if (abundance > max)
			return max;
		return abundance;
	}

	/**
	 * Builds an inner belt with id uid/inner. It has three metal zones, one shared roll giving
	 * superheavy metals below 0.015 or rare metals from 0.015 to 0.03 (1.5 percent each), and then
	 * industrial, inorganic, organic and water zones. All values are modifier-scaled and
	 * truncated.
	 */
	private final SystemResourceFieldInitialConfiguration getInnerAsteroidField (String uid, String baseName, double starMass, double orbitRadius, double orbitRadiusSpread, ResourceModifier resourceModifier, long seed, Counters counters) {
		Random random = new Random(seed);
		List resourceTypes = new LinkedList();
		String id = uid + "/inner";
		final int yield = (int)(resourceModifier.yieldModifier * (60 + random.nextInt(10) - random.nextInt(10)));
		final int abundance = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(15) - random.nextInt(15)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_FERROUS, yield, abundance));
			
		final int yield2 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		final int abundance2 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
		final int yield3 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
		final int abundance3 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_PRECIOUS, yield3, abundance3));

		
		
		// Only one of the two special metals can appear, and its jitter draws happen only when it
		// does, so later zones draw from a different point in the stream.
		final double d = random.nextDouble();
		if (d < 0.015d) {
			final int yield4 = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance4 = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_SUPERHEAVY, yield4, abundance4));
		
		} else if (d <  0.03d) {
			final int yield4 = (int)(resourceModifier.yieldModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			final int abundance4 = (int)(resourceModifier.abundanceModifier * (20 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_RARE, yield4, abundance4));
		}

		
		
		final int yield5 = (int)(resourceModifier.yieldModifier * (60 + random.nextInt(10) - random.nextInt(10)));
		final int abundance5 = (int)(resourceModifier.abundanceModifier * (60 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INDUSTRIAL, yield5, abundance5));

		final int yield6 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		final int abundance6 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INORGANIC, yield6, abundance6));

		final int yield7 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		final int abundance7 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_ORGANIC, yield7, abundance7));
		
		final int yield8 = (int)(resourceModifier.yieldModifier * (70 + random.nextInt(10) - random.nextInt(10)));
		final int abundance8 = (int)(resourceModifier.abundanceModifier * (70 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.WATER, yield8, abundance8));
		return new SystemResourceFieldInitialConfiguration(id, baseName, ResourceBeltType.Inner, starMass, orbitRadius, orbitRadiusSpread, resourceTypes);
	}

	/**
	 * Builds an outer belt with id uid/outer and seven modifier-scaled zones. It has no
	 * special-metal roll, so its draw count is fixed.
	 */
	private final SystemResourceFieldInitialConfiguration getOuterAsteroidField (String uid, String baseName, double starMass, double orbitRadius, double orbitRadiusSpread, ResourceModifier resourceModifier, long seed, Counters counters) {
		Random random = new Random(seed);
		List resourceTypes = new LinkedList();
		String id = uid + "/outer";
		int yield = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		int abundance = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_FERROUS, yield, abundance));
			
		int yield2 = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(10)));
		int abundance2 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
		int yield3 = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(5) - random.nextInt(5)));
		int abundance3 = (int)(resourceModifier.abundanceModifier * (25 + random.nextInt(5) - random.nextInt(5)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_PRECIOUS, yield3, abundance3));

		
		int yield5 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		int abundance5 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INDUSTRIAL, yield5, abundance5));

		int yield6 = (int)(resourceModifier.yieldModifier * (70 + random.nextInt(10) - random.nextInt(10)));
		int abundance6 = (int)(resourceModifier.abundanceModifier * (60 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INORGANIC, yield6, abundance6));

		int yield7 = (int)(resourceModifier.yieldModifier * (70 + random.nextInt(10) - random.nextInt(10)));
		int abundance7 = (int)(resourceModifier.abundanceModifier * (60 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_ORGANIC, yield7, abundance7));
		
		int yield8 = (int)(resourceModifier.yieldModifier * (90 + random.nextInt(10) - random.nextInt(10)));
		int abundance8 = (int)(resourceModifier.abundanceModifier * (90 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.WATER, yield8, abundance8));
		return new SystemResourceFieldInitialConfiguration(id, baseName, ResourceBeltType.Outer, starMass, orbitRadius, orbitRadiusSpread, resourceTypes);
	}

	/**
	 * Builds an outer belt with fixed bases and no modifier. It has higher metal abundances
	 * (60..70) and the same 1.5 percent superheavy or rare-metal roll as the inner belt.
	 */
	private final SystemResourceFieldInitialConfiguration getPremiumOuterAsteroidField (String uid, String baseName, double starMass, double orbitRadius, double orbitRadiusSpread, long seed, Counters counters) {
		Random random = new Random(seed);
		List resourceTypes = new LinkedList();
		String id = uid + "/outer";
		int yield = 60 + random.nextInt(10) - random.nextInt(10);
		int abundance = 70 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_FERROUS, yield, abundance));
			
		int yield2 = 50 + random.nextInt(10) - random.nextInt(10);
		int abundance2 = 70 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
		int yield3 = 50 + random.nextInt(10) - random.nextInt(10);
		int abundance3 = 60 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_PRECIOUS, yield3, abundance3));

		
		final double d = random.nextDouble();
		if (d < 0.015d) {
			int yield4 = 20 + random.nextInt(5) - random.nextInt(5);
			int abundance4 = 20 + random.nextInt(5) - random.nextInt(5);
			resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_SUPERHEAVY, yield4, abundance4));
		
		} else if (d <  0.03d) {
			int yield4 = 20 + random.nextInt(5) - random.nextInt(5);
			int abundance4 = 20 + random.nextInt(5) - random.nextInt(5);
			resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_RARE, yield4, abundance4));
		}

		int yield5 = 60 + random.nextInt(10) - random.nextInt(10);
		int abundance5 = 60 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INDUSTRIAL, yield5, abundance5));

		int yield6 = 70 + random.nextInt(10) - random.nextInt(10);
		int abundance6 = 60 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INORGANIC, yield6, abundance6));

		int yield7 = 70 + random.nextInt(10) - random.nextInt(10);
		int abundance7 = 60 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_ORGANIC, yield7, abundance7));
		
		int yield8 = 90 + random.nextInt(10) - random.nextInt(10);
		int abundance8 = 90 + random.nextInt(10) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.WATER, yield8, abundance8));
		return new SystemResourceFieldInitialConfiguration(id, baseName, ResourceBeltType.Outer, starMass, orbitRadius, orbitRadiusSpread, resourceTypes);
	}

	/**
	 * Builds an outer belt with id uid/outer. The first two metal zones subtract a smaller draw
	 * than they add, so they range from -4 to +9 around the base. The special-metal roll is 3
	 * percent in total, at half the inner belt's base.
	 */
	private final SystemResourceFieldInitialConfiguration getGoodOuterAsteroidField (String uid, String baseName, double starMass, double orbitRadius, double orbitRadiusSpread, ResourceModifier resourceModifier, long seed, Counters counters) {
		Random random = new Random(seed);
		List resourceTypes = new LinkedList();
		String id = uid + "/outer";
		int yield = (int)(resourceModifier.yieldModifier * (40 + random.nextInt(10) - random.nextInt(5)));
		int abundance = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(5)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_FERROUS, yield, abundance));
			
		int yield2 = (int)(resourceModifier.yieldModifier * (35 + random.nextInt(10) - random.nextInt(5)));
		int abundance2 = (int)(resourceModifier.abundanceModifier * (40 + random.nextInt(10) - random.nextInt(5)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
		int yield3 = (int)(resourceModifier.yieldModifier * (30 + random.nextInt(5) - random.nextInt(5)));
		int abundance3 = (int)(resourceModifier.abundanceModifier * (30 + random.nextInt(5) - random.nextInt(5)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_PRECIOUS, yield3, abundance3));

		
		final double d = random.nextDouble();
		if (d < 0.015d) {
			int yield4 = (int)(resourceModifier.yieldModifier * (10 + random.nextInt(5) - random.nextInt(5)));
			int abundance4 = (int)(resourceModifier.abundanceModifier * (10 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_SUPERHEAVY, yield4, abundance4));
		
		} else if (d <  0.03d) {
			int yield4 = (int)(resourceModifier.yieldModifier * (10 + random.nextInt(5) - random.nextInt(5)));
			int abundance4 = (int)(resourceModifier.abundanceModifier * (10 + random.nextInt(5) - random.nextInt(5)));
			resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_RARE, yield4, abundance4));
		}

		int yield5 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		int abundance5 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INDUSTRIAL, yield5, abundance5));

		int yield6 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		int abundance6 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INORGANIC, yield6, abundance6));

		int yield7 = (int)(resourceModifier.yieldModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		int abundance7 = (int)(resourceModifier.abundanceModifier * (50 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_ORGANIC, yield7, abundance7));
		
		int yield8 = (int)(resourceModifier.yieldModifier * (80 + random.nextInt(10) - random.nextInt(10)));
		int abundance8 = (int)(resourceModifier.abundanceModifier * (80 + random.nextInt(10) - random.nextInt(10)));
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.WATER, yield8, abundance8));
		return new SystemResourceFieldInitialConfiguration(id, baseName, ResourceBeltType.Outer, starMass, orbitRadius, orbitRadiusSpread, resourceTypes);
	}

	/**
	 * Builds a ring or belt with no modifier. Its id ends with the belt type's string form.
	 * Abundances are skewed upward, so ferrous abundance runs 10 + 0..29 - 0..4, which is 6..39.
	 * Water has the widest range, 40 + 0..49 - 0..9.
	 */
	private final SystemResourceFieldInitialConfiguration getRogueAsteroidField (String uid, String baseName, ResourceBeltType resourceBeltType, double starMass, double orbitRadius, double orbitRadiusSpread, long seed, Counters counters) {
		Random random = new Random(seed);
		List resourceTypes = new LinkedList();
		String id = uid + "/" + resourceBeltType;
		int yield = 50 + random.nextInt(10) - random.nextInt(10);
		int abundance = 10 + random.nextInt(30) - random.nextInt(5);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_FERROUS, yield, abundance));
			
		int yield2 = 40 + random.nextInt(10) - random.nextInt(10);
		int abundance2 = 10 + random.nextInt(30) - random.nextInt(5);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_NONFERROUS, yield2, abundance2));
			
		int yield3 = 30 + random.nextInt(15) - random.nextInt(10);
		int abundance3 = 6 + random.nextInt(14) - random.nextInt(3);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.METALS_PRECIOUS, yield3, abundance3));

		
		int yield5 = 40 + random.nextInt(10) - random.nextInt(10);
		int abundance5 = 30 + random.nextInt(20) - random.nextInt(5);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INDUSTRIAL, yield5, abundance5));

		int yield6 = 40 + random.nextInt(30) - random.nextInt(10);
		int abundance6 = 10 + random.nextInt(40) - random.nextInt(5);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_INORGANIC, yield6, abundance6));

		int yield7 = 40 + random.nextInt(30) - random.nextInt(10);
		int abundance7 = 10 + random.nextInt(40) - random.nextInt(5);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.MINERALS_ORGANIC, yield7, abundance7));
		
		int yield8 = 80 + random.nextInt(20) - random.nextInt(10);
		int abundance8 = 40 + random.nextInt(50) - random.nextInt(10);
		resourceTypes.add(new ResourceZoneInitialConfiguration (id, ResourceType.WATER, yield8, abundance8));
		return new SystemResourceFieldInitialConfiguration(id, baseName, resourceBeltType, starMass, orbitRadius, orbitRadiusSpread, resourceTypes);
	}

	/**
	 * Builds a gas giant from the shared stream: mass, radius, colour, then the orbit start, then
	 * satellites. The star distance is half of freeOffset. At 0, as for rogues, the period and
	 * start stay 0 and the modulo by the period is skipped. The planet's own orbit scale is radius
	 * / 400, so a radius of 20000 gives 50.
	 */
	private PlanetInitialConfiguration getGasGiant (String starId, String baseName, int planetIndex, Random random, StarType starType, int starMass, int surfaceTemperature, int freeOffset, int systemOrbitRadius, double siderealDay, int moonPercent, int maxMoons, ResourceModifier resourceModifier, Counters counters) {
		int distanceToStar = freeOffset / 2;
		final int planetMass = getGasGiantMass(random);
		final int planetRadius = getPlanetRadius(planetMass, random);
		final Color color = getGasGiantColor(random);
		long orbitalPeriod = 0L; 
		long orbitStart = 0L;
		
		if (distanceToStar > 0) {
			orbitalPeriod = getSolarOrbitalPeriod(starMass, distanceToStar);
			// The remainder can be negative, so it is negated into [0, period).
			orbitStart = random.nextLong() % orbitalPeriod;
			if (orbitStart < 0) 
				orbitStart = -orbitStart;
		}
		
		double relativeOrbit = planetRadius / 400.0;
		// The day length uses the satellite period formula with the planet's mass and its
		// truncated orbit scale.
		long relativeDayLength = getSatelliteOrbitalPeriod(planetMass, (int)relativeOrbit);
		OrbitalConfiguration orbit = new OrbitalConfiguration(relativeOrbit, relativeDayLength);
		// The planet uid extends the system uid, as in sys12/p3, and its moons extend it again
		// with /s1, /s2 and so on.
		String uid = starId + "/p" + planetIndex;
		// Moons receive the heat value this method was given, which is the star's temperature in
		// main systems, not the giant's own.
		final List<VisitablePlanetInitialConfiguration> satellites = getSatellites(uid, baseName, random, planetRadius, planetMass, systemOrbitRadius, starType, surfaceTemperature, moonPercent, maxMoons, resourceModifier, counters);
		
		return new PlanetInitialConfiguration (uid, baseName, orbitalPeriod, orbitStart, freeOffset, systemOrbitRadius, siderealDay, planetIndex, planetMass, planetRadius, color, orbit, satellites);
	}
	
	/**
	 * Places moons outward from radius / 75. Each moon must pass a roll against moonPercent, which
	 * then drops to three quarters, so 95 becomes 71, then 53, then 39. The next boundary grows
	 * 1.2 to 1.7 times, and the loop stops past radius / 25. For a radius of 15000 the moons sit
	 * near 200, 290 and 420, and the next boundary of about 610 exceeds 600, so there are three at
	 * most under average growth.
	 */
	private List<VisitablePlanetInitialConfiguration> getSatellites(String uid, String baseName, Random random, int planetRadius, int planetMass, int systemOrbitRadius, StarType starType, int surfaceTemperature, int moonPercent, int maxMoons, ResourceModifier resourceModifier, Counters counters) {
		
		//now lets give it moons
		double satelliteBoundary = planetRadius / 75.0d;
		int orbitDistance = 1;
		List satellites = new LinkedList ();
		
		// The roll is drawn before the count check, so it still consumes a draw on the pass that
		// ends the loop. A moonPercent of 0 can never pass.
		while (random.nextInt(100) < moonPercent && orbitDistance <= maxMoons) {
			final double borderIncreaseFactor = (random.nextDouble() / 6.0d);
			moonPercent = moonPercent * 3 / 4;
			// The moon's spread is the boundary stretched by at most 0.17 percent.
			final double calculatedMoonLimit = (satelliteBoundary * (borderIncreaseFactor + 100.0d) / 100.0d);
			int orbitRadius = (int) satelliteBoundary;
			int orbitRadiusSpread = (int) calculatedMoonLimit;
			double axialRotation = random.nextDouble() * Math.PI;
			String id = uid + "/s" + orbitDistance;
			int satelliteNumber = orbitDistance;
			// The moon's name is the planet name followed by a space and this suffix.
			String suffix = getSatelliteSuffix(satelliteNumber);
			satellites.add(getSatellite(id, baseName + " " + suffix, orbitDistance, random, planetRadius, planetMass, systemOrbitRadius, starType, surfaceTemperature, orbitRadiusSpread, orbitRadius, axialRotation, resourceModifier, counters));
			satelliteBoundary = calculatedMoonLimit * (1.2d + ((random.nextDouble() + random.nextDouble()) / 4.0d));
			orbitDistance++;
			// This cap bounds the moon count by the planet's radius as well as by maxMoons.
			if (satelliteBoundary > planetRadius / 25.0d)
				break;
		}
		
		return satellites;
	}

	/**
	 * Returns an empty set for a null star type (rogue planets) or a type that cannot support
	 * life. Otherwise life needs a temperature of 251..329, an atmosphere of 10001..199999 and
	 * gravity strictly between 6 and 20. In that case seven independent rolls each add one kind at
	 * 10 percent, or 5 percent for PETS. Rolls are drawn only in the habitable case.
	 */
	private final Set<IndigenousLife> getIndigenousLife (StarType starType, int surfaceTemperature, double surfaceGravity, final int surfaceAtmosphere, Random random) {
		
		Set<IndigenousLife> result	= EnumSet.noneOf(IndigenousLife.class);
		if (starType == null || !starType.canSupportLife())
			return result;
		
		if (surfaceTemperature < 330 && surfaceTemperature > 250 && surfaceAtmosphere > 10000 && surfaceAtmosphere < 200000 && surfaceGravity > 6.0 && surfaceGravity < 20.0) {
			
			final double d = 0.1d;
			if (random.nextDouble() <= d) {
				result.add(IndigenousLife.BEVERAGE);
			}
			if (random.nextDouble() <= d) {
				result.add(IndigenousLife.FRUIT);
			}
			if (random.nextDouble() <= d / 2.0d) {
				result.add(IndigenousLife.PETS);
			}
			if (random.nextDouble() <= d) {
				result.add(IndigenousLife.PSYCHOACTIVE);
			}
			if (random.nextDouble() <= d) {
				result.add(IndigenousLife.SPICE);
			}
			if (random.nextDouble() <= d) {
				result.add(IndigenousLife.FLOWERS);
			}
			if (random.nextDouble() <= d) {
				result.add(IndigenousLife.FRAGRANT);
			}
		}
		
		return result;
	}
	
	private VisitablePlanetInitialConfiguration getSatellite(String uid, String name, int orbitDistance, Random random, int planetRadius, int planetMass, int systemOrbitRadius, StarType starType, int surfaceTemperature, int satelliteOrbitRadius, int satelliteDistanceFromPlanet, double rotation, ResourceModifier resourceModifier, Counters counters) {
		
		// The moon's period uses the parent's mass and half its spread. A spread of 200 around a
		// 10000-mass parent gives 50000 * 1000, about 5e7.
		long axialRotation = getSatelliteOrbitalPeriod(planetMass, satelliteOrbitRadius / 2);
		final int planetMass2 = getSatelliteMass(planetMass, random);
		final int planetRadius2 = getSatelliteRadius(planetMass2, random);
		// Atmosphere and temperature use the moon's own mass but the parent's heat input and
		// system orbit radius.
		final int surfaceAtmosphere = getSatelliteAtmosphere(surfaceTemperature, systemOrbitRadius, planetMass2, random);
		final int surfaceTemperature2 = getSurfaceTemperature(surfaceTemperature, systemOrbitRadius, planetMass2, surfaceAtmosphere, random);
		// Gravity is 60000 * mass / radius squared. A moon of mass 40 and radius 800 gets
		// 2,400,000 / 640,000 = 3.75.
		final double surfaceGravity = ((60000.0d * planetMass2) / planetRadius2) / planetRadius2;
		
		double relativeOrbit = planetRadius2 / 400.0D;
		long relativeDayLength = getSatelliteOrbitalPeriod(planetMass2, (int)relativeOrbit);
		OrbitalConfiguration orbit = new OrbitalConfiguration(relativeOrbit, relativeDayLength);
		
		final Color color = getSatelliteColor(random);
		// This start phase needs a nonzero period for the modulo. Negative remainders are flipped
		// into [0, period).
		long l = random.nextLong() % axialRotation;
		if (l < 0) 
			l = -l;

		//now generate resources
		Random random2 = new Random (random.nextLong());
		//use same planetary resourcemodifier as parent planet
		List resourceTypes = new LinkedList();
		// Resource and life rolls draw from random2, which is seeded by a single draw of the
		// shared stream. However many rolls they use, the parent stream advances by exactly one
		// here, so later moons and planets keep their values.
		resourceTypes.addAll(getSatelliteResourceZones(uid, surfaceTemperature2, resourceModifier, random2, counters));
		
		Set indigenousLife = getIndigenousLife (starType, surfaceTemperature2, surfaceGravity, surfaceAtmosphere, random2);
		// Moons carry null in place of a satellite list, since they have no moons of their own.
		return new VisitablePlanetInitialConfiguration (uid, name, axialRotation, l, satelliteOrbitRadius, satelliteDistanceFromPlanet, rotation, orbitDistance, planetMass2, planetRadius2, color, orbit, null, surfaceAtmosphere, surfaceTemperature2, resourceTypes, indigenousLife);
	}

	private static String getSatelliteSuffix(int satelliteNumber) {
		// The moon name suffix comes from NameUtil.toRomanNumerals applied to the moon's index,
		// starting at 1.
		return NameUtil.toRomanNumerals(satelliteNumber);
	}

	/**
	 * Builds a rocky planet from the shared stream: mass, radius, atmosphere, surface temperature
	 * and colour, then the orbit start and moons. Resources and life are then split off onto a
	 * separate seeded stream. Gravity for mass 10000 and radius 7500 is 600,000,000 / 7500 / 7500,
	 * about 10.67.
	 */
	private VisitablePlanetInitialConfiguration getRockyPlanet (String starId, String baseName, int planetIndex, Random random, StarType starType, int starMass, int surfaceTemperature, int freeOffset, int systemOrbitRadius, double siderealDay, int moonPercent, int maxMoons, ResourceModifier resourceModifier, Counters counters) {
		int distanceToStar = freeOffset / 2;
		final int planetMass = getRockyPlanetMass(random);
		final int planetRadius = getPlanetRadius(planetMass, random);
		// The atmosphere depends on the heat input and the system orbit radius, not on the orbital
		// distance passed as freeOffset.
		final int surfaceAtmosphere = getRockyPlanetAtmosphere(surfaceTemperature, systemOrbitRadius, planetMass, random);
		final int surfaceTemperature2 = getSurfaceTemperature(surfaceTemperature, systemOrbitRadius, planetMass, surfaceAtmosphere, random);
		final Color color = getRockyPlanetColor(random);
		final double surfaceGravity = ((60000.0d * planetMass) / planetRadius) / planetRadius;

		double relativeOrbit = planetRadius / 400.0D;
		long relativeDayLength = getSatelliteOrbitalPeriod(planetMass, (int)relativeOrbit);
		
		long orbitalPeriod = 0L; 
		long orbitStart = 0L;
		// An orbital distance of 0, used by rogue planets, leaves the period and start at 0 and
		// skips the modulo.
		if (distanceToStar > 0) {
			orbitalPeriod = getSolarOrbitalPeriod(starMass, distanceToStar);
			orbitStart = random.nextLong() % orbitalPeriod;
			if (orbitStart < 0) 
				orbitStart = -orbitStart;
		}
		
		OrbitalConfiguration orbit = new OrbitalConfiguration(relativeOrbit, relativeDayLength);
		String uid = starId + "/p" + planetIndex;
		
		// Moons are drawn before random2 is seeded, so changing how many moons form shifts the
		// seed used for this planet's resources.
		final List<VisitablePlanetInitialConfiguration> satellites = getSatellites(uid, baseName, random, planetRadius, planetMass, systemOrbitRadius, starType, surfaceTemperature, moonPercent, maxMoons, resourceModifier, counters);
		
		// Resource and life rolls use their own stream, so their variable draw count does not move
		// the shared stream past one draw.
		Random random2 = new Random (random.nextLong());
		List resourceTypes = getPlanetaryResourceZones(uid, surfaceTemperature2, surfaceGravity, surfaceAtmosphere, resourceModifier, random2, counters);
		// Life sees the same random2 stream after the resource rolls, so any change to resource
		// rolls also changes the life result.
		Set indigenousLife = getIndigenousLife (starType, surfaceTemperature2, surfaceGravity, surfaceAtmosphere, random2);
		return new VisitablePlanetInitialConfiguration (uid, baseName, orbitalPeriod, orbitStart, freeOffset, systemOrbitRadius, siderealDay, planetIndex, planetMass, planetRadius, color, orbit, satellites, surfaceAtmosphere, surfaceTemperature2, resourceTypes, indigenousLife);

	}

	//generate star uids
	private final String getStarUID (Counters counters)
	{
		// The post-increment gives sta0 to the first star of a run.
		return "sta"+counters.stars++;
	}
	
	private final String getLinkUID (Counters counters)
	{
		// Each call uses a new id, and arterial pairs call this twice, once per direction.
		return "lnk"+counters.links++;
	}

	
	
	/**
	 * Mutable counters for one galaxy run, created fresh in getInitialConfiguration and passed
	 * down to every generator call. They are not synchronised, so one instance should serve one
	 * run on one thread.
	 */
	private class Counters
	{
		int stars = 0;
		int links = 0;
	}
	/**
	 * Euclidean distance from a candidate point to a placed system, used for the placement spacing
	 * checks.
	 */
	private double distance(int x, int y, SystemInitialConfiguration s) {
		
		return Math.sqrt(Math.pow(x - s.getX(), 2.0) + Math.pow(y - s.getY(), 2.0));
	}
	
	/**
	 * Per-system multipliers applied to resource base values before truncation to int. For
	 * example, 1.5 turns 41 into 61, and 0.8 turns 41 into 32.
	 */
	private class ResourceModifier
	{
		/**
		 * Multiplies the yield argument of every modifier-scaled zone.
		 */
		private final double yieldModifier;
		/**
		 * Multiplies the abundance argument of every modifier-scaled zone.
		 */
		private final double abundanceModifier;
		
		public ResourceModifier (final double yieldModifier, final double abundanceModifier) {
			this.yieldModifier = yieldModifier;
			this.abundanceModifier = abundanceModifier;
		}
	}
}
