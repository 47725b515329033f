/*
 * POST variant of the online request: it sends the query object as the body to the stored URI and
 * decodes the reply into the response class.
 */
package com.lorriria.android.tools.communication;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

class PostRequest<QUERY_TYPE, RESPONSE_TYPE> extends AbstractOnlineRequest<QUERY_TYPE, RESPONSE_TYPE> {
    PostRequest(RestTemplate restTemplate, URI uri, OnlineServiceListener<RESPONSE_TYPE> listener, Class<RESPONSE_TYPE> responseType) {
        super(restTemplate, uri, listener, responseType);
    }

    @Override
    protected RESPONSE_TYPE performRequest(HttpHeaders httpHeaders, QUERY_TYPE req) {
        Object request;
        // Headers must be wrapped with the body in an HttpEntity; without them the raw object is
        // passed and RestTemplate serializes it as the body.
        if (httpHeaders != null) {
            request = new HttpEntity<>(req, httpHeaders);
        } else {
            request = req;
        }
        return restTemplate.postForObject(uri, request, responseType);
    }
}
