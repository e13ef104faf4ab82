package com.taptap.sdk.core;

import android.content.Context;

import com.taptap.sdk.compilance.option.TapTapComplianceOptions;

/**
 * Stand-in for the compliance SDK's set-up. There is no sign-in or real-name server here, so
 * setting up does nothing.
 */
public class TapTapSdk {

    public static void init(Context context, TapTapSdkOptions options, TapTapComplianceOptions complianceOptions) {
    }
}
