/*
 * Shadows the platform JobSchedulerImpl so enqueued work reaches the job's service. enqueue lets
 * Robolectric's shadow record the job, then numbers the item and appends it to that job's queue;
 * the first item for an idle job posts start to the main looper. start creates the service through
 * Robolectric, binds it and calls startJob with a Callback, through which the service pulls items
 * from the same queue. The map holding the queues, with its own lock, is the shared state: a key
 * present means a started, unfinished job, so further enqueues for that id only add work.
 */
package ch.abacus.android.abaclik2.host;

import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in: Robolectric's JobScheduler records enqueued jobs but drops their work. Like the device's job
 * scheduler, this keeps each job's work, binds the job's service (declared with BIND_JOB_SERVICE in the
 * manifest), starts the job and hands it the work until none is left; then the job ends and the service is
 * unbound.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Job id to pending items. The lock on this map also guards nextWorkId, so numbering, the
     * started check and the append happen as one step.
     */
    private final Map<Integer, ArrayDeque<JobWorkItem>> work = new HashMap<>();
    /**
     * Shared by all jobs and pre-incremented, so the first item gets work id 1, the next 2,
     * whatever their job.
     */
    private int nextWorkId;

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        // Work is kept only when the shadow reports RESULT_SUCCESS; on any other result the item
        // is dropped and the result is passed back unchanged.
        int result = super.enqueue(job, item);
        if (result == JobScheduler.RESULT_SUCCESS) {
            boolean start;
            synchronized (work) {
                item.setWorkId(++nextWorkId);
                // Decided under the lock before the queue is created, so two enqueues for one idle
                // job start it only once.
                start = !work.containsKey(job.getId());
                work.computeIfAbsent(job.getId(), id -> new ArrayDeque<>()).add(item);
            }
            if (start) {
                // Posted rather than run here, so the service is created and started on the main
                // looper, after enqueue has returned.
                new Handler(Looper.getMainLooper()).post(() -> start(job));
            }
        }
        return result;
    }

    private void start(JobInfo job) {
        try {
            // The service class comes from the job's component name; asSubclass throws if it is
            // not a Service, and that failure is wrapped below.
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            // Binding with an intent that names the job's component returns the service's binder,
            // which is wrapped as IJobService so startJob can be called on it.
            IJobService jobService = IJobService.Stub.asInterface(service.get().onBind(new Intent().setComponent(job.getService())));
            // The Callback carries this service's controller, so finishing the job destroys
            // exactly the instance created here; extras and clip data are copied from the JobInfo.
            jobService.startJob(new JobParameters(new Callback(service), null, job.getId(), job.getExtras(),
                    job.getTransientExtras(), job.getClipData(), job.getClipGrantFlags(), false, job.isExpedited(),
                    job.isUserInitiated(), null, null, null));
        } catch (Exception e) {
            // Any failure, from class lookup to startJob, becomes unchecked and is thrown from the
            // posted runnable on the main looper.
            throw new IllegalStateException("cannot start job " + job, e);
        }
    }

    /** What the job's service calls back: it takes its work from here and says when it is done. */
    private class Callback extends IJobCallback.Stub {
        /**
         * Created in start; destroyed once, when the job finishes.
         */
        private final ServiceController<? extends Service> service;

        Callback(ServiceController<? extends Service> service) {
            this.service = service;
        }

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            synchronized (work) {
                ArrayDeque<JobWorkItem> queue = work.get(jobId);
                // No queue means the job has already finished; null is returned, and the
                // jobFinished call below then does nothing.
                JobWorkItem item = queue == null ? null : queue.poll();
                if (item == null) {
                    // An empty queue ends the job: its key is removed, so a later enqueue for the
                    // same id starts a new job instead of feeding this one.
                    jobFinished(jobId, false);
                }
                return item;
            }
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            // Items already left the queue when dequeued, so completion only needs acknowledging.
            return true;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {
            synchronized (work) {
                // remove returns non-null only once per run, so cancel and destroy happen once
                // even when an empty dequeue and a start acknowledgement both report the end.
                if (work.remove(jobId) != null) {
                    // Drops the job from what super.enqueue recorded, so the scheduler no longer
                    // lists it as pending.
                    cancel(jobId);
                    // Posted so the service is destroyed on the main looper after the current
                    // callback has returned, not from inside it.
                    new Handler(Looper.getMainLooper()).post(service::destroy);
                }
            }
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
            // ongoing is false when startJob reported no work still running, so the job ends at
            // once.
            if (!ongoing) {
                jobFinished(jobId, false);
            }
        }

        /**
         * Stop, network-byte and notification reports are accepted and ignored.
         */
        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
        }

        @Override
        public void setNotification(int jobId, int id, Notification notification, int policy) {
        }
    }
}
