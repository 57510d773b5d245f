/*
 * Holds the data of an identity card recognition reply as the BaseResponse payload: number, name,
 * sex, birth, address, issuing authority and validity text, all kept as strings.
 */
package com.dortaria.backhome.myself.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.io.Serializable;

@NotProguard
public class IdCardOcrResponse extends BaseResponse<IdCardOcrResponse.IdData> {

    @NotProguard
    public class IdData implements Serializable {

        public String id_number;
        public String name;
        public String sex;
        public String birth;
        public String address;
        public String authority;
        public String valid_date;
    }
}
