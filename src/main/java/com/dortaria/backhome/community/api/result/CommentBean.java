/*
 * Holds one comment on a post, linking the commenting user and the replied-to user both as ids and
 * as nested UserBean objects, and lets it travel between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor walk the fields in the same order, because a
 * Parcel stores values by position rather than by name.
 */
package com.dortaria.backhome.community.api.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortaria.backhome.annotations.NotProguard;

@NotProguard
public class CommentBean implements Parcelable {
    public UserBean reply_user;
    public UserBean user;
    public int user_id;
    public int reply_user_id;
    public String content;
    public int comment_id;
    public int post_id;

    public CommentBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeString(this.content);
        dest.writeInt(this.post_id);
        dest.writeInt(this.reply_user_id);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.reply_user, flags);
        dest.writeInt(this.comment_id);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side alone
     * would shift every later value.
     */
    protected CommentBean(Parcel in) {
        this.user_id = in.readInt();
        this.content = in.readString();
        this.post_id = in.readInt();
        this.reply_user_id = in.readInt();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.reply_user = in.readParcelable(UserBean.class.getClassLoader());
        this.comment_id = in.readInt();
    }

    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
