/*
 * GET variant of the online request: it takes no query object, fetches the stored URI and decodes
 * the body into the response class.
 */
package com.lorriria.android.tools.communication;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

class GetRequest<RESPONSE_TYPE> extends AbstractOnlineRequest<Void, RESPONSE_TYPE> {

    GetRequest(RestTemplate restTemplate, URI uri, OnlineServiceListener<RESPONSE_TYPE> listener, Class<RESPONSE_TYPE> responseType) {
        super(restTemplate, uri, listener, responseType);
    }

    @Override
    protected RESPONSE_TYPE performRequest(HttpHeaders httpHeaders, Void ignore) {
        RESPONSE_TYPE response;
        // Headers need exchange, because getForObject takes none; OnlineService always passes its
        // own non-null header set, so its calls take this branch.
        if (httpHeaders != null) {
            HttpEntity<Object> entity = new HttpEntity<>(null, httpHeaders);
            response = restTemplate.exchange(uri, HttpMethod.GET, entity, responseType).getBody();
        } else {
            response = restTemplate.getForObject(uri, responseType);
        }
        return response;
    }
}
