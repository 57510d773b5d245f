/*
 * Models one post in a feed, with its text, images, like state, topic, author and comments. It is
 * Parcelable, so a whole post with nested TopicBean, UserBean and CommentBean objects can be
 * handed between components. The constructor from a Parcel must read in the order writeToParcel
 * writes.
 */
package com.dortaria.backhome.community.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class DynamicItemBean implements Parcelable {
    public String content;
    public String created_time;
    public String school_id;
    public int like_count;
    public TopicBean topic;
    public boolean is_like;
    public int post_id;
    public UserBean user;
    public int comments_count;
    public List<String> image;
    public List<CommentBean> comments;

    /**
     * Mirrors writeToParcel field for field; each nested bean is rebuilt through readParcelable
     * with its own class loader.
     */
    protected DynamicItemBean(Parcel in) {
        this.content = in.readString();
        this.created_time = in.readString();
        this.image = in.createStringArrayList();
        this.school_id = in.readString();
        this.like_count = in.readInt();
        this.topic = in.readParcelable(TopicBean.class.getClassLoader());
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        // is_like travels as one byte: true writes 1 and false writes 0, and any nonzero byte
        // reads back as true.
        this.is_like = in.readByte() != 0;
        this.post_id = in.readInt();
        this.comments_count = in.readInt();
        // comments is set to a new ArrayList before readList fills it, since readList adds into an
        // existing list rather than creating one.
        this.comments = new ArrayList<CommentBean>();
        in.readList(this.comments, CommentBean.class.getClassLoader());
    }

    public DynamicItemBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.created_time);
        dest.writeStringList(this.image);
        dest.writeString(this.school_id);
        dest.writeInt(this.like_count);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeByte(this.is_like ? (byte) 1 : (byte) 0);
        dest.writeInt(this.post_id);
        dest.writeInt(this.comments_count);
        dest.writeList(this.comments);
    }

    public static final Creator<DynamicItemBean> CREATOR = new Creator<DynamicItemBean>() {
        @Override
        public DynamicItemBean createFromParcel(Parcel source) {
            return new DynamicItemBean(source);
        }

        @Override
        public DynamicItemBean[] newArray(int size) {
            return new DynamicItemBean[size];
        }
    };
}
