/*
 * Callback fired when a tagged item's button is pressed, passing that item.
 */
package jp.co.prineza.myschedule.adapter;

import jp.co.prineza.myschedule.dto.TaggedItemsDto;

/**
 * タグ付きアイテムのボタン押下時にコールバックするインターフェース
 */
public interface OnTaggedItemsButtonClickCallbackInterface {
    void OnTaggedItemsButtonClick(TaggedItemsDto item);
}
