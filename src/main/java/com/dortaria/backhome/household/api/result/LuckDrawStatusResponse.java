/*
 * Response wrapper for getLuckDrawStatus. Its data bean is Parcelable so PrizeDrawActivity.start
 * can pass it as an intent extra. There, type picks the layout, content is shown for types other
 * than 1 and 2, and lotteryResult fills the win text.
 */
package com.dortaria.backhome.household.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;
import com.dortaria.backhome.common.network.BaseResponse;

@NotProguard
public class LuckDrawStatusResponse extends BaseResponse<LuckDrawStatusResponse.DataBean>{

    @NotProguard
    public static class DataBean implements Parcelable{
        public int type;
        public String content;
        public LotteryResultBean lotteryResult;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here (type, content, lotteryResult) must match the read order in the
            // Parcel constructor below.
            dest.writeInt(this.type);
            dest.writeString(this.content);
            dest.writeParcelable(this.lotteryResult, flags);
        }

        public DataBean() {
        }

        protected DataBean(Parcel in) {
            this.type = in.readInt();
            this.content = in.readString();
            // The LotteryResultBean class loader lets readParcelable find that class's CREATOR. A
            // null result written by writeParcelable reads back as null.
            this.lotteryResult = in.readParcelable(LotteryResultBean.class.getClassLoader());
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
