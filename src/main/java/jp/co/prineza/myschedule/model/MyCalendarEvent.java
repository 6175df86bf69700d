/*
 * Mutable holder for one calendar event's text, start and end times and reminder settings; both
 * times default to the moment of construction.
 */
package jp.co.prineza.myschedule.model;

import java.util.Calendar;

class MyCalendarEvent {
    public String title_ = "";
    public String eventLocation_ = "";
    public String description_ = "";
    public Calendar dtstart_ = Calendar.getInstance();
    public Calendar dtend_ = Calendar.getInstance();
    public int alert_ = 0;
    public int alertTime_ = 0; // リマインダー設定値

    public MyCalendarEvent() {}
}
