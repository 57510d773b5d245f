/*
 * Holds a user's names, avatar, signature, cover, phone and id. It is shared as a nested value by
 * comments, posts, notices and profile replies, and is made Parcelable so it can ride inside those
 * beans.
 */
package com.dortaria.backhome.community.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;

@NotProguard
public class UserBean implements Parcelable {
    public String name;
    public String nickname;
    public String avatar;
    public int user_id;
    public String signature;
    public String cover_url;
    public String phone;

    public UserBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six strings and one int are written in a fixed order, with user_id fourth, and the
        // Parcel constructor reads them back in that order. Adding a field therefore means putting
        // it at the same position on both sides.
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.user_id);
        dest.writeString(this.signature);
        dest.writeString(this.cover_url);
        dest.writeString(this.phone);
    }

    protected UserBean(Parcel in) {
        this.name = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.user_id = in.readInt();
        this.signature = in.readString();
        this.cover_url = in.readString();
        this.phone = in.readString();
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
