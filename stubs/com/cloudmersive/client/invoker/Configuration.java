// Replacement for Cloudmersive's Configuration: holds the shared default ApiClient.
package com.cloudmersive.client.invoker;

public class Configuration {

    private static final ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
