package jp.co.prineza.myschedule.asynctask;

import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameNumberDto;

/**
 * タグ名群読み込み用非同期処理コールバック
 */
public interface ReadTagListCallbackInterface {

	/*
	 * 読み込み結果のコールバック
	 *
	 * @param result タグ群リスト
	 */
	public void onReadResult(List<IdNameNumberDto> result);
}
