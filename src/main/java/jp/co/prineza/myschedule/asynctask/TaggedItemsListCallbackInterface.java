package jp.co.prineza.myschedule.asynctask;

import java.util.List;

import jp.co.prineza.myschedule.dto.TaggedItemsDto;

/**
 * 
 * タグ利用一覧処理終了後処理コールバックインタフェース
 *
 */
public interface TaggedItemsListCallbackInterface {

	/**
	 * コールバック
	 * @param dto 検索結果
	 */
	void onReadResult(List<TaggedItemsDto> dto);

}
