/*
 * A plain data holder for counselor request fields. Lombok generates the accessors, equals,
 * hashCode, toString, a builder, and no-args and all-args constructors.
 */
package com.dratavo.sdk.crm.network.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestCounselorInfo {
    public int loginserver_id;
    public int counselor_id;
    public String name;
    public String surname;
    public String phone;
    public String email;
    /**
     * Gender is an int here, whereas CounselorInfo holds it as a String.
     */
    public int gender;
    public String register_date;
    public String memo;
    public int company_id;
    public int branch_id;
    public int store_id;
    public int rank_id;
    public int program_code_id;
    public int license_version_id;
}
