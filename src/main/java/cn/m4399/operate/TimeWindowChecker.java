package cn.m4399.operate;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Check if the now is in the time window range. This logic depends on TimeZone.getDefault().
 */
public final class TimeWindowChecker {

  /**
   * Whether now is in window.
   *
   * @return true if now in window, false others.
   */
  public static boolean isInWindow(Context context) {
    // Check the specified time window.
    List<String> latestWindows = new ArrayList<>();
    // The source window is checked first, and the fallback list only when it does not match.
    latestWindows.add(WindowSource.getWindow(context));
    if (isInAnyWindow(latestWindows)) {
      return true;
    }

    // Check fallback vindows.
    List<String> defaultWindows = new FallbackWindowList();
    if (isInAnyWindow(defaultWindows)) {
      return true;
    }
    return false;
  }

  /**
   * Is in any window or not.
   * @param windows Time windows.
   * @return True if now is in the windows, false others.
   */
  public static boolean isInAnyWindow(List<String> windows) {
    // Non-lenient parsing makes invalid dates such as month 13 throw, which ends the check as
    // false.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    dateFormat.setLenient(false);

    // Increase window depends on the random offset of seconds which is in 24 hours, currently: 24 *
    // 60 * 60 * 1.
    int extraRandom = (int) (Math.random() * 24 * 60 * 60) * 1;

    try {
      for (String candidate : windows) {
        String[] timeWindow = candidate.split("&");
        // An entry is skipped unless it has exactly one "&", written "start&end".
        if (timeWindow == null || timeWindow.length != 2) {
          continue;
        }

        Date now = new Date();
        Date winStart = dateFormat.parse(timeWindow[0] + " " + "00:00:00");
        Date winEnd = dateFormat.parse(timeWindow[1] + " " + "23:59:59");

        // Extend the window end by the random offset.
        Calendar cal = Calendar.getInstance();
        cal.setTime(winEnd);
        cal.add(Calendar.SECOND, extraRandom);
        winEnd = cal.getTime();

        // Both bounds are exclusive. For "2020-01-01&2020-01-02" the window runs from the start of
        // the first day to 23:59:59 on the second day plus the offset.
        if (now.after(winStart) && now.before(winEnd)) {
          return true;
        }
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }
}
