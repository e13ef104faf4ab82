package com.taptap.sdk.compilance;

import java.util.Map;

/**
 * Stand-in for the compliance SDK's result callback.
 */
public interface TapTapComplianceCallback {

    void onComplianceResult(int code, Map<String, ?> extras);
}
