package brinoria.samayalkurippu.newpart;

/**
 * One store entry of view_kalyanastore. Every field is a nullable String and stays null until
 * assigned. A Java bean, so callers may use either the getters and setters or Kotlin's property
 * syntax.
 */
public class KalyanStoreModel {
    private String id;
    private String name;
    private String phone_no;
    private String company_name;
    private String door_delivery;
    private String ready_product;
    private String state;
    private String district;
    private String taluk;
    private String address;
    private String details;
    private String user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getDoor_delivery() {
        return door_delivery;
    }

    public void setDoor_delivery(String door_delivery) {
        this.door_delivery = door_delivery;
    }

    public String getReady_product() {
        return ready_product;
    }

    public void setReady_product(String ready_product) {
        this.ready_product = ready_product;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTaluk() {
        return taluk;
    }

    public void setTaluk(String taluk) {
        this.taluk = taluk;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
