/*
 * Holds a facility id together with its distance from the current position, for sorting.
 */
package jp.co.prineza.myschedule.model;

/**
 * 施設一覧の並べ替え用データ（施設IDと現在地からの距離）
 */
public class SortData {

	/** 施設ID（pk_trn_sisetu） */
	int id_;

	/** 現在地からの距離（メートル、現在地が分からない時は0） */
	int distance_;

	public SortData(int id, int distance) {
		id_ = id;
		distance_ = distance;
	}
}
