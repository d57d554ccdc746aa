/*
 * Checks that a TaskManager on a released clock holds every task until resume, then runs the
 * immediate task first and the scheduled ones in game-time order, even when one of them throws.
 */
package diaspora.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diaspora.time.DiasporaClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TaskManagerTest {

  @Test
  void tasksRunInGameTimeOrderOnceResumedAndAFailureStopsNoOther() throws Exception {
    DiasporaClock clock = new DiasporaClock();
    clock.release();
    clock.setRate(16384);
    TaskManager tasks = new TaskManager(clock);
    // Tasks run asynchronously, so results go to a thread-safe list and the last task counts down
    // the latch.
    List<String> ran = new CopyOnWriteArrayList<String>();
    CountDownLatch done = new CountDownLatch(1);

    // At rate 16384, 300000 units of game time pass in about 18 real ms.
    tasks.scheduleAbsolute(() -> { ran.add("late"); done.countDown(); }, 300000);
    tasks.scheduleRelative(() -> { throw new IllegalStateException("task failure"); }, 1000);
    tasks.scheduleAbsolute(() -> ran.add("early"), 2000);
    tasks.execute(() -> ran.add("now"));
    Thread.sleep(50);
    assertTrue(ran.isEmpty(), "a new task manager is suspended");

    tasks.resume();
    assertTrue(done.await(5, TimeUnit.SECONDS));
    assertEquals(List.of("now", "early", "late"), ran);
  }
}
