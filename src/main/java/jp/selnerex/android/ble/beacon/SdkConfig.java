/*
 * Decides once, from the device model, whether lost LE scan callbacks need a restart-based
 * recovery, and derives beacon timing from that flag. When recovery is on, the getters step
 * through fixed arrays of timeouts and restart delays, one entry per call, wrapping at the end;
 * when it is off they return -1. The static fields depend on declaration order: MODEL must be set
 * before NEED_LESCAN_RECOVERY, and that flag before BEACON_EXPIRED_TIME.
 */
package jp.selnerex.android.ble.beacon;

import android.os.Build;
import android.os.SystemClock;

class SdkConfig {
	private static final String LOG_TAG = "BeaconSdk";
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false;
	private static final String LOG_NAME = SdkConfig.class.getSimpleName() + ".";

	private static final long TIMEUNIT_SEC = 1 * 1000;
	private static final long TIMEUNIT_MIN = 60 * TIMEUNIT_SEC;
	private static final long TIMEUNIT_HOUR = 60 * TIMEUNIT_MIN;

	/**
	 * Upper-cased once so the prefix checks ignore case.
	 */
	private static final String MODEL = Build.MODEL.toUpperCase();
	public static boolean isNexus4(){
		return MODEL.startsWith("NEXUS 4");
	}
	public static boolean isNexus7(){
		return MODEL.startsWith("NEXUS 7");
	}

	/**
	 * Need LeScan Recovery?
	 *
	 * If onLeScan callbacks are lost,
	 * it is necessary to be restarted LeScan.
	 */
	public static final boolean NEED_LESCAN_RECOVERY = shouldLeScanRecovery();
	private static final boolean shouldLeScanRecovery(){
		return (isNexus4() || isNexus7()); // currently Nexus4 and 7 uses this recovery
	}
	private static final long LESCAN_CALLBACK_TIMEOUT_DEFAULT = 800L;
	private static final long LESCAN_RESTART_DELAY_DEFAULT = 200L;
	// set callback timeout duration (ary)
	static final long[] LESCAN_CALLBACK_TIMEOUT = {
			800L, 1000L, 700L, 1200L, 1100L
	};
	/**
	 * Starts at -1 so the first call reads index 0: 800, then 1000, 700, 1200, 1100, then 800
	 * again.
	 */
	private volatile static int sLeScanCallbackTimeoutCounter = -1;
	// set restart delay duration (ary)
	static final long[] LESCAN_RESTART_DELAY = {
			200L, 70L, 130L, 110L
	};
	private volatile static int sLeScanRestartDelayCounter = -1;

	public final static long getLeScanCallbackTimeout(){
		return (! NEED_LESCAN_RECOVERY ? -1
				: LESCAN_CALLBACK_TIMEOUT[
				sLeScanCallbackTimeoutCounter = (sLeScanCallbackTimeoutCounter + 1) % LESCAN_CALLBACK_TIMEOUT.length
						]);
	}
	public final static long getLeScanRestartDelay(){
		return (! NEED_LESCAN_RECOVERY ? -1
				: LESCAN_RESTART_DELAY[
				sLeScanRestartDelayCounter = (sLeScanRestartDelayCounter + 1) % LESCAN_RESTART_DELAY.length
						]);
	}
	/**
	 * Advances the same restart-delay cycle as getLeScanRestartDelay; the first call gives 200 +
	 * 900 = 1100.
	 */
	public final static long getLeScanCallbackTimeoutInSweep(){
		return (! NEED_LESCAN_RECOVERY ? -1
				: getLeScanRestartDelay() + 900);
	}

	public static long elapsedRealtime(){
		return SystemClock.elapsedRealtime();
	}

	// Beacon detect/expire parameter is changed by NEED_LESCAN_RECOVERY
	public static final long BEACON_SWEEP_INTERVAL = 1 * TIMEUNIT_SEC;
	/**
	 * 20 s with recovery, 10 s without.
	 */
	public static final long BEACON_EXPIRED_TIME = (NEED_LESCAN_RECOVERY ? 10 + 10 : 10) * TIMEUNIT_SEC;
	/**
	 * Nine sweep intervals less than expiry: 11 s with recovery, 1 s without.
	 */
	public static final long BEACON_PROXIMITY_TIMEOUT = BEACON_EXPIRED_TIME - BEACON_SWEEP_INTERVAL * 9;
	public static final long LESCAN_AUTOSTOP_TIMEOUT = 30 * TIMEUNIT_MIN;

	public static final long REGION_REQUEST_STATE_TIMEOUT = 3 * TIMEUNIT_SEC;
	public static final long MONITORING_EXPIRATION_TIMEOUT = 10 * TIMEUNIT_SEC;
}
