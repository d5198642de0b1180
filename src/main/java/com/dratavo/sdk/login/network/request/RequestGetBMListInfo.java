package com.dratavo.sdk.login.network.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filters of the consultant list; a null filter is left out of the query.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestGetBMListInfo {
    public String company_ids;
    public String branch_ids;
    public String shop_ids;
    public String position_ids;
}
