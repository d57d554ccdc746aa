/*
 * Splits a span into yan, days and 24ths of a day, using integer division on the absolute value.
 */
package diaspora.time;

/**
 * Formats spans of game time.
 */
public final class TimeUtil {
  public static final long MILLANS_PER_DAY = 1L << 24;
  public static final long MILLANS_PER_YAN = 1L << 32;

  private TimeUtil() {
  }

  /**
   * @return the span as yan, days and hours of a 24-hour day, such as "1y 3d 07h".
   */
  public static String timeToString(long millans) {
    String sign = millans < 0 ? "-" : "";
    long t = Math.abs(millans);
    long yan = t / MILLANS_PER_YAN;
    long days = (t % MILLANS_PER_YAN) / MILLANS_PER_DAY;
    // Half a day, 2^23 millans, gives 2^23 × 24 / 2^24 = 12, shown as "0d 12h".
    long hours = (t % MILLANS_PER_DAY) * 24 / MILLANS_PER_DAY;

    if (yan > 0) {
      return String.format("%s%dy %dd %02dh", sign, yan, days, hours);
    }
    return String.format("%s%dd %02dh", sign, days, hours);
  }
}
