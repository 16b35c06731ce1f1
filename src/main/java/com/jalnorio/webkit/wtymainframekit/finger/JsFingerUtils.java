/*
 * Wraps FingerprintManager for fingerprint checks. The manager exists only on API 23 and later, so
 * on older devices every call reports that there is no sensor. isFinger returns a status text, and
 * startListening runs one authentication, reporting to a FingerListener. Starting a run first
 * cancels the previous one, and cancelListening ends the current run.
 */
package com.jalnorio.webkit.wtymainframekit.finger;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint check over FingerprintManager (API 23).
 */
public class JsFingerUtils {
    private Context mContext;
    private FingerprintManager manager;
    private CancellationSignal cancellationSignal;
    private FingerListener listener;

    public JsFingerUtils(Context context) {
        mContext = context;
        // Below API 23 manager stays null, and both isFinger and startListening report that there
        // is no sensor.
        if (Build.VERSION.SDK_INT >= 23) {
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        }
    }

    /**
     * Status text; it holds "没有" when the device has no sensor or no enrolled finger.
     */
    @TargetApi(23)
    public String isFinger() {
        if (manager == null) {
            return "没有指纹识别模块";
        }
        // The manager throws SecurityException when the fingerprint permission is missing.
        try {
            if (!manager.isHardwareDetected()) {
                return "没有指纹识别模块";
            }
            if (!manager.hasEnrolledFingerprints()) {
                return "没有录入指纹";
            }
        } catch (SecurityException e) {
            return "没有指纹识别权限";
        }
        return "支持指纹识别";
    }

    @TargetApi(23)
    public void startListening(final FingerListener fingerListener) {
        // The listener is stored before the cancel below, so cancelling a previous run delivers
        // onStopListening to this new listener.
        listener = fingerListener;
        if (manager == null) {
            fingerListener.onFail(false, "没有指纹识别模块");
            return;
        }
        cancelListening();
        cancellationSignal = new CancellationSignal();
        fingerListener.onStartListening();
        try {
            // With a null crypto object the check only confirms that an enrolled finger matches;
            // no key is tied to the result.
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    fingerListener.onAuthenticationError(errorCode, errString);
                    // Every error reaches the listener twice: first with its raw code, then as
                    // onFail(false) with the system text.
                    fingerListener.onFail(false, errString == null ? "" : errString.toString());
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    fingerListener.onAuthenticationHelp(helpCode, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    fingerListener.onSuccess(result);
                }

                @Override
                public void onAuthenticationFailed() {
                    // A finger that does not match; the run continues listening after this.
                    fingerListener.onFail(true, "指纹识别失败");
                }
            }, null);
        } catch (SecurityException e) {
            fingerListener.onFail(false, "没有指纹识别权限");
        }
    }

    /**
     * Acts only while a run is active. Clearing the signal means a second call does not report
     * onStopListening again.
     */
    public void cancelListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            if (listener != null) {
                listener.onStopListening();
            }
        }
    }
}
