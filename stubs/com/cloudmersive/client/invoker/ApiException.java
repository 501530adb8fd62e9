// Replacement for Cloudmersive's ApiException: a failed conversion.
package com.cloudmersive.client.invoker;

public class ApiException extends Exception {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
