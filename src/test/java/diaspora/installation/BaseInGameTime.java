/*
 * A test fixture that runs one base installation in game time that the test sets by hand. Its
 * clock reads the realMillis field instead of the system clock, and the TaskManager and
 * DiasporaContext are built on that clock. The constructor builds the installation, wraps it in a
 * fleet member and attaches the member to its fleet. start must come before runTo, so that the
 * base is recovered and the task manager is running while runTo advances the clock.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.freight.FreightStore;
import diaspora.hardpoint.MountingList;
import diaspora.resource.ResourceZoneManager;
import diaspora.settings.SettingsManager;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FleetDescriptor;
import diaspora.solar.object.fleet.member.AttributeModel;
import diaspora.solar.object.fleet.member.BaseFleetMemberHullModel;
import diaspora.solar.object.fleet.member.DefaultFleetMember;
import diaspora.solar.object.fleet.member.MunitionSupply;
import diaspora.solar.object.fleet.member.SkillModel;
import diaspora.task.TaskManager;
import diaspora.time.DiasporaClock;

import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A base built from a design, alone in a fleet, with the game's task manager on a clock that the
 * test moves forward by hand, so scheduled work runs at its game times.
 */
public final class BaseInGameTime {

  /**
   * 1L << 24 is 16,777,216 game time units per day; the tests use multiples of DAY as target
   * times.
   */
  public static final long DAY = 1L << 24;

  /**
   * Written by the test thread and read by the clock when the task manager asks for the time, so
   * volatile makes each new value visible there.
   */
  private volatile long realMillis;

  private final DiasporaClock clock = new DiasporaClock() {
    @Override
    protected long realMillis() {
      return realMillis;
    }
  };

  public final TaskManager tasks = new TaskManager(clock);

  /**
   * Only the clock, the task manager, the named-object map, the zone manager and the settings are
   * provided; the other context parts are null.
   */
  public final DiasporaContext context = new DiasporaContext(clock, null, null, null, null, null, null, null, tasks,
      null, null, null, null, null, new TreeMap<String, String>(), new ResourceZoneManager(), new SettingsManager(), null);

  public final Installation installation;

  public final DefaultFleetMember member;

  public final Fleet fleet = new Fleet(new FleetDescriptor("fleet", "Test fleet"));

  /**
   * complete is passed to createInstallation; InstallationConstructionTest passes false to watch
   * the sections being built.
   */
  public BaseInGameTime(InstallationDesign design, boolean complete) {
    clock.release();
    installation = design.createInstallation(complete);
    member = new DefaultFleetMember(1, "Base", new BaseFleetMemberHullModel(null, "Base", installation,
        new MountingList(), new MunitionSupply(), new AttributeModel(0, 0, 0, 0, 0, 0), new SkillModel()));
    // The zone manager, the fleet and the member are each initialised with the shared context, and
    // the member is given its fleet before its own init.
    context.getResourceZoneManager().init(context);
    fleet.init(context);
    member.setFleet(fleet);
    member.init(context);
  }

  public FreightStore store() {
    return fleet.getFreightStore();
  }

  /** Recovers the base, as at the start of a game, and lets the task manager run. */
  public void start() {
    member.recover();
    tasks.resume();
  }

  /** Moves game time to the given time, running every task due on the way at its time. */
  public void runTo(long timeInMillans) throws InterruptedException {
    while (clock.getTimeInMillans() < timeInMillans) {
      // Steps are at most 1L << 20 (1,048,576 units, a sixteenth of a day). Moving from 0 to DAY /
      // 2 therefore takes eight steps, and due tasks run along the way rather than all at one
      // jump.
      realMillis = Math.min(timeInMillans, clock.getTimeInMillans() + (1L << 20));
      CountDownLatch ran = new CountDownLatch(1);
      // A marker task is scheduled at the clock's current time. Waiting for it holds the test
      // until the task manager has run up to this step, and a wait of over 10 seconds throws
      // instead of hanging.
      tasks.scheduleAbsolute(ran::countDown, clock.getTimeInMillans());
      if (!ran.await(10, TimeUnit.SECONDS)) {
        throw new IllegalStateException("the task manager is stuck");
      }
    }
  }
}
