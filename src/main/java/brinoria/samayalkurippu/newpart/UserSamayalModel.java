/*
 * Holds one recipe's nine text fields with no logic of its own: each getter returns what its
 * setter last stored, with nothing checked or converted.
 */
package brinoria.samayalkurippu.newpart;

/**
 * One user recipe as the lists read it: every field a nullable String, null until assigned. A Java
 * bean, so callers may use either the getters and setters or Kotlin's property syntax.
 */
public class UserSamayalModel {
    /**
     * Kotlin callers reach these as samayal_cat_id, thevaiyana_porul and so on, the getter names
     * with their first letter lowered.
     */
    private String samayal_cat_id;
    private String category;
    private String title;
    private String id;
    private String thevaiyana_porul;
    private String seimurai;
    private String img1;
    private String img2;
    private String user_id;

    public String getSamayal_cat_id() {
        return samayal_cat_id;
    }

    /**
     * Setters accept null and replace the old value, so a later set can clear a field.
     */
    public void setSamayal_cat_id(String samayal_cat_id) {
        this.samayal_cat_id = samayal_cat_id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThevaiyana_porul() {
        return thevaiyana_porul;
    }

    public void setThevaiyana_porul(String thevaiyana_porul) {
        this.thevaiyana_porul = thevaiyana_porul;
    }

    public String getSeimurai() {
        return seimurai;
    }

    public void setSeimurai(String seimurai) {
        this.seimurai = seimurai;
    }

    /**
     * img1 and img2 are independent: setting one never touches the other, and either may stay
     * null.
     */
    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
