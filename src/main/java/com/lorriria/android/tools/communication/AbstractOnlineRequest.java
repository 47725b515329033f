/*
 * Base for one HTTP call that runs off the caller's thread and reports back through a listener.
 * send queues a task on a single shared worker thread, so requests from every instance and
 * subclass run one at a time in submission order. The task calls the subclass's performRequest
 * with any headers set through withHeaders and hands a non-null body to the listener. Failures are
 * sorted by exception type into a not-found callback or an OnlineServiceError of a matching kind,
 * and no failure reaches receivedServiceResponse.
 */
package com.lorriria.android.tools.communication;

import com.lorriria.ssavp.logger.Logger;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

abstract class AbstractOnlineRequest<QUERY_TYPE, RESPONSE_TYPE> {

    private static String TAG = "a";

    /**
     * Static, so all instances share this one thread; a slow call delays every call queued after
     * it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    final RestTemplate restTemplate;
    final URI uri;
    private final OnlineServiceListener<RESPONSE_TYPE> listener;

    final Class<RESPONSE_TYPE> responseType;
    /**
     * Null until withHeaders is called, and subclasses treat null as no custom headers; it is read
     * only when the task runs on the worker thread, so set it before send.
     */
    private HttpHeaders headers = null;

    AbstractOnlineRequest(RestTemplate restTemplate, URI uri, OnlineServiceListener<RESPONSE_TYPE> listener, Class<RESPONSE_TYPE> responseType) {
        this.uri = uri;
        this.listener = listener;
        this.restTemplate = restTemplate;
        this.responseType = responseType;
    }

    private Runnable createTask(final QUERY_TYPE request) {
        return new Runnable() {
            @Override
            public void run() {
                RESPONSE_TYPE response = invoke(request);
                // A null result means either an error that invoke has already reported or a call
                // that produced no body; both are dropped here.
                if (response != null) {
                    listener.receivedServiceResponse(response);
                }
            }
        };
    }

    private RESPONSE_TYPE invoke(QUERY_TYPE req) throws RestClientException {
        // ResourceAccessException covers I/O failures such as timeouts or refused connections, the
        // next two cover 4xx and 5xx statuses, and the last catch takes anything else, so no
        // Exception escapes invoke.
        try {
            return performRequest(headers, req);
        } catch (ResourceAccessException e) {
            handleCommunicationError(e);
        } catch (HttpClientErrorException e) {
            handleClientError(e);
        } catch (HttpServerErrorException e) {
            handleServerError(e);
        } catch (Exception e) {
            handleUndefinedError(e);
        }
        return null;
    }

    AbstractOnlineRequest<QUERY_TYPE, RESPONSE_TYPE> withHeaders(HttpHeaders headers) {
        this.headers = headers;
        return this;
    }

    final void send(QUERY_TYPE req) {
        EXECUTOR.execute(createTask(req));
    }

    private void handleCommunicationError(ResourceAccessException e) {
        // -1 marks that no HTTP status exists for this failure.
        notifyError(OnlineServiceError.ErrorKind.COMMUNICATION_ERROR, -1, e.getMessage());
    }

    private void handleClientError(HttpClientErrorException e) {
        // A 404 goes to its own listener callback with no error object; any other 4xx, such as
        // 403, becomes CLIENT_ERROR carrying that status value.
        if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
            listener.receivedNotFoundError();
        } else {
            Logger.e(TAG, "HttpClientErrorException: " + e.getStatusText() + " " + e.getStatusCode() + " " + e.getResponseBodyAsString());
            notifyError(OnlineServiceError.ErrorKind.CLIENT_ERROR, e.getStatusCode().value(), e.getStatusText() + " " + e.getStatusCode() + " " + e.getResponseBodyAsString());
        }
    }

    private void handleServerError(HttpServerErrorException e) {
        Logger.e(TAG, "HttpServerErrorException: " + e.getStatusText() + " " + e.getStatusCode() + " " + e.getResponseBodyAsString());
        notifyError(OnlineServiceError.ErrorKind.SERVER_ERROR, e.getStatusCode().value(), e.getStatusText() + " " + e.getStatusCode() + " " + e.getResponseBodyAsString());
    }

    private void handleUndefinedError(Exception e) {
        Logger.e(TAG, "Undefined error: " + e.getClass().getCanonicalName() + ": " + e.getMessage());
        // Only the simple class name reaches the listener; the message goes to the log.
        notifyError(OnlineServiceError.ErrorKind.UNDEFINED_ERROR, -1, e.getClass().getSimpleName());
    }

    private void notifyError(OnlineServiceError.ErrorKind errorKind, int statusCode, String debugInformation) {
        OnlineServiceError error = new OnlineServiceError(errorKind, statusCode, debugInformation);
        listener.receivedServiceError(error);
    }

    /**
     * Runs on the worker thread; httpHeaders may be null, and any Spring client exception thrown
     * here is sorted by invoke.
     */
    protected abstract RESPONSE_TYPE performRequest(HttpHeaders httpHeaders, QUERY_TYPE req);

}
