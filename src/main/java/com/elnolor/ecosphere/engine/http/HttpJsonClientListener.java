package com.elnolor.ecosphere.engine.http;

/**
 * Listener of HttpJsonClient; the same callbacks as HttpsJsonClientListener.
 */
public interface HttpJsonClientListener extends HttpsJsonClientListener {
}
