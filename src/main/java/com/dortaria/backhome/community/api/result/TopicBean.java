/*
 * Describes one topic by id, name, description and image. It is made Parcelable so it can travel
 * nested inside DynamicItemBean.
 */
package com.dortaria.backhome.community.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;

@NotProguard
public class TopicBean implements Parcelable {
    public String image;
    public int topic_id;
    public String name;
    public String desc;

    public TopicBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is topic_id, name, desc, image, not the declaration order; the Parcel
        // constructor must read the same sequence, or the strings would land in the wrong fields.
        dest.writeInt(this.topic_id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.image);
    }

    protected TopicBean(Parcel in) {
        this.topic_id = in.readInt();
        this.name = in.readString();
        this.desc = in.readString();
        this.image = in.readString();
    }

    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };
}
