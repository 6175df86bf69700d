/*
 * Builds and shows a quick-action popup menu anchored on a view, offering only the item types
 * present as keys in the map given to the constructor. show() builds a table of all nine items
 * with icon and title, then adds the requested ones in ascending key order, each with a display
 * status derived from the map's value. A click dismisses the popup and either notifies the
 * listener with the item type and status, or opens a second-level list for bookmark or read
 * status. Each sub-list replaces the shared QAction_, and its back entry calls show() to rebuild
 * the main menu.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.prineza.myschedule.model.util.ResourceConverter;

import yanzm.products.quickaction.lib.ActionItem;
import yanzm.products.quickaction.lib.QuickAction;

/**
 * ポップアップリスト作成
 *
 */
public class PopupList
{
	/**
	 * Item type keys; they also fix display order, because show() walks its table with keyAt in
	 * ascending key order.
	 */
	public static final int BOOKMARK = 0;
	public static final int NOTE = 1;
	public static final int TAG = 2;
	public static final int READ_STATUS = 3;
	public static final int RATE = 4;
	public static final int DETAIL = 5;
	public static final int ROOT = 6;
	public static final int SAVE_PDF = 7;
	public static final int PRINT = 8;

	/**
	 * Extra bookmark states a caller may pass; either one makes the bookmark item open the
	 * exhibitor choice list instead of notifying the listener directly.
	 */
	public static final int BOOKMARK_EX_OFF = 3;
	public static final int BOOKMARK_EX_ON_SCHEDULE = 4;

	//ポップアップメニューのステータス定数
	public static final int STATUS_OFF = 0;
	public static final int STATUS_ON = 1;
	public static final int STATUS_NONE = 2;

	//出展社ブックマーク対応関数ID
	public static final int CHOICE_SET_SCHEDULE = 20;
	public static final int CHOICE_ONLY_BOOKMARK = 21;
	/**
	 * Never passed to the listener: choosing it reopens the main popup through show().
	 */
	public static final int CHOICE_BACK = 22;
	public static final int CHOICE_CONFIRM_SCHEDULE = 23;
	public static final int CHOICE_DELETE = 24;

	private Resources Resources_ = null;

	/**
	 * Maps item type to its status; only types present as keys are shown, and the value drives
	 * both the displayed status and what a click does.
	 */
	private SparseIntArray List_ = null;

	/**
	 * Created by show() and replaced by each sub-list, so dismiss() and isShowing() must only be
	 * called after show().
	 */
	private QuickAction QAction_ = null;

	private View BasePointView_ = null;
	/**
	 * May stay null; clicks then only dismiss the popup or open a sub-list.
	 */
	private PopupListOnItemClickListener Listener_ = null;

	/**
	 * ポップアップアイテムクラス
	 *
	 */
	class listHolder
	{
		public int IconRes_;	//リソースアイコンID
		public String Text_;	//表示文字列

		public listHolder( int Res, String Text )
		{
			IconRes_ = Res;
			Text_ = Text;
		}
	}

	public PopupList( Context ctx, View BasePointView, SparseIntArray functionList )
	{
		List_ = functionList;
		Resources_ = ctx.getResources();
		BasePointView_ = BasePointView;
	}

