/*
 * Response wrapper for getDecorationStyle. Its data holds two lists, type entries and style
 * entries, each with an int id, a name, a creation time string and an int sort value.
 */
package com.dortaria.backhome.household.api.result;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class HouseDecorationStyleResponse extends BaseResponse<HouseDecorationStyleResponse.DataBean>{

    @NotProguard
    public static class DataBean {
        public List<TypeBean> type;
        public List<StyleBean> style;

        @NotProguard
        public static class TypeBean {
            /**
             * Has the same name as the t_id form field that saveDecoration sends as its typeId
             * argument.
             */
            public int t_id;
            public String name;
            public String create_time;
            public String square;
            public int sort;

            /**
             * Joins name and square with a space: name "A" and square "90" give "A 90", and a null
             * field prints as "null".
             */
            @Override
            public String toString() {
                return name + " " + square;
            }
        }

        @NotProguard
        public static class StyleBean {
            /**
             * Has the same name as the s_id form field that saveDecoration sends as its styleId
             * argument.
             */
            public int s_id;
            public String name;
            public String create_time;
            public int sort;

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
