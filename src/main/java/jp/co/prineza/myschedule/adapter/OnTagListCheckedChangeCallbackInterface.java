/*
 * Callback fired when a tag's checked state changes, passing that tag's item.
 */
package jp.co.prineza.myschedule.adapter;

import jp.co.prineza.myschedule.dto.IdNameCheckDto;

/**
 * タグ選択時にコールバックするインターフェース
 *
 */
public interface OnTagListCheckedChangeCallbackInterface {
    void onTagListCheckedChange(IdNameCheckDto item);
}
