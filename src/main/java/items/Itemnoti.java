/*
 * Holds the values of one notification row for the notification lists, with a getter and setter
 * per field and no checks or conversions.
 */
package items;

/**
 * One stored notification row (noti_cal or notify_mark) as the notification lists show it.
 */
public class Itemnoti {
    /**
     * Fields are never validated; the int fields read 0 and the String fields read null until
     * their setters are called.
     */
    private int id;
    private String title;
    private String message;
    private String msgType;
    private int isclose;
    private String bm;
    private String urll;
    private String ntype;
    private String date;
    private String timee;
    private int ismark;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    /**
     * The accessor names keep the field names in lower case after get and set, so callers must use
     * these exact spellings.
     */
    public String getmessage() { return message; }
    public void setmessage(String message) { this.message = message; }

    public String getmsgType() { return msgType; }
    public void setmsgType(String msgType) { this.msgType = msgType; }

    /**
     * Stored and returned as a plain int, with no range check.
     */
    public int getisclose() { return isclose; }
    public void setisclose(int isclose) { this.isclose = isclose; }

    public String getbm() { return bm; }
    public void setbm(String bm) { this.bm = bm; }

    public String geturll() { return urll; }
    public void seturll(String urll) { this.urll = urll; }

    public String getntype() { return ntype; }
    public void setntype(String ntype) { this.ntype = ntype; }

    public String getdate() { return date; }
    public void setdate(String date) { this.date = date; }

    public String gettimee() { return timee; }
    public void settimee(String timee) { this.timee = timee; }

    /**
     * Like isclose, a bare int whose meaning is left to the code that reads it.
     */
    public int getismark() { return ismark; }
    public void setismark(int ismark) { this.ismark = ismark; }
}
