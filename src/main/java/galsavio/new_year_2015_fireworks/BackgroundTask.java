package galsavio.new_year_2015_fireworks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs doInBackground on a worker thread and every other hook on the main thread, like AsyncTask
 * with one argument per hook. An exception thrown by doInBackground goes to onError in place of
 * onPostExecute. After cancel() no hook runs any more.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Shared by every task. A cached pool starts a new thread when none is idle, so tasks never
     * queue behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Future<?> future;
    private OnProgressListener<Progress> progressListener;

    public interface OnProgressListener<Progress> {
        void onProgress(Progress progress);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params);

    /**
     * Called on the main thread for each publishProgress. Hands the value on to the progress
     * listener, if one is set.
     */
    protected void onProgressUpdate(Progress progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    protected void onPostExecute(Result result) {
    }

    protected void onError(Exception e) {
    }

    public void execute() {
        execute(null);
    }

    public void execute(Params params) {
        // Runs on the thread that calls execute, before the work is submitted.
        onPreExecute();
        future = executor.submit(() -> {
            try {
                Result result = doInBackground(params);
                post(() -> onPostExecute(result));
            } catch (Exception e) {
                post(() -> onError(e));
            }
        });
    }

    protected void publishProgress(Progress progress) {
        post(() -> onProgressUpdate(progress));
    }

    public void setOnProgressListener(OnProgressListener<Progress> listener) {
        progressListener = listener;
    }

    public void cancel() {
        // Set before the interrupt, so hooks already posted are dropped when they reach the main
        // thread.
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void post(Runnable hook) {
        // The flag is checked when the hook runs, not when it is posted, so cancel() also stops
        // hooks already queued.
        handler.post(() -> {
            if (!cancelled) {
                hook.run();
            }
        });
    }
}
