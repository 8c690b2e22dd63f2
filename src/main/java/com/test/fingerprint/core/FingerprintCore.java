/*
 * Each startAuthenticate makes a fresh CancellationSignal and passes it to the platform
 * authenticate call. The callbacks capture that signal and drop every event once it is cancelled,
 * so an old session never reaches the listener. A success or an error ends the session and clears
 * mCancellationSignal, while rejected reads and help messages leave it running. Every path calls
 * mResultListener, so it must be set before starting.
 */
package com.test.fingerprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.test.fingerprint.log.FPLog;

/**
 * Runs one fingerprint authentication at a time on Android's FingerprintManager and hands its
 * outcome to the listener set by setResultListener.
 */
@SuppressWarnings("deprecation")
public class FingerprintCore {

	private FingerprintManager mFingerprintManager;
	private IFingerprintResultListener mResultListener;
	/**
	 * Non-null while an authentication runs.
	 */
	private CancellationSignal mCancellationSignal;

	public interface IFingerprintResultListener {
		void onAuthenticateSuccess(String time);

		void onAuthenticateFailed(int helpId);

		void onAuthenticateError(int errMsgId);

		void onStartAuthenticateResult(boolean isSuccess);
	}

	public FingerprintCore(Context context) {
		mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
	}

	public void setResultListener(IFingerprintResultListener listener) {
		mResultListener = listener;
	}

	public boolean isSupport() {
		// The manager is null when the device offers no fingerprint service, so isSupport is the
		// check to make before the other calls.
		return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
	}

	public boolean isHasEnrolledFingerprints() {
		return mFingerprintManager.hasEnrolledFingerprints();
	}

	public boolean isAuthenticating() {
		return mCancellationSignal != null;
	}

	public void startAuthenticate() {
		final CancellationSignal signal = new CancellationSignal();
		// Taken before authenticate, so the value passed to onAuthenticateSuccess is the
		// milliseconds from start to match, as a decimal string.
		final long startTime = System.currentTimeMillis();
		mCancellationSignal = signal;
		try {
			// No crypto object, flags 0 and a null handler, so the callbacks arrive on the main
			// looper.
			mFingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					if (signal.isCanceled()) return;
					mCancellationSignal = null;
					FPLog.log("onAuthenticationSucceeded");
					mResultListener.onAuthenticateSuccess(String.valueOf(System.currentTimeMillis() - startTime));
				}

				@Override
				public void onAuthenticationFailed() {
					// The finger was read but not recognised; the sensor keeps listening.
					if (signal.isCanceled()) return;
					FPLog.log("onAuthenticationFailed");
					// The constant is passed as the code, so the listener gets the same method for
					// a rejected finger as for a help message and tells them apart only by the id.
					mResultListener.onAuthenticateFailed(FingerprintManager.FINGERPRINT_ACQUIRED_GOOD);
				}

				@Override
				public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
					if (signal.isCanceled()) return;
					FPLog.log("onAuthenticationHelp(" + helpMsgId + "," + helpString + ")");
					mResultListener.onAuthenticateFailed(helpMsgId);
				}

				@Override
				public void onAuthenticationError(int errMsgId, CharSequence errString) {
					// A cancel from cancelAuthenticate also ends here; it is not reported.
					if (signal.isCanceled()) return;
					mCancellationSignal = null;
					FPLog.log("onAuthenticationError(" + errMsgId + "," + errString + ")");
					mResultListener.onAuthenticateError(errMsgId);
				}
			}, null);
			// Reports only that the session started; outcomes come later through the callbacks.
			mResultListener.onStartAuthenticateResult(true);
		} catch (Exception e) {
			FPLog.log("startAuthenticate failed: " + e);
			// Cleared so isAuthenticating stays false when the start threw.
			mCancellationSignal = null;
			mResultListener.onStartAuthenticateResult(false);
		}
	}

	public void cancelAuthenticate() {
		if (mCancellationSignal != null) {
			// The signal is cancelled first so its callbacks see isCanceled and stay silent.
			// Clearing the field makes isAuthenticating false at once.
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}
}
