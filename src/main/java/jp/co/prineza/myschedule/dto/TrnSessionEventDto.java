/*
 * Mutable pair that links an fkTrnSession integer to an eventId string. They start at 0 and empty
 * until the setters run.
 */
package jp.co.prineza.myschedule.dto;

public class TrnSessionEventDto {
    private int fkTrnSession = 0;
    private String eventId = "";

    public int getFkTrnSession() {
        return fkTrnSession;
    }

    public void setFkTrnSession(int fkTrnSession) {
        this.fkTrnSession = fkTrnSession;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
