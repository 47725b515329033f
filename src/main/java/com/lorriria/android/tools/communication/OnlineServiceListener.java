/*
 * Request outcomes: decoded body, HTTP 404 or other failure, called on the worker thread.
 */
package com.lorriria.android.tools.communication;

public interface OnlineServiceListener<RESPONSE_TYPE> {
    void receivedServiceResponse(RESPONSE_TYPE response);

    void receivedNotFoundError();

    void receivedServiceError(OnlineServiceError error);
}
