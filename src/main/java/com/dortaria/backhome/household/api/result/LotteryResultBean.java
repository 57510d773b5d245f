/*
 * Holds one prize result as three strings: status, keys and name. It implements Parcelable so it
 * can travel inside LuckDrawStatusResponse.DataBean as an intent extra. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, or the values land in the wrong
 * fields after the parcel is read back.
 */
package com.dortaria.backhome.household.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;

@NotProguard
public class LotteryResultBean implements Parcelable{

        public String status;
        public String keys;
        public String name;

        @Override
        public int describeContents() {
                return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(status);
                parcel.writeString(keys);
                parcel.writeString(name);
        }

        public LotteryResultBean() {
        }

        protected LotteryResultBean(Parcel parcel) {
                status = parcel.readString();
                keys = parcel.readString();
                name = parcel.readString();
        }

        /**
         * Parcelable needs this public static CREATOR field to rebuild instances, and
         * readParcelable in LuckDrawStatusResponse.DataBean relies on it.
         */
        public static final Creator<LotteryResultBean> CREATOR = new Creator<LotteryResultBean>() {
                public LotteryResultBean createFromParcel(Parcel source) {
                        return new LotteryResultBean(source);
                }

                public LotteryResultBean[] newArray(int size) {
                        return new LotteryResultBean[size];
                }
        };
}
