package com.taptap.sdk.core;

/**
 * Stand-in for the compliance SDK's app options. With no server to sign in to, the client id and
 * token are not kept.
 */
public class TapTapSdkOptions {

    public TapTapSdkOptions(String clientId, String clientToken) {
    }
}
