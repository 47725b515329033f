/*
 * Builds a RestTemplate for one base URL and launches asynchronous GET or POST calls whose results
 * arrive through a listener. The template gets a shared connect and read timeout plus converters
 * for JSON and YAML content types. An API key added through withApiKey goes into the header set
 * sent with every call made afterward. For GET, query parameters are appended, URI template
 * variables expanded and the URI encoded, then each '+' before the query is escaped, because
 * Spring's encoding leaves '+' unescaped. POST sends to the base URL as given.
 */
package com.lorriria.android.tools.communication;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.lorriria.ssavp.logger.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class OnlineService<QUERY_TYPE, RESPONSE_TYPE> {

    private static final String TAG = OnlineService.class.getSimpleName();

    private final RestTemplate restTemplate;
    private final String baseUrl;
    /**
     * One header set owned by the service and handed to every request it creates; it starts empty.
     */
    private final HttpHeaders headers = new HttpHeaders();

    public OnlineService(int timeout,String baseUrl) {
        this.baseUrl = baseUrl;
        // The timeout is in milliseconds and applies to both connecting and reading.
        restTemplate = new RestTemplate(createRequestFactory(timeout));
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Added after the JSON converter; this one handles only application/yaml and
        // application/x-yaml, reusing the Jackson converter with a YAML parser.
        restTemplate.getMessageConverters().add(createYamlConverter());
    }

    private MappingJackson2HttpMessageConverter createYamlConverter() {
        MediaType mediaTypeYaml = MediaType.valueOf("application/yaml");
        MediaType mediaTypeXYaml = MediaType.valueOf("application/x-yaml");

        MappingJackson2HttpMessageConverter messageConverter = new MappingJackson2HttpMessageConverter();
        messageConverter.setSupportedMediaTypes(Arrays.asList(mediaTypeYaml, mediaTypeXYaml));
        messageConverter.setObjectMapper(new ObjectMapper(new YAMLFactory()));

        return messageConverter;
    }

    /**
     * Encodes '+' signs as %2B in the part of the uri string before the query.
     *
     * @param uriString the generated uri
     * @return a uri string where '+' signs have been encoded as %2B only before the query part
     */
    private static String encodePath(String uriString) {
        int queryStart = uriString.indexOf('?');

        if (queryStart == -1) {
            return encodePlus(uriString);
        }

        String path = encodePlus(uriString.substring(0, queryStart));
        String query = uriString.substring(queryStart);

        return path + query;
    }

    public void callServiceAsGet(GetQuery getQuery, OnlineServiceListener<RESPONSE_TYPE> listener, Class<RESPONSE_TYPE> responseType) {
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromUriString(baseUrl);
        // Parameters go on the builder before buildUri, which expands the template variables and
        // encodes everything in one pass.
        addQueryParameters(uriBuilder, getQuery);

        URI uri = buildUri(uriBuilder, getQuery.getUriVariablesValues());

        Logger.v(TAG, "Calling get on uri:" + uri.toString());
        // The null argument fills GetRequest's Void query slot; this returns at once, and the
        // listener is called later from the worker thread.
        new GetRequest<RESPONSE_TYPE>(restTemplate, uri, listener, responseType).withHeaders(headers).send(null);

    }

    public void callServiceAsPost(QUERY_TYPE request, OnlineServiceListener<RESPONSE_TYPE> listener, Class<RESPONSE_TYPE> responseType) {
        // POST gets no query parameters and no template expansion; the request object becomes the
        // body.
        URI uri = UriComponentsBuilder.fromUriString(baseUrl).build().toUri();
        new PostRequest<QUERY_TYPE, RESPONSE_TYPE>(restTemplate, uri, listener, responseType).withHeaders(headers).send(request);
    }


    public OnlineService<QUERY_TYPE, RESPONSE_TYPE> withApiKey(String apiKey) {
        // A null key is ignored; each non-null call adds another x-api-key value instead of
        // replacing the previous one.
        if (apiKey != null)
            headers.add("x-api-key", apiKey);

        return this;
    }

    private static ClientHttpRequestFactory createRequestFactory(int timeout) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setReadTimeout(timeout);
        factory.setConnectTimeout(timeout);
        return factory;
    }

    static void addQueryParameters(UriComponentsBuilder builder, GetQuery query) {
        for (Map.Entry<String, String> entry : query.getParameters().entrySet()) {
            String key = entry.getKey().toString();
            builder.queryParam(key, entry.getValue());
        }
    }

    static URI buildUri(UriComponentsBuilder builder, Map<String, String> values) {
        // Expands placeholders, encodes, then escapes '+' in the path; if the result is not a
        // valid URI, the fallback rebuilds it without the '+' step.
        String initialURIString = encodePath(builder.buildAndExpand(values).encode().toUriString());
        try {
            return new URI(initialURIString);
        } catch (URISyntaxException e) {
            Logger.e(TAG, "Failed fixing encoded URI, leaving it untouched as '" + initialURIString + "'", e);
            return builder.buildAndExpand(values).encode().toUri();
        }
    }

    private static String encodePlus(String uri) {
        return uri.replace("+", "%2B");
    }
}
