package com.anythink.core.api;

/**
 * Stand-in for the ad SDK's load or play error. The stand-in has no network and raises none.
 */
public interface AdError {

    String getFullErrorInfo();
}
