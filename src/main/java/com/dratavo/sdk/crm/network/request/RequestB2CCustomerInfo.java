/*
 * Builder writes into a single instance, and build() hands back that same object. Fields left
 * unset stay 0 or null. Only register_date and program_code_id can be changed after building, and
 * program_code_id can be set only that way, since Builder has no method for it.
 */
package com.dratavo.sdk.crm.network.request;

/**
 * A B2C customer record sent to the CRM. Hand-written builder and accessors in Lombok's form
 * (getLoginserver_id, setRegister_date, ...), since Kotlin callers can't see Lombok's.
 */
public class RequestB2CCustomerInfo {
    /**
     * Present here but not in the B2B request.
     */
    private int loginserver_id;
    private int customer_id;
    private String customer_name;
    private String surname;
    private String phone;
    private String email;
    private int gender;
    private int age;
    private String birth;
    private String register_date;
    private int skin_color_group_id;
    private int ethnicity_id;
    private String address;
    private String city;
    private String state;
    private String notes;
    private int program_code_id;
    private int license_version_id;

    public RequestB2CCustomerInfo() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getLoginserver_id() { return loginserver_id; }
    public int getCustomer_id() { return customer_id; }
    public String getCustomer_name() { return customer_name; }
    public String getSurname() { return surname; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public int getGender() { return gender; }
    public int getAge() { return age; }
    public String getBirth() { return birth; }
    public String getRegister_date() { return register_date; }
    /**
     * Can be filled in after build(), for example once the request is ready to send.
     */
    public void setRegister_date(String register_date) { this.register_date = register_date; }
    public int getSkin_color_group_id() { return skin_color_group_id; }
    public int getEthnicity_id() { return ethnicity_id; }
    public String getAddress() { return address; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getNotes() { return notes; }
    public int getProgram_code_id() { return program_code_id; }
    /**
     * Builder has no program_code_id method, so this setter is the only way to set it.
     */
    public void setProgram_code_id(int program_code_id) { this.program_code_id = program_code_id; }
    public int getLicense_version_id() { return license_version_id; }

    public static class Builder {
        /**
         * Created along with the Builder; every setter call writes into this one object.
         */
        private final RequestB2CCustomerInfo info = new RequestB2CCustomerInfo();

        public Builder loginserver_id(int loginserver_id) { info.loginserver_id = loginserver_id; return this; }
        public Builder customer_id(int customer_id) { info.customer_id = customer_id; return this; }
        public Builder customer_name(String customer_name) { info.customer_name = customer_name; return this; }
        public Builder surname(String surname) { info.surname = surname; return this; }
        public Builder phone(String phone) { info.phone = phone; return this; }
        public Builder email(String email) { info.email = email; return this; }
        public Builder gender(int gender) { info.gender = gender; return this; }
        public Builder age(int age) { info.age = age; return this; }
        public Builder birth(String birth) { info.birth = birth; return this; }
        public Builder skin_color_group_id(int skin_color_group_id) { info.skin_color_group_id = skin_color_group_id; return this; }
        public Builder ethnicity_id(int ethnicity_id) { info.ethnicity_id = ethnicity_id; return this; }
        public Builder address(String address) { info.address = address; return this; }
        public Builder city(String city) { info.city = city; return this; }
        public Builder state(String state) { info.state = state; return this; }
        public Builder notes(String notes) { info.notes = notes; return this; }
        public Builder license_version_id(int license_version_id) { info.license_version_id = license_version_id; return this; }

        /**
         * Returns the same object on every call, not a copy. Two builds from one Builder share it,
         * and later builder calls change what was already returned.
         */
        public RequestB2CCustomerInfo build() {
            return info;
        }
    }
}
