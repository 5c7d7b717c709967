package word.search.lexicon.sanity.fund.common;

import com.log.AppLog;

/**
 * Records the challenge events meant for the analytics and notification service (next grid
 * available, new challenge, reminders, milestones). That service is not part of the app, so each
 * event is logged.
 */
public class EventLogger {
    public static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public void logEvent(int type, long atMillis, String name) {
        AppLog.d("event " + type + " at " + atMillis + (name != null ? " " + name : ""));
    }

    public void track(int event) {
        AppLog.d("track " + event);
    }

    public void logMilestone(int milestone) {
        AppLog.d("milestone " + milestone);
    }
}
