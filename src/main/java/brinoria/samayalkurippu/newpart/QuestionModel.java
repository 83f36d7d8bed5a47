package brinoria.samayalkurippu.newpart;

/**
 * Every field is a nullable String and stays null until assigned. A Java bean, so callers may use
 * either the getters and setters or Kotlin's property syntax.
 */
public class QuestionModel {
    private String id;
    private String question;
    private String cdate;
    private String username;
    private String user_id;
    private String ans_count;
    private String question_image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCdate() {
        return cdate;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAns_count() {
        return ans_count;
    }

    public void setAns_count(String ans_count) {
        this.ans_count = ans_count;
    }

    public String getQuestion_image() {
        return question_image;
    }

    public void setQuestion_image(String question_image) {
        this.question_image = question_image;
    }
}
