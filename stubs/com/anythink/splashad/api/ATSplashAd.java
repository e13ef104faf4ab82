package com.anythink.splashad.api;

/**
 * Stand-in for the ad SDK's splash ad: only a type that AdsHelper's field names.
 */
public class ATSplashAd {
}
