/*
 * Wraps a server URL and API key into a ServerAccess implementation, exposed through the public
 * serverAccess field; the SSL configuration and credentials provider are returned as null.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import com.lorriria.ns.android.online.api.SSLConfig;
import com.lorriria.ns.android.online.api.ServerAccess;
import com.lorriria.ns.android.online.api.ServerCredentialsProvider;

public class ServerAccessNetwork {

    private final String url;
    private final String apiKey;


    public ServerAccessNetwork(String url, String apiKey) {
        this.url = url;
        this.apiKey = apiKey;
    }

    /**
     * The anonymous instance reads the final fields, so its values are fixed at construction.
     */
    public ServerAccess serverAccess = new ServerAccess() {
        @Override
        public String getServerUrl() {
            return url;
        }

        @Override
        public String getApiKey() {
            return apiKey;
        }

        @Override
        public SSLConfig getSSLConfig() {
            return null;
        }

        @Override
        public ServerCredentialsProvider getServerCredentialsProvider() {
            return null;
        }
    };

}
