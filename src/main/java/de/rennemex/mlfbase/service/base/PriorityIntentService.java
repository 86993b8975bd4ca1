package de.rennemex.mlfbase.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.Logger;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * IntentService that handles incoming intents with respect to priority and arrival time.
 */
public class PriorityIntentService extends Service {

    /**
     * Intent extra field specifying the priority of the intent. Lower values are
     * handled first in the queue. Defaults to 0.
     */
    public static final String EXTRA_PRIORITY = "priority";

    // Internals
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    private boolean mRedelivery;
    // The highest start id handled so far (worker thread only).
    private int mLastStartId;

    /**
     * Ordered by QueueItem.compareTo: lowest priority value first, then lowest startId. Every
     * handler message removes exactly one item.
     */
    private PriorityBlockingQueue<QueueItem> mQueue;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PriorityIntentService(String name) {
        super();
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All messages run on this one thread, so onHandleIntent calls never overlap.
        HandlerThread thread = new HandlerThread("PriorityIntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mQueue = new PriorityBlockingQueue<QueueItem>();
        Logger.Log("Service created");
    }

    @Override
    public void onDestroy() {
        // Ends the worker thread; items still in the queue are not handled.
        mServiceLooper.quit();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(Intent)}.
     */
    protected void onHandleIntent(Intent intent) {
        Logger.Log("Service intent recieved : " + intent.toString());

        Logger.Log("Queue size : " + mQueue.size());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        QueueItem i = new QueueItem();
        i.intent = intent;
        i.startId = startId;

        // A missing extra counts as 0, so negative values run ahead of untagged intents.
        int priority = intent.getIntExtra(EXTRA_PRIORITY, 0);
        Log.v(App.LOGTAG, "PRIORITY: " + String.valueOf(priority));
        i.priority = priority;

        //Queue insert
        mQueue.add(i);

        // One message per added item. The item a message takes is the head of the queue at that
        // moment, not necessarily the one added here.
        mServiceHandler.sendEmptyMessage(0);
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Sets intent redelivery preferences.  Usually called from the constructor
     * with your preferred semantics.
     * <p/>
     * <p>If enabled is true,
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_REDELIVER_INTENT}, so if this process dies before
     * {@link #onHandleIntent(Intent)} returns, the process will be restarted
     * and the intent redelivered.  If multiple Intents have been sent, only
     * the most recent one is guaranteed to be redelivered.
     * <p/>
     * <p>If enabled is false (the default),
     * {@link #onStartCommand(Intent, int, int)} will return
     * {@link Service#START_NOT_STICKY}, and if the process dies, the Intent
     * dies along with it.
     */
    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                // Each message follows one add, so an item is present and take() does not wait.
                QueueItem i = mQueue.take();
                onHandleIntent(i.intent);
                mLastStartId = Math.max(mLastStartId, i.startId);

                // Stops only once nothing is left, and only if no start came after the highest
                // one handled: an item added after this check keeps the service running and gets
                // its own message.
                if (mQueue.isEmpty())
                    stopSelf(mLastStartId);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private final class QueueItem implements Comparable<QueueItem> {
        int priority;
        int startId;
        Intent intent;

        @Override
        public int compareTo(QueueItem another) {
            if (priority < another.priority)
                return -1;
            if (priority > another.priority)
                return 1;

            // Never returns 0, so equal priorities still have a fixed order. Example: priority
            // 0/startId 5 and 0/3 give 3 first; 1/2 and 0/9 give 9 first.
            return (startId >= another.startId) ? 1 : -1;
        }
    }
}
