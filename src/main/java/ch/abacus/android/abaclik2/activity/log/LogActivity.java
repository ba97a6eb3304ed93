/*
 * Shows the device log live in a list. While the screen is started, one thread runs logcat, parses
 * each output line into a LogMessage and puts it into a bounded queue. A second thread drains that
 * queue, groups messages into batches and posts each batch to the UI thread, which appends it to
 * the adapter's list. onStart clears old entries and starts both threads; onStop clears the
 * started flag and interrupts them. Each thread holds the activity only through a weak reference
 * and ends once it is collected.
 */
package ch.abacus.android.abaclik2.activity.log;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.message.LogMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogActivity extends AppCompatActivity {
    private static final String TAG = LogActivity.class.getName();

    /**
     * Caps how many messages the consumer gathers before it flushes, even while the queue keeps
     * delivering without pause.
     */
    private static final int MESSAGE_BATCH_SIZE = 100;
    /**
     * When the queue is full the reader blocks in put, so reading logcat is throttled to the
     * consumer's pace.
     */
    private static final int QUEUE_CAPACITY = 1000;
    /**
     * Milliseconds the consumer waits for a message before it treats the stream as idle and
     * flushes a partial batch.
     */
    private static final int QUEUE_DELAY = 100;

    /**
     * Volatile because both worker threads read it as their stop signal, alongside interruption.
     */
    private volatile boolean started = false;
    private RecyclerView messageList;
    private LogMessageAdapter messageAdapter;
    /**
     * The adapter is handed this list, so it is changed only through clear and the add methods,
     * each of which then calls notifyDataSetChanged on the UI thread.
     */
    private final List<LogMessage> messages = new ArrayList<>();
    private final ArrayBlockingQueue<LogMessage> messageQueue = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    /**
     * Highest level among the listed messages; it is null while the list is empty and is reset by
     * clear.
     */
    private LogMessage.Level maxLevel;
    private Thread logcatReader;
    private Thread messageConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);

        messageList = findViewById(R.id.message_list);
        messageList.setHasFixedSize(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        messageList.setItemAnimator(itemAnimator);

        messageAdapter = new LogMessageAdapter(this, R.layout.log_message_row, R.id.type_icon, R.id.tag_text,
                R.id.message_text);

        messageAdapter.setDataByRef(messages);
        messageList.setAdapter(messageAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set before the threads start, because each of their cycles returns false as soon as it
        // sees the flag cleared.
        started = true;

        // The new logcat process replays the whole log buffer, so earlier entries are dropped.
        clear();
        // Drops messages that threads of an earlier start left queued.
        messageQueue.clear();

        // start reading the log
        logcatReader = new Thread(new LogcatReader(this));
        logcatReader.start();

        // start consuming the message queue
        messageConsumer = new Thread(new MessageConsumer(this));
        messageConsumer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A reader blocked in readLine does not react to interrupt; it sees this flag only after
        // its next line arrives.
        started = false;

        if (logcatReader != null) {
            // The interrupt wakes a reader blocked in put and a consumer blocked in take or poll.
            logcatReader.interrupt();
        }
        if (messageConsumer != null) {
            messageConsumer.interrupt();
        }
    }

    public void clear() {
        maxLevel = null;
        messages.clear();
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * These must run on the UI thread because they notify the adapter; both keep maxLevel up to
     * date before appending.
     */
    public void addMessage(LogMessage message) {
        addMessageInternal(message);
        messageAdapter.notifyDataSetChanged();
        ViewUtils.scrollToEnd(messageList);
    }

    public void addMessages(List<LogMessage> messages) {
        addMessagesInternal(messages);
        messageAdapter.notifyDataSetChanged();
        ViewUtils.scrollToEnd(messageList);
    }

    private void addMessagesInternal(List<LogMessage> messages) {
        for (LogMessage m : messages) {
            // Keeps the level with the greatest numeric getLevel value; on a tie the earlier level
            // stays, because the comparison is strict.
            if (maxLevel == null || m.getLevel().getLevel() > maxLevel.getLevel()) {
                maxLevel = m.getLevel();
            }
        }

        this.messages.addAll(messages);
    }

    private void addMessageInternal(LogMessage message) {
        if (maxLevel == null || message.getLevel().getLevel() > maxLevel.getLevel()) {
            maxLevel = message.getLevel();
        }

        messages.add(message);
    }

    /**
     * Drains the queue on its own thread in two modes. While messages keep arriving, it polls with
     * a timeout and batches them. Once a poll times out, it flushes the partial batch and then
     * blocks in take until the next message, so an idle log costs no repeated polling.
     */
    private static class MessageConsumer extends WeakRunnable<LogActivity> {
        /**
         * True after an idle timeout, when nothing is pending to flush, so the next cycle may
         * block without a limit.
         */
        boolean wait = false;
        /**
         * Used only on the consumer thread; each flush hands the current list to the UI and
         * replaces it with a fresh one.
         */
        private ArrayList<LogMessage> batch;

        public MessageConsumer(LogActivity activity) {
            super(activity);
        }

        @Override
        protected void init(LogActivity activity) {
            // do nothing
        }

        @Override
        protected boolean cycle(LogActivity activity) {
            // Checked first, so a stop is noticed even while the queue still holds messages.
            if (!activity.started) {
                Log.d(getClass().getName(), "Activity stopped");
                return false;
            }

            LogMessage message;

            if (wait) {
                try {
                    // Reset before blocking, so the message that ends an idle period is followed
                    // by timed polls again.
                    wait = false;
                    message = activity.messageQueue.take();
                } catch (InterruptedException e) {
                    Log.d(getClass().getName(), "Interrupted");
                    return false;
                }
            } else {
                try {
                    message = activity.messageQueue.poll(QUEUE_DELAY, TimeUnit.MILLISECONDS);
                    // On a timeout, whatever has accumulated is flushed, so a quiet log still
                    // reaches the screen within about QUEUE_DELAY ms.
                    if (message == null) {
                        wait = true;
                        flushToUI(activity);
                        return true;
                    }
                } catch (InterruptedException e) {
                    Log.d(getClass().getName(), "Interrupted");
                    return false;
                }
            }

            addMessage(activity, message);

            return true;
        }

        private void addMessage(LogActivity activity, LogMessage message) {
            if (batch == null) {
                batch = new ArrayList<>(MESSAGE_BATCH_SIZE);
            }

            batch.add(message);

            // Example: a burst of 250 lines is flushed as 100 and 100 when the size limit is
            // reached, then the last 50 after the next 100 ms poll times out.
            if (batch.size() >= MESSAGE_BATCH_SIZE) {
                flushToUI(activity);
            }
        }

        private void flushToUI(LogActivity activity) {
            if (batch == null || batch.isEmpty()) return;

            // A new list replaces the field before posting, so this thread never touches the
            // dispatched batch again.
            final List<LogMessage> dispatchedBatch = batch;
            batch = new ArrayList<>(MESSAGE_BATCH_SIZE);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the UI thread, because the activity may have stopped between
                    // posting and running; batches that arrive while stopped are discarded.
                    if (activity.started) {
                        activity.addMessages(dispatchedBatch);
                    }
                }
            });
        }

        @Override
        protected void destroy() {
            // do nothing
        }
    }


    /**
     * Runs logcat as a child process in the time output format and turns each output line into a
     * LogMessage on the shared queue. Lines that match the pattern yield a timestamp, level, tag
     * and text. Any other line is kept whole as text, with unknown level and no timestamp or tag.
     */
    private static class LogcatReader extends WeakRunnable<LogActivity> {
        private static final String LOGCAT_COMMAND[] = new String[]{"logcat", "-v", "time"};
        /**
         * Example: "01-02 03:04:05.678 D/MyTag( 123): hi" gives month 01, day 02, time
         * 03:04:05.678, level D, tag MyTag, number 123 and text " hi", with its leading space. The
         * lazy tag group stops at the first parenthesised number that is followed by a colon.
         */
        private static final Pattern LOG_LINE_PATTERN = Pattern.compile("\\s*(\\d+)-(\\d+)\\s+(\\d+):(\\d+):(\\d+)\\" +
                ".(\\d+)\\s*([A-Z])/(.*?)(?:\\(\\s*(\\d+)\\s*\\)):(.*)");
        /**
         * Indices of the capturing groups, counted from left to right in the pattern.
         */
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_MONTH = 1;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_DAY_OF_MONTH = 2;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_HOUR_OF_DAY = 3;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_MINUTE = 4;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_SECOND = 5;
        private static final int LOG_LINE_PATTERN_GROUP_TIMESTAMP_MILLISECOND = 6;
        private static final int LOG_LINE_PATTERN_GROUP_LEVEL = 7;
        private static final int LOG_LINE_PATTERN_GROUP_TAG = 8;
        private static final int LOG_LINE_PATTERN_GROUP_ID = 9;
        private static final int LOG_LINE_PATTERN_GROUP_TEXT = 10;

        /**
         * Reused for every line on this thread and cleared before each parse, so no field carries
         * over from the previous line.
         */
        private final Calendar calendar = Calendar.getInstance();

        private Process pLogcat;
        private BufferedReader bufferedReader;

        public LogcatReader(LogActivity activity) {
            super(activity);
        }

        @Override
        protected void init(LogActivity activity) {
            try {
                pLogcat = new ProcessBuilder().command(LOGCAT_COMMAND).start();
                bufferedReader = new BufferedReader(new InputStreamReader(pLogcat.getInputStream()));
            } catch (IOException e) {
                // On failure bufferedReader stays null, and the first cycle ends the thread.
                Log.e(getClass().getName(), "Failed to create logcat reader", e);
            }
        }


        @Override
        public boolean cycle(LogActivity activity) {
            try {
                if (!activity.started) {
                    Log.d(getClass().getName(), "Activity stopped");
                    return false;
                }
                if (bufferedReader == null) {
                    return false;
                }
                Matcher matcher = LOG_LINE_PATTERN.matcher("");
                // Blocks until logcat emits a line; null means its output has ended.
                final String line = bufferedReader.readLine();
                if (line != null) {
                    matcher.reset(line);

                    final LogMessage logMessage;
                    if (matcher.matches()) {
                        final String sLevel = matcher.group(LOG_LINE_PATTERN_GROUP_LEVEL);
                        final String tag = matcher.group(LOG_LINE_PATTERN_GROUP_TAG);
                        final String text = matcher.group(LOG_LINE_PATTERN_GROUP_TEXT);
                        // The time format has no year, so the current year is assumed for every
                        // entry.
                        calendar.clear();
                        final Calendar currentDate = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, currentDate.get(Calendar.YEAR));
                        // Calendar months are zero-based, so "01" becomes 0, January.
                        calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_MONTH)) - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_DAY_OF_MONTH)));
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_HOUR_OF_DAY)));
                        calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_MINUTE)));
                        calendar.set(Calendar.SECOND, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_SECOND)));
                        calendar.set(Calendar.MILLISECOND, Integer.parseInt(matcher.group(LOG_LINE_PATTERN_GROUP_TIMESTAMP_MILLISECOND)));

                        final LogMessage.Level level;

                        // Letters outside V, D, I, W, E and A map to _UNKNOWN instead of failing.
                        switch (sLevel) {
                            case "V":
                                level = LogMessage.Level.VERBOSE;
                                break;
                            case "D":
                                level = LogMessage.Level.DEBUG;
                                break;
                            case "I":
                                level = LogMessage.Level.INFO;
                                break;
                            case "W":
                                level = LogMessage.Level.WARN;
                                break;
                            case "E":
                                level = LogMessage.Level.ERROR;
                                break;
                            case "A":
                                level = LogMessage.Level.ASSERT;
                                break;
                            default:
                                level = LogMessage.Level._UNKNOWN;
                                break;
                        }

                        // getTimeInMillis reads the fields in the default time zone of the device.
                        logMessage = new LogMessage(calendar.getTimeInMillis(), level, tag, text);
                    } else {
                        logMessage = new LogMessage(null, LogMessage.Level._UNKNOWN, null, line);
                    }

                    try {
                        // Blocks while QUEUE_CAPACITY messages are waiting, until the consumer
                        // takes some or the thread is interrupted.
                        activity.messageQueue.put(logMessage);
                    } catch (InterruptedException e) {
                        Log.d(getClass().getName(), "Interrupted");
                        return false;
                    }
                } else {
                    Log.d(getClass().getName(), "EOF");
                    return false;
                }
            } catch (IOException e) {
                Log.e(getClass().getName(), "Failed to read logcat log", e);
                return false;
            }

            return true;
        }

        @Override
        protected void destroy() {
            // The reader is null if init failed or was skipped because the owner was already gone,
            // so nothing was opened.
            if (bufferedReader == null) {
                return;
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                Log.e(getClass().getName(), "Failed to destroy logcat reader", e);
            }

            // Ends the logcat child process started in init.
            pLogcat.destroy();
        }
    }


    /**
     * Thread body shared by both workers. It calls init once, then calls cycle until cycle returns
     * false, the thread is interrupted or the owner has been collected. destroy runs in a finally
     * block on every exit path. The owner is held through a WeakReference and re-read each round.
     */
    private static abstract class WeakRunnable<Owner> implements Runnable {
        final WeakReference<Owner> owner;

        public WeakRunnable(Owner owner) {
            this.owner = new WeakReference<>(owner);
        }

        protected abstract void init(Owner activity);

        protected abstract boolean cycle(Owner activity);

        protected abstract void destroy();

        @Override
        public void run() {
            try {
                // If the owner is already gone, init is skipped, the loop ends at its null check
                // and destroy still runs.
                Owner activity = owner.get();
                if (activity != null) {
                    init(activity);
                }

                while (true) {
                    // Catches an interrupt that arrived outside a blocking call, since only
                    // blocking calls throw InterruptedException here.
                    if (Thread.currentThread().isInterrupted()) {
                        Log.d(getClass().getName(), "Interrupt pending. Terminating...");
                        return;
                    }

                    // Re-read each round, so the loop ends once the owner has been collected.
                    activity = owner.get();
                    if (activity == null) {
                        Log.d(getClass().getName(), "Abandoned. Terminating...");
                        break;
                    }

                    if (!cycle(activity)) {
                        Log.d(getClass().getName(), "Finished. Terminating...");
                        break;
                    }
                }
            } finally {
                destroy();
            }
        }
    }
}
