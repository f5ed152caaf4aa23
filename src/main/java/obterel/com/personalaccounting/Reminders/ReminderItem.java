/*
 * Holds one reminder row as written to or read from AccountingDbHelper. date and registerDate are
 * strings in the layout that PersianDate.formatStorage writes and Add_reminder parses back by
 * character position. hour and minute hold the time separately, and both screens treat a personId
 * of -1 as no linked person.
 */
package obterel.com.personalaccounting.Reminders;

public class ReminderItem {
    /**
     * Row id; stays 0 on new items, whose id insertReminder assigns.
     */
    private int id;
    private String date;
    private String title;
    private int hour;
    private int minute;
    private String notes;
    private int personId;
    private String registerDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getMinute() {
        return minute;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public int getPersonId() {
        return personId;
    }

    public String getTitle() {
        return title;
    }

    public String getNotes() {
        return notes;
    }

    public String getRegisterDate() {
        return registerDate;
    }
}
