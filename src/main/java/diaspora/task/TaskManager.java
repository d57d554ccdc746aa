/*
 * Keeps a queue ordered by game time and then scheduling order. Schedule calls add to it and wake
 * the worker thread, which waits until the manager is resumed and the head task's time has been
 * reached on the clock, then takes the task and runs it outside the lock. Suspending only stops
 * further tasks from being taken, not one already running.
 */
package diaspora.task;

import diaspora.time.DiasporaClock;

import java.util.PriorityQueue;

/**
 * Runs tasks at their game times, one at a time, on its own thread. A new task manager is
 * suspended: nothing runs until {@link #resume()}. A task that throws is reported and the others
 * go on.
 */
public class TaskManager {
  private static final long POLL_MILLIS = 10;

  private final DiasporaClock clock;
  private final PriorityQueue<ScheduledTask> queue = new PriorityQueue<ScheduledTask>();
  /**
   * Handed out in scheduling order to break ties between equal times.
   */
  private long sequence = 0;
  private boolean suspended = true;

  public TaskManager(DiasporaClock clock) {
    this.clock = clock;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        runTasks();
      }
    }, "TaskManager");
    // A daemon thread, so it does not keep the program alive.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Runs the task as soon as possible.
   */
  public void execute(Runnable task) {
    // Long.MIN_VALUE sorts before any game time, so this task runs ahead of every timed task, in
    // the order such calls were made.
    scheduleAbsolute(task, Long.MIN_VALUE);
  }

  public synchronized void scheduleAbsolute(Runnable task, long timeInMillans) {
    queue.add(new ScheduledTask(task, timeInMillans, sequence++));
    notifyAll();
  }

  public void scheduleRelative(Runnable task, long delayInMillans) {
    scheduleAbsolute(task, clock.getTimeInMillans() + delayInMillans);
  }

  public synchronized void suspend() {
    suspended = true;
  }

  public synchronized void resume() {
    suspended = false;
    notifyAll();
  }

  /**
   * @return the next task that is due, waiting for one.
   */
  private synchronized Runnable nextDueTask() throws InterruptedException {
    while (suspended || queue.isEmpty() || queue.peek().timeInMillans > clock.getTimeInMillans()) {
      // The timeout matters: game time moves with the clock without any notify, so the loop
      // re-checks every 10 ms.
      wait(POLL_MILLIS);
    }
    return queue.poll().task;
  }

  private void runTasks() {
    while (true) {
      Runnable task;
      try {
        task = nextDueTask();
      } catch (InterruptedException e) {
        return;
      }
      try {
        // Runs without the manager's lock, so a task may schedule more work.
        task.run();
      } catch (RuntimeException e) {
        System.err.println("Task " + task + " failed");
        e.printStackTrace();
      }
    }
  }

  private static final class ScheduledTask implements Comparable<ScheduledTask> {
    private final Runnable task;
    private final long timeInMillans;
    private final long sequence;

    private ScheduledTask(Runnable task, long timeInMillans, long sequence) {
      this.task = task;
      this.timeInMillans = timeInMillans;
      this.sequence = sequence;
    }

    @Override
    public int compareTo(ScheduledTask other) {
      int c = Long.compare(timeInMillans, other.timeInMillans);
      return c != 0 ? c : Long.compare(sequence, other.sequence);
    }
  }
}
