// Replacement for Cloudmersive's ApiClient: its "Apikey" authentication only.
package com.cloudmersive.client.invoker;

import com.cloudmersive.client.invoker.auth.ApiKeyAuth;

public class ApiClient {

    private final ApiKeyAuth apikey = new ApiKeyAuth();

    public Object getAuthentication(String name) {
        // The name is ignored here; Cloudmersive's client looks it up and gives null if unknown.
        return apikey;
    }
}
