/*
 * Holds the package's custom permission names as string constants in a nested permission class.
 */
package jp.co.prineza.myschedule.model;

public final class Manifest {

	public final static class permission {
		public static final String C2D_MESSAGE = "jp.co.prineza.myschedule.jsphcs27.permission.C2D_MESSAGE";

		public static final String MAPS_RECEIVE = "jp.co.prineza.myschedule.jsphcs27.permission.MAPS_RECEIVE";
	}
}
