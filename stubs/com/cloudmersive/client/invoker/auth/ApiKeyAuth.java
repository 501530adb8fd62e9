// Stands for Cloudmersive's ApiKeyAuth: the key is accepted as given (the local conversion needs none).
package com.cloudmersive.client.invoker.auth;

public class ApiKeyAuth {

    /**
     * The key is dropped here; Cloudmersive's class keeps it for requests.
     */
    public void setApiKey(String apiKey) {
    }
}
