// A device stand-in (host set-up for tests): the device's calendar provider (authority
// com.android.calendar), which Robolectric does not have. A small in-memory SQLite store of the
// CalendarContract columns that StdCalendar uses: calendars (_id, calendar_displayName,
// calendar_access_level) and events (_id, calendar_id, title, eventLocation, description, dtstart,
// dtend, eventTimezone); query of both tables and of one event, insert into both (a test adds the
// device's calendars as a sync adapter would), delete of events. Tests and the start register it,
// holding the device's calendars, with install(names).
package jp.co.prineza.myschedule.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeviceCalendarProvider extends ContentProvider {
	private static final int CALENDARS = 1;
	private static final int EVENTS = 2;
	private static final int EVENT_ID = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
	}

	private SQLiteDatabase db;

	/** Registers the provider for com.android.calendar and adds the device's calendars, as a sync adapter would. */
	public static void install(String... calendarNames) {
		Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
		for (String name : calendarNames) {
			ContentValues v = new ContentValues();
			v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
			RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT, "
				+ "calendar_access_level INTEGER DEFAULT " + CalendarContract.Calendars.CAL_ACCESS_OWNER + ")");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL, "
				+ "title TEXT, eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
		case EVENTS:
			return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
		case EVENT_ID:
			return db.query("events", projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
		default:
			throw new IllegalArgumentException("unknown uri " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case CALENDARS:
			return ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, db.insertOrThrow("calendars", null, values));
		case EVENTS:
			if (!values.containsKey(CalendarContract.Events.CALENDAR_ID) || !values.containsKey(CalendarContract.Events.DTSTART)
					|| !values.containsKey(CalendarContract.Events.EVENT_TIMEZONE)) {
				// the platform provider refuses an event without these
				throw new IllegalArgumentException("calendar_id, dtstart and eventTimezone are required");
			}
			return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, db.insertOrThrow("events", null, values));
		default:
			throw new IllegalArgumentException("unknown uri " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != EVENT_ID) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		return db.delete("events", "_id=?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("StdCalendar does not update");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
