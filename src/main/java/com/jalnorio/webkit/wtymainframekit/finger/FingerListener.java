/*
 * Receives the events of one listening run. The error and help callbacks pass the system's codes
 * through unchanged, while onFail adds a text and is used both for errors and for a finger that
 * does not match.
 */
package com.jalnorio.webkit.wtymainframekit.finger;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Results of one fingerprint listening run of JsFingerUtils.
 */
public interface FingerListener {
    void onStartListening();

    void onStopListening();

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void onSuccess(FingerprintManager.AuthenticationResult result);

    /**
     * isNormal: a finger was read but not recognised; otherwise info tells what went wrong.
     */
    void onFail(boolean isNormal, String info);
}
