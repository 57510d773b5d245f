/*
 * Reply whose payload is a list of service categories, each with an id, a name and a sort value.
 * DataBean is Parcelable so a category can travel inside a Bundle or Intent; writeToParcel and the
 * Parcel constructor must handle the fields in one fixed order.
 */
package com.dortaria.backhome.myself.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

import java.util.List;

@NotProguard
public class ServiceTypeResponse extends BaseResponse<List<ServiceTypeResponse.DataBean>> {

    @NotProguard
    public static class DataBean implements Parcelable {

        public int class_id;
        public String name;
        public int sort;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.class_id);
            dest.writeString(this.name);
            dest.writeInt(this.sort);
        }

        public DataBean() {
        }

        /**
         * Reads class_id, name, sort in the same order writeToParcel wrote them; changing one
         * order without the other misreads the fields.
         */
        protected DataBean(Parcel in) {
            this.class_id = in.readInt();
            this.name = in.readString();
            this.sort = in.readInt();
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
