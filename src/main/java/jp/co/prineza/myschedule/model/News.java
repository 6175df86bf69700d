/*
 * Downloads newline-separated, tab-delimited news rows over HTTP GET and keeps those whose date
 * has passed and whose drop date, if any, has not. The rows are held in a list that the other
 * methods query. Two methods report whether the list has important or unimportant items. Two
 * others check read state in the trn_news_read table, where an item counts as read only if a row
 * matches both its id and its update value. getNews must run before any query, and each call adds
 * to the list built so far.
 */
package jp.co.prineza.myschedule.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.HttpUtils;

public class News {

	private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";

	/**
	 * Filled only by getNews, which appends without clearing, so calling it twice can leave
	 * duplicate items.
	 */
	private List<New> news_;

	public News() {
		this.news_ = new ArrayList<New>();
	}

	public void getNews(String url) {
		String str = HttpUtils.getStringUsingGet(url);
		// A null or empty response leaves the list as it was.
		if (null == str || 0 == str.length()) {
			return;
		}
		String[] news = str.split("\n");
		for (int i = 0; i < news.length; i++) {
			String[] contents = news[i].split("\t");
			// Rows with fewer than nine fields are skipped without notice, and fields after the
			// ninth are ignored.
			if (contents.length > 8) {
				New content = new New(Integer.valueOf(contents[0]), contents[1],
						Integer.valueOf(contents[2]), contents[3], contents[4],
						contents[5], contents[6], contents[7], contents[8]);
				if (!isDroped(content) && !isNotYet(content)) {
					this.news_.add(content);
				}
			}
		}
	}

	public List<New> getList() {
		return this.news_;
	}

	/**
	 * Returns true when the item's date lies in the future, which keeps it out of the list.
	 */
	private boolean isNotYet(New content) {
		boolean ret = false;
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		Date contentDate = null;
		try {
			contentDate = sdf.parse(content.getDate());
		} catch (ParseException e) {
			Log.w("MySchedule", e.getMessage());
			// An unparseable date counts as already published, so the item is kept.
			return ret;
		}
		ret = nowDate.before(contentDate);

		return ret;
	}

	private boolean isDroped(New content) {
		boolean ret = false;
		// An empty drop date means the item never expires.
		if (!content.getDropdate().equals("")) {
			Date nowDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
			Date dropdate = null;
			try {
				dropdate = sdf.parse(content.getDropdate());
			} catch (ParseException e) {
				Log.w("MySchedule", e.getMessage());
				// An unparseable drop date counts as not dropped, so the item is kept.
				return ret;
			}
			ret = nowDate.after(dropdate);
		}
		return ret;
	}

	public boolean hasImportant() {
		boolean ret = false;
		for (New n : news_) {
			if (n.isImportant()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public boolean hasNotImportant() {
		boolean ret = false;
		for (New n : news_) {
			if (!n.isImportant()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Stops at the first unread item. Because last_modified must equal the item's update value, an
	 * item whose update value changes counts as unread again.
	 */
	public boolean hasNotRead(SQLiteDatabase mDB) {
		boolean ret = false;
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		for (New n : news_) {
			Date newsDate = null;
			try {
				newsDate = sdf.parse(n.getDate());
			} catch (ParseException e) {
				Log.w("MySchedule", e.getMessage());
				continue;
			}
			if (nowDate.before(newsDate)) {
				continue;
			}

			Cursor cursor = mDB.query("trn_news_read",
					new String[] { "pk_trn_news_read" },
					"pk_trn_news_read = ? AND last_modified = ?",
					new String[] { String.valueOf(n.getId()), n.getUpdate() },
					null, null, null);
			if (0 == cursor.getCount()) {
				cursor.close();
				ret = true;
				break;
			} else {
				cursor.close();
			}
		}

		return ret;
	}

	/**
	 * Uses the same read test as hasNotRead but counts every match instead of stopping. It returns
	 * 0 for an empty list.
	 */
	public int getNotRead(SQLiteDatabase mDB) {
		int count = 0;
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		for (New n : news_) {
			Date newsDate = null;
			try {
				newsDate = sdf.parse(n.getDate());
			} catch (ParseException e) {
				Log.w("MySchedule", e.getMessage());
				continue;
			}
			if (nowDate.before(newsDate)) {
				continue;
			}

			Cursor cursor = mDB.query("trn_news_read",
					new String[] { "pk_trn_news_read" },
					"pk_trn_news_read = ? AND last_modified = ?",
					new String[] { String.valueOf(n.getId()), n.getUpdate() },
					null, null, null);
			if (0 == cursor.getCount()) {
				count++;
			}
			cursor.close();
		}

		return count;
	}

}
