/*
 * Routes the click events of a community post list to actions, and leaves most of them empty for a
 * subclass to fill in. Clicks on the avatar or the name open the author's profile page, and pass
 * along the current sourceType. A click on an image opens the full-screen image pager at the
 * tapped index. A long press on a comment opens a CommentDialog for the logged-in user. sourceType
 * is the only state that changes, and it is read each time a profile is opened.
 */
package com.dortaria.backhome.community.listener;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dortaria.backhome.bean.UserInfo;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.community.activity.PersonalInformationActivity;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.UserBean;
import com.dortaria.backhome.community.widget.CommentDialog;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.ToastUtil;
import com.dortaria.backhome.util.UserUtil;

public class DefaultOnDynamicOperationAdapter implements OnDynamicOperationListener {
    private Context context;
    /**
     * Stays 0 when the one-argument constructor is used, until setSourceType is called.
     */
    private int sourceType;

    public DefaultOnDynamicOperationAdapter(@NonNull Context context) {
        this.context = context;
    }

    public DefaultOnDynamicOperationAdapter(@NonNull Context context, int sourceType) {
        this.context = context;
        this.sourceType = sourceType;
    }

    @Override
    public void onLikeClick(int position, DynamicItemBean dataBean) {

    }

    @Override
    public void onCommentButtonClick(int position, DynamicItemBean dataBean) {

    }

    @Override
    public void onMoreCommentsClick(int position, DynamicItemBean dataBean) {

    }

    @Override
    public void onCommentItemClick(int position, DynamicItemBean dataBean, int itemPosition) {

    }

    @Override
    public void onHeadClick(int position, DynamicItemBean dataBean) {
        // Opens the profile page with the post author's numeric user_id as a string, and forwards
        // sourceType so the profile page knows which screen opened it.
        PersonalInformationActivity.start(context, String.valueOf(dataBean.user.user_id), sourceType);
    }

    @Override
    public void onNameClick(int position, DynamicItemBean dataBean) {
        // Does the same as onHeadClick, so the avatar and the name lead to the same profile.
        PersonalInformationActivity.start(context, String.valueOf(dataBean.user.user_id), sourceType);
    }

    @Override
    public void onShareClick(int position, DynamicItemBean dataBean) {

    }

    @Override
    public void onTopicClick(int position, DynamicItemBean dataBean) {

    }

    @Override
    public void onImageClick(int position, DynamicItemBean dataBean, int imagePosition) {
        // Converts 40dp to pixels for this screen's density and passes it as both the width and
        // height of the ImageSize handed to the pager.
        int dp40 = DensityUtil.dp2px(context, 40);
        // imagePosition is the index of the tapped thumbnail within dataBean.image, so the pager
        // opens on that picture.
        ImagePagerActivity.startImagePagerActivity(context, dataBean.image, imagePosition, new ImagePagerActivity.ImageSize(dp40, dp40), true);
    }

    @Override
    public void onCommentUserClick(int position, DynamicItemBean dataBean, int itemPosition, UserBean user) {

    }

    @Override
    public void onCommentItemLongClick(int position, DynamicItemBean dataBean, int itemPosition) {
        // The dialog needs the current user's id, so a long press does nothing when no user info
        // is available.
        UserInfo userInfo = UserUtil.getUserInfo();
        if (userInfo == null) {
            return;
        }

        // itemPosition indexes dataBean.comments directly. The delete callback given to the dialog
        // only shows a short toast with the comment id; it makes no network call and does not
        // change the list.
        new CommentDialog(context, userInfo.user_id, dataBean.comments.get(itemPosition), commentId -> {
            ToastUtil.showShort(context, "删除"  + commentId);
        }).show();
    }

    @Override
    public void onReplyClick(int position, DynamicItemBean dataBean, int itemPosition) {

    }

    /**
     * Changes the value passed to later profile launches; profiles already opened are not
     * affected.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