	/**
	 * ポップアップリスト表示
	 *
	 */
	public void show()
	{
		SparseArray<listHolder> listMaster = new SparseArray<listHolder>();
		int id;

		id = ResourceConverter.convertId( R.string.ja_popupListBookmarkOn );
		listHolder h = new listHolder( R.drawable.pop_bookmark, Resources_.getString( id ) );
		listMaster.append( BOOKMARK, h );
		id = ResourceConverter.convertId( R.string.ja_popupListMemo );
		listMaster.append( NOTE, new listHolder( R.drawable.pop_memo, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListTag );
		listMaster.append( TAG, new listHolder( R.drawable.mylist_tag, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListReadStatus );
		listMaster.append( READ_STATUS, new listHolder( R.drawable.mylist_read_status, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListRate );
		listMaster.append( RATE, new listHolder( R.drawable.mylist_rate, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListDetail );
		listMaster.append( DETAIL, new listHolder( R.drawable.pop_info, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListRoot );
		listMaster.append( ROOT, new listHolder( R.drawable.pop_navi, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListSavePdf );
		listMaster.append( SAVE_PDF, new listHolder( R.drawable.dl_pdf, Resources_.getString( id ) ) );
		id = ResourceConverter.convertId( R.string.ja_popupListPrint );
		listMaster.append( PRINT, new listHolder( R.drawable.mylist_print, Resources_.getString( id ) ) );

		QAction_ = new QuickAction( BasePointView_, R.layout.popup, 2 );

		// Example: keys {NOTE, DETAIL} in List_ give a two-item popup, note first, because the
		// master table is scanned in key order.
		for( int i = 0; i < listMaster.size(); i++ ) {
			final int type = listMaster.keyAt( i );
			if( List_.indexOfKey( type ) >= 0 ) {
				final listHolder holder = listMaster.get( type );
				ActionItem aItem = new ActionItem();
				aItem.setIcon( Resources_.getDrawable( holder.IconRes_ ) );
				aItem.setTitle( holder.Text_ );
				final int status = List_.get( type );
				// Status values that match no case below keep STATUS_NONE.
				aItem.setStatus( STATUS_NONE );
				if( type == BOOKMARK ) {
					if( status == BOOKMARK_EX_OFF || status == BOOKMARK_EX_ON_SCHEDULE ) {
						// Both extended bookmark states get status 3, which has no named constant
						// here.
						aItem.setStatus( 3 );
					} else {
						switch( status ) {
						case STATUS_OFF:
							aItem.setStatus( STATUS_OFF );
							break;
						case STATUS_ON: {
							aItem.setStatus( STATUS_ON );
							// When the bookmark is on, the title becomes the bookmark-off text, so
							// the entry offers the opposite action.
							int idOff = ResourceConverter.convertId( R.string.ja_popupListBookmarkOff );
							aItem.setTitle( Resources_.getString( idOff ) );
							break;
							}
						}
					}
				} else {
					if( type == READ_STATUS ) {
						// The read-status item always gets status 3; its stored value is used only
						// later, to mark the current choice in showReadStatusList.
						aItem.setStatus( 3 );
					} else {
						switch( status ) {
						case STATUS_OFF:
							aItem.setStatus( STATUS_OFF );
							break;
						case STATUS_ON:
							aItem.setStatus( STATUS_ON );
							break;
						}
					}
				}

				aItem.setOnClickListener( new View.OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						QAction_.dismiss();

						// type and status are captured when the item is built, so a click reports
						// the values from show() time.
						switch( type ) {
						case BOOKMARK: {
							if( status == BOOKMARK_EX_OFF || status == BOOKMARK_EX_ON_SCHEDULE ) {
								showExhibitorBookmarkList( type, status );
							} else {
								if( Listener_ != null ) {
									Listener_.onItemClick( BOOKMARK, status );
								}
							}
							break;
							}
						case READ_STATUS:
							showReadStatusList( type, status );
							break;
						default:
							if( Listener_ != null ) {
								Listener_.onItemClick( type, status );
							}
							break;
						}
					}
				} );

				QAction_.addActionItem( aItem );
			}
		}

		QAction_.show();
	}

	/**
	 * 出展社ブックマークリスト表示
	 *
	 */
	private void showExhibitorBookmarkList( int type, int status )
	{
		int id;
		String[] items = null;
		int[] ids = null;
		switch( status ) {
		case BOOKMARK_EX_ON_SCHEDULE:
			id = ResourceConverter.convertId( R.array.ja_popupListExhibitorConfirmDel );
			items = Resources_.getStringArray( id );
			ids = new int[] { CHOICE_CONFIRM_SCHEDULE, CHOICE_DELETE, CHOICE_BACK };
			break;
		default:
			id = ResourceConverter.convertId( R.array.ja_popupListExhibitorRegist );
			items = Resources_.getStringArray( id );
			ids = new int[] { CHOICE_SET_SCHEDULE, CHOICE_ONLY_BOOKMARK, CHOICE_BACK };
			break;
		}

		// The string array must line up with ids: entry i is tagged ids[i], so it may hold at most
		// three entries.
		QAction_ = new QuickAction( BasePointView_, R.layout.popup, 4 );

		int num = items.length;
		for( int i = 0; i < num; i++ ) {
			ActionItem item = new ActionItem();

			item.setTitle( items[i] );
			item.setTag( ids[i] );
			int stat = STATUS_OFF;
			// Only the back entry is shown with no status; the other two choices show STATUS_OFF.
			if( ids[i] == CHOICE_BACK ) {
				stat = STATUS_NONE;
			}
			item.setStatus( stat );
			item.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					QAction_.dismiss();
					// The tag is the choice ID; it is sent as the status argument with BOOKMARK as
					// the item ID.
					if( (Integer)v.getTag() != CHOICE_BACK ) {
						if( Listener_ != null ) {
							Listener_.onItemClick( BOOKMARK, (Integer)v.getTag() );
						}
					} else {
						show();
					}
				}
			} );

			QAction_.addActionItem( item );
		}

		QAction_.show();
	}

	private void showReadStatusList( int type, int status )
	{
		int id;
		String[] items = null;
		int[] ids = null;
		id = ResourceConverter.convertId( R.array.ja_popupListReadStatusDetail );
		items = Resources_.getStringArray( id );
		// Choice IDs 0 to 3 are the read states and match the status passed in; the string array
		// must have at most five entries in this order.
		ids = new int[] { 0, 1, 2, 3, CHOICE_BACK };

		QAction_ = new QuickAction( BasePointView_, R.layout.popup, 3 );

		int num = items.length;
		for( int i = 0; i < num; i++ ) {
			ActionItem item = new ActionItem();

			item.setTitle( items[i] );
			int stat = STATUS_OFF;
			// Marks the current state: status 2 makes the third entry ON and the others OFF, with
			// back set to NONE.
			if( ids[i] == status ) {
				stat = STATUS_ON;
			}
			if( ids[i] == CHOICE_BACK ) {
				stat = STATUS_NONE;
			}
			item.setStatus( stat );
			item.setTag( ids[i] );
			item.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					QAction_.dismiss();
					if( (Integer)v.getTag() != CHOICE_BACK ) {
						if( Listener_ != null ) {
							Listener_.onItemClick( READ_STATUS, (Integer)v.getTag() );
						}
					} else {
						show();
					}
				}
			} );

			QAction_.addActionItem( item );
		}

		QAction_.show();
	}

	/**
	 * ポップアップリスト破棄
	 *
	 */
	public void dismiss()
	{
		QAction_.dismiss();
	}

	/**
	 * ポップアップリスト表示状態取得
	 *
	 */
	public boolean isShowing()
	{
		return QAction_.isShowing();
	}

	/**
	 * ポップアップリスト選択イベントリスナー設定
	 *
	 */
	public void setClickListener( PopupListOnItemClickListener listener )
	{
		Listener_ = listener;
	}
}
