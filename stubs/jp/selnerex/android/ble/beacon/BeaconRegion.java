// Stand-in for the selnerex BLE beacon SDK's BeaconRegion (the SDK is not to be had): the beacons of one UUID, and
// of one major / minor unless these are negative (any).
package jp.selnerex.android.ble.beacon;

import java.util.UUID;

public class BeaconRegion {

	public enum RegionState {
		Inside,
		Outside,
		Unknown
	}

	private final UUID uuid;
	private final int major;
	private final int minor;
	private final String identifier;

	public BeaconRegion(UUID uuid, int major, int minor, String identifier) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	boolean contains(Beacon beacon) {
		return uuid.equals(beacon.uuid)
				&& (major < 0 || major == beacon.getMajor())
				&& (minor < 0 || minor == beacon.getMinor());
	}
}
