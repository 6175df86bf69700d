package jp.co.prineza.myschedule.model.util;

public class MapUtils {
	
	/**
	 * 日本測地系の緯度を世界測地系に変換する（geodeticが1のときのみ変換）
	 * 世界測地系の緯度 = Ta - 0.00010695 * Ta + 0.000017464 * Oa + 0.0046017
	 * Ta:日本測地系の緯度、Oa:日本測地系の経度
	 * @param latitude
	 * @param longitude
	 * @param geodetic
	 * @return 世界測地系の緯度
	 */
	public static double convertToWorldDatumLatitude(double latitude, double longitude, int geodetic) {
		// Converts only when geodetic is 1. For example, 35.0 and 135.0 give 35.0 − 0.00374325 +
		// 0.00235764 + 0.0046017 = 35.00321609.
		if (geodetic == 1) {
			return latitude - 0.00010695 * latitude + 0.000017464 * longitude + 0.0046017;
		}
		return latitude;
	}
	
	
	/**
	 * 日本測地系の経度を世界測地系に変換する（geodeticが1のときのみ変換）
	 * 世界測地系の経度 = Oa - 0.000046038 * Ta - 0.000083043 * Oa + 0.010040
	 * Ta:日本測地系の緯度、Oa:日本測地系の経度
	 * @param latitude
	 * @param longitude
	 * @param geodetic
	 * @return 世界測地系の経度
	 */
	public static double convertToWorldDatumLongitude(double latitude, double longitude, int geodetic) {
		// Same inputs give 135.0 − 0.00161133 − 0.011210805 + 0.01004 ≈ 134.99721787.
		if (geodetic == 1) {
			return longitude - 0.000046038 * latitude - 0.000083043 * longitude + 0.010040;
		} 
		return longitude;
	}

}
