/*
 * Subclasses implement call, which uses get or post. Both go through request, which prefixes the
 * configured base URL and adds the API key header, and through execute, which runs the call
 * synchronously on one shared OkHttp client. The job queue invokes onRun, which runs call and
 * turns each IOException into an event. shouldReRunOnThrowable cancels, rather than retries,
 * anything that escapes.
 */
package com.lorriria.gss.sicpaconnectproduct.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.event.ExceptionEvent;
import com.lorriria.gss.sicpaconnectproduct.event.TimeOutEvent;
import com.lorriria.gss.sicpaconnectproduct.utils.Const;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A job that calls the backend (base URL and API key from the string resources) and posts its answer as a sticky
 * event. A timeout posts TimeOutEvent, an unreachable server a skipped ExceptionEvent, an error answer an
 * ExceptionEvent with the server's message, each with the job's id.
 */
public abstract class ServerJob extends Job {

    /**
     * All jobs share this one client, so its connections are pooled. A connect over 15 s, or a
     * read gap over 30 s, ends in SocketTimeoutException.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private final int jobId;

    protected ServerJob(int jobId) {
        // Params(1) gives the job priority 1; no network requirement or persistence is set.
        super(new Params(1));
        this.jobId = jobId;
    }

    /**
     * Calls the server and posts the answer.
     */
    protected abstract void call() throws IOException;

    protected String get(String path) throws IOException {
        return execute(request(path).build());
    }

    protected String post(String path, String json) throws IOException {
        return execute(request(path).post(RequestBody.create(Const.MEDIA_TYPE, json)).build());
    }

    private Request.Builder request(String path) {
        BaseApplication app = BaseApplication.getInstance();
        return new Request.Builder().url(app.getString(R.string.LOCAL_HOST_URL) + path)
                .header("x-api-key", app.getString(R.string.api_key));
    }

    private String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check so that an error answer's text can become
            // the exception message. A missing body counts as empty.
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                // An empty error body falls back to the status reason phrase; for example, a 404
                // with no body gives "Not Found" when the server sends that phrase.
                throw new ServerException(body.isEmpty() ? response.message() : body);
            }
            return body;
        }
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() {
        try {
            call();
        } catch (ServerException e) {
            EventBus.getDefault().postSticky(new ExceptionEvent(jobId, e.getMessage(), null));
        } catch (SocketTimeoutException e) {
            EventBus.getDefault().postSticky(new TimeOutEvent(jobId));
        } catch (IOException e) {
            EventBus.getDefault().postSticky(new ExceptionEvent(jobId, e.getMessage(), null, true));
        }
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    /**
     * The server answered with an error status.
     */
    static class ServerException extends IOException {
        ServerException(String message) {
            super(message);
        }
    }
}
