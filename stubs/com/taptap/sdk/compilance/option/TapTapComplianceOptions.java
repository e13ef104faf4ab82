package com.taptap.sdk.compilance.option;

/**
 * Stand-in for the compliance SDK's options. The stand-in has no dialogs to configure and keeps
 * neither flag.
 */
public class TapTapComplianceOptions {

    public TapTapComplianceOptions(boolean first, boolean second) {
    }
}
