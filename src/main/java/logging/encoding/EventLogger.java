/*
 * Sends timing events through a transport client that is built from a fixed option string. Sending
 * is gated by lastLogTimeMs, which starts at -1 to mean nothing has been sent yet. logEvent is
 * synchronized, so callers check the gate one at a time, and each send's task gets a LogCallback
 * holding this logger and the time read before the send.
 */
package logging.encoding;

import android.content.Context;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class EventLogger {
    public final AtomicLong lastLogTimeMs = new AtomicLong(-1);
    public final i4.c_2 transportClient;

    public EventLogger(Context context) {
        g4.r_2.a optionsBuilder = new g4.r_2.a();
        optionsBuilder.a = "mlkit:vision";
        this.transportClient = new i4.c_2(context, new g4.r_2(optionsBuilder.a));
    }

    public final synchronized void logEvent(int eventId, int status, long startTime, long endTime) {
        // elapsedRealtime is a monotonic clock counted from boot, so changes to the wall clock
        // cannot shift the 30-minute window.
        final long elapsedTimeMs = SystemClock.elapsedRealtime();
        // Logs only when nothing was logged yet or the last log is older than 30 minutes.
        if (lastLogTimeMs.get() == -1 || elapsedTimeMs - lastLogTimeMs.get() > TimeUnit.MINUTES.toMillis(30)) {
            a5.w_2 task =
                    transportClient.d(new g4.q(0, Arrays.asList(new g4.l_2(eventId, status, startTime, endTime))));
            task.c(
                    a5.j.a,
                    new LogCallback(this, elapsedTimeMs));
        }
    }
}
