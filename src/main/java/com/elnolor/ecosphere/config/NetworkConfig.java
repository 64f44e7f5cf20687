package com.elnolor.ecosphere.config;

/**
 * Addresses found at login time.
 */
public class NetworkConfig {
    /** https address of user.do, set once the lookup service has answered. */
    public static String webUrl;
}
