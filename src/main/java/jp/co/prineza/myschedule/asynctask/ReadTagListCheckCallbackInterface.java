package jp.co.prineza.myschedule.asynctask;

import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameCheckDto;

/**
 * タグ名群読み込み(チェック情報付き)用非同期処理コールバック
 */
public interface ReadTagListCheckCallbackInterface {

	/*
	 * 読み込み結果のコールバック
	 *
	 * @param result タグ群リスト
	 */
	public void onReadResult(List<IdNameCheckDto> result);
}
