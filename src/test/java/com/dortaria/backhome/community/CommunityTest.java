/*
 * Runs the community post screens end to end under Robolectric against the server from
 * StandIn.start(), signing in through the real login and user-detail calls before each test. Each
 * test builds activities from intents, waits with StandIn.waitFor until asynchronous loads reach
 * the RecyclerViews, then clicks, taps or drags views and checks both the rows shown and the
 * server state read back through DynamicApi. Moves to another screen are followed by taking the
 * next started intent from the shadow and building that activity by hand. Network failure is
 * produced by clearing the active NetworkInfo, and private members are reached by reflection. The
 * last two tests call DynamicHelper and UrlUtil directly.
 */
package com.dortaria.backhome.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.community.activity.ChooseTopicActivity;
import com.dortaria.backhome.community.activity.CommunityMainActivity;
import com.dortaria.backhome.community.activity.DynamicDetailActivity;
import com.dortaria.backhome.community.activity.DynamicMessageListActivity;
import com.dortaria.backhome.community.activity.PersonalDynamicActivity;
import com.dortaria.backhome.community.activity.PersonalInformationActivity;
import com.dortaria.backhome.community.activity.PublishDynamicActivity;
import com.dortaria.backhome.community.activity.TopicDetailActivity;
import com.dortaria.backhome.community.activity.TopicListActivity;
import com.dortaria.backhome.community.api.DynamicApi;
import com.dortaria.backhome.community.api.result.CommentBean;
import com.dortaria.backhome.community.api.result.DynamicItemBean;
import com.dortaria.backhome.community.api.result.PersonalDynamicResponse;
import com.dortaria.backhome.community.api.result.TopicBean;
import com.dortaria.backhome.community.util.DynamicHelper;
import com.dortaria.backhome.community.util.UrlUtil;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.UserUtil;
import com.dpower.st.owner.R;
import com.dortaria.backhome.StandIn;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.dpower.st.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post screens against the stand-in server, signed in as 李明 (user 1, community 1).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test's fixed counts assume the data the
     * server starts with.
     */
    private StandInServer server;
    /**
     * Client for the post endpoints, used both to seed data and to read back what the screens
     * changed; every call here blocks with blockingFirst.
     */
    private DynamicApi api;

    @Before
    public void setUp() {
        server = StandIn.start();
        api = RetrofitManager.getInstance().get(DynamicApi.class);
        // Must run after the server is up, because login goes over the network; it leaves the
        // token in GlobalTokenHolder for both the screens and api.
        signIn("13800138000");
        // Sticky events left by an earlier test would otherwise reach subscribers registered
        // during this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in with the fixed password, stores the returned token globally and saves the account
     * details through UserUtil, so screens that read the current user see this account. Calling it
     * again switches accounts, and the user-detail call has to come after setToken because it
     * passes the new token.
     */
    private void signIn(String phone) {
        UserApi userApi = RetrofitManager.getInstance().get(UserApi.class);
        // blockingFirst makes the login synchronous, so the token is in place before any screen is
        // built.
        GlobalTokenHolder.setToken(userApi.login(phone, "123456").blockingFirst().data.token);
        UserUtil.saveUserInfoJSON(userApi.getUserDetail(GlobalTokenHolder.getToken()).blockingFirst().data);
    }



    /**
     * Sends a down and then, 50 ms later, an up at the same point, 10 px in from the row's left
     * edge and halfway down, through the list's own dispatchTouchEvent, so the list's touch
     * handling decides what the tap selects.
     */
    private static void tap(RecyclerView list, int position) {
        View row = StandIn.row(list, position);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Sends a down at fromX, ten moves in equal steps toward toX spaced 10 ms apart, and an up at
     * 150 ms, all at height y. From 900 to 300 the moves land at 840, 780 and so on down to 300.
     * Equal ends give a tap at that x whose moves never shift.
     */
    private static void drag(RecyclerView list, float fromX, float toX, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup on an activity; both overloads cast to TextView, so an id of any other view type
     * throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Every screen gets dynamic_type 1 in its launch intent, and tests add their screen-specific
     * extras on top.
     */
    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("dynamic_type", 1);
    }

    /** The options that every image load of the screen starts from. */
    private static RequestOptions imageDefaults(Activity screen) throws Exception {
        // The method is called reflectively with setAccessible on the RequestManager that
        // Glide.with returns for this activity; the Context cast picks that overload.
        Method defaults = RequestManager.class.getDeclaredMethod("getDefaultRequestOptions");
        defaults.setAccessible(true);
        return (RequestOptions) defaults.invoke(Glide.with((Context) screen));
    }

    /**
     * Reads the post fresh from the server with the current token, so assertions see the stored
     * like and comment state rather than what the screen shows.
     */
    private DynamicItemBean serverPost(int postId) {
        return api.getDynamicDetail(String.valueOf(postId), GlobalTokenHolder.getToken()).blockingFirst().data;
    }

    /**
     * Needs at least four feed rows, the topic header at 0 and posts below. Follows the header's
     * more link into TopicListActivity and expects two topics there. Liking post 2 twice must move
     * both the shown count and the server's state from 0 to 1 and back to 0.
     */
    @Test
    public void feedShowsTopicsAndPostsAndLikeTogglesTheCount() {
        Activity activity = Robolectric.buildActivity(CommunityMainActivity.class,
                intent(CommunityMainActivity.class).putExtra("community_id", "1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_index);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4);

        // header with the topics, then the posts newest first
        assertEquals(View.VISIBLE, StandIn.row(list, 0).findViewById(R.id.ll_guess_you_like).getVisibility());
        StandIn.row(list, 0).findViewById(R.id.tv_more).performClick();
        Activity topics = Robolectric.buildActivity(TopicListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView grid = topics.findViewById(R.id.rv_topic);
        StandIn.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals("闲置转让", text(StandIn.row(grid, 1), R.id.tv_topic_name));
        assertTrue(text(StandIn.row(list, 1), R.id.tv_topic_content).endsWith("小区东门快递柜今天维修。"));
        View post2 = StandIn.row(list, 2);
        assertTrue(text(post2, R.id.tv_topic_content).startsWith("闲置转让九成新婴儿车"));
        assertEquals("0", text(post2, R.id.tv_like_count));

        post2.findViewById(R.id.iv_like).performClick();
        // Rows are fetched again inside the wait because the adapter may rebind or replace the row
        // view once the like returns, which would leave post2 stale.
        StandIn.waitFor(() -> "1".equals(text(StandIn.row(list, 2), R.id.tv_like_count)));
        assertTrue(serverPost(2).is_like);
        // The second click, on the freshly fetched row, is the unlike; the server count is checked
        // only after the screen already shows 0.
        StandIn.row(list, 2).findViewById(R.id.iv_like).performClick();
        StandIn.waitFor(() -> "0".equals(text(StandIn.row(list, 2), R.id.tv_like_count)));
        assertEquals(0, serverPost(2).like_count);
    }

    /**
     * Post 2's detail list holds one row, the post with its comments. The comment icon shows the
     * input bar, the spaces around the typed text must be trimmed before sending, and a successful
     * send hides the bar again.
     */
    @Test
    public void commentingOnAPostAddsTheComment() {
        Activity activity = Robolectric.buildActivity(DynamicDetailActivity.class,
                intent(DynamicDetailActivity.class).putExtra("dynamic_id", "2")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_dynamic);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        StandIn.row(list, 0).findViewById(R.id.iv_comment).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_input_container).getVisibility());
        ((EditText) activity.findViewById(R.id.et_input)).setText("  好的，我要了  ");
        activity.findViewById(R.id.btn_send).performClick();

        // Waits for both the server count and the row's counter, since the screen updates only
        // after the server call returns.
        StandIn.waitFor(() -> serverPost(2).comments_count == 1
                && text(StandIn.row(list, 0), R.id.tv_comment_count).equals("1"));
        assertEquals("好的，我要了", serverPost(2).comments.get(0).content);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_input_container).getVisibility());
    }

    /**
     * Post 1 starts with two comments, the first written by the signed-in account. Clicking that
     * comment opens a dialog whose delete action removes it on the server and lowers the row's
     * counter to 1, leaving the other comment.
     */
    @Test
    public void deletingOwnCommentThroughItsDialog() {
        Activity activity = Robolectric.buildActivity(DynamicDetailActivity.class,
                intent(DynamicDetailActivity.class).putExtra("dynamic_id", "1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_dynamic);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ViewGroup comments = StandIn.row(list, 0).findViewById(R.id.view_comment_list);
        assertEquals(2, comments.getChildCount());
        assertEquals("李明: 我家有，来拿吧", ((TextView) comments.getChildAt(0)).getText().toString());

        comments.getChildAt(0).performClick();
        // The latest dialog is the one opened by the click just above; tapping its delete view
        // starts the server call.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        StandIn.waitFor(() -> serverPost(1).comments_count == 1 && "1".equals(text(StandIn.row(list, 0), R.id.tv_comment_count)));
        assertEquals("谢谢！", serverPost(1).comments.get(0).content);
    }

    /**
     * Post 2 belongs to the signed-in account, so its delete icon shows once the detail loads.
     * Deleting goes through a popup menu and then a confirm dialog, after which the screen
     * finishes and community 1 has two posts left on the server.
     */
    @Test
    public void deletingOwnPostRemovesItAndClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(DynamicDetailActivity.class,
                intent(DynamicDetailActivity.class).putExtra("dynamic_id", "2")).setup().get();
        View delete = activity.findViewById(R.id.iv_delete);
        // Waiting for visibility lets the detail load finish before the click.
        StandIn.waitFor(() -> delete.getVisibility() == View.VISIBLE);

        delete.performClick();
        // The popup is looked up through the application shadow because it is a PopupWindow,
        // whereas the confirm step after it is a Dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.ll_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_positive_button).performClick();

        StandIn.waitFor(activity::isFinishing);
        assertEquals(2, api.getDynamicList(1, 1, Collections.singletonMap("communityId", "1"),
                GlobalTokenHolder.getToken()).blockingFirst().data.item.size());
    }

    @Test
    public void publishingAPostStoresItAndPutsItOnTheOpenFeed() {
        Activity feed = Robolectric.buildActivity(CommunityMainActivity.class,
                intent(CommunityMainActivity.class).putExtra("community_id", "1")).setup().get();
        RecyclerView feedList = feed.findViewById(R.id.rv_index);
        StandIn.waitFor(() -> feedList.getAdapter() != null && feedList.getAdapter().getItemCount() >= 4);

        Activity activity = Robolectric.buildActivity(PublishDynamicActivity.class,
                intent(PublishDynamicActivity.class).putExtra("community_id", "1")).setup().get();
        activity.findViewById(R.id.btn_right).performClick();
        // Sending before any text is entered must not finish the publish screen.
        assertFalse(activity.isFinishing());

        // the topic is picked on ChooseTopicActivity and comes back as its result
        activity.findViewById(R.id.tv_topic).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(ChooseTopicActivity.class, choose).setup().get();
        RecyclerView topics = chooser.findViewById(R.id.rv_topic);
        StandIn.waitFor(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() == 2);
        // Row 1 is the second topic; the tap goes through touch events so the list's item handling
        // selects it and finishes the chooser.
        tap(topics, 1);
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results between activities on its own, so the chooser's result
        // intent is handed back under the same request intent.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("闲置转让", text(activity, R.id.tv_topic));

        ((EditText) activity.findViewById(R.id.et_content)).setText("周末一起打羽毛球");
        activity.findViewById(R.id.btn_right).performClick();
        StandIn.waitFor(activity::isFinishing);

        // The first item of page 1 is the newest post, so it must be the one just published, with
        // the chosen topic.
        DynamicItemBean newest = api.getDynamicList(1, 1, Collections.singletonMap("communityId", "1"),
                GlobalTokenHolder.getToken()).blockingFirst().data.item.get(0);
        assertEquals("周末一起打羽毛球", newest.content);
        assertEquals("闲置转让", newest.topic.name);
        // Row 0 is the header, so the new post at row 1, above the previous newest post now at row
        // 2, shows the open feed put it at the top.
        StandIn.waitFor(() -> text(StandIn.row(feedList, 1), R.id.tv_topic_content).endsWith("周末一起打羽毛球"));
        assertTrue(text(StandIn.row(feedList, 2), R.id.tv_topic_content).endsWith("小区东门快递柜今天维修。"));
    }

    /**
     * Opens user 2's profile and then that user's post list through the dynamic entry. The list
     * has four rows, the name header at 0 and posts below, and the message icon is hidden on this
     * page.
     */
    @Test
    public void aNeighboursPageShowsTheirDetailsAndPosts() throws Exception {
        Activity info = Robolectric.buildActivity(PersonalInformationActivity.class,
                intent(PersonalInformationActivity.class).putExtra("user_id", "2")).setup().get();
        StandIn.waitFor(() -> text(info, R.id.tv_name).equals("王芳"));
        assertEquals("女", text(info, R.id.tv_gender));

        info.findViewById(R.id.ll_dynamic).performClick();
        Activity posts = Robolectric.buildActivity(PersonalDynamicActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView list = posts.findViewById(R.id.rv_dynamic);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("王芳", text(StandIn.row(list, 0), R.id.tv_name));
        assertEquals("小区东门快递柜今天维修。", text(StandIn.row(list, 1), R.id.tv_dynamic_content));
        assertEquals("共1张", text(StandIn.row(list, 2), R.id.tv_image_count));
        assertEquals(View.GONE, posts.findViewById(R.id.iv_message).getVisibility());

        // the round avatar and the plain pictures keep their options to their own loads
        assertFalse(imageDefaults(posts).isTransformationSet());
        // A placeholder id of 0 means no placeholder is set in the screen-wide defaults.
        assertEquals(0, imageDefaults(posts).getPlaceholderId());

        // a post without a time shows no date
        Field items = PersonalDynamicActivity.class.getDeclaredField("items");
        items.setAccessible(true);
        ((PersonalDynamicResponse.DataBean.PostBean.ItemBean) ((List<?>) items.get(posts)).get(1)).created_time = "";
        // The rebind is what applies the edited field to the row; without it the row would keep
        // its old date.
        list.getAdapter().notifyDataSetChanged();
        // INVISIBLE rather than GONE, so the row keeps the space where the date would be.
        assertEquals(View.INVISIBLE, StandIn.row(list, 1).findViewById(R.id.tv_time).getVisibility());
    }

    /**
     * The list counts one more row than there are messages, so 3 rows here mean two messages.
     */
    @Test
    public void messageListShowsAndClearsMessages() {
        // 王芳 comments on and likes 李明's post, which leaves 李明 two messages
        signIn("13900139000");
        api.commentDynamic("2", Collections.singletonMap("content", "我要"), GlobalTokenHolder.getToken()).blockingFirst();
        api.likeDynamic("2", GlobalTokenHolder.getToken()).blockingFirst();
        // Signing back in restores the first account's token and saved details, and the list loads
        // that account's messages.
        signIn("13800138000");

        Activity activity = Robolectric.buildActivity(DynamicMessageListActivity.class,
                intent(DynamicMessageListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_dynamic);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The like was sent after the comment and is shown at row 0, so messages are listed newest
        // first.
        assertEquals("赞了你的动态", text(StandIn.row(list, 0), R.id.tv_content));

        // the row is swiped open and its delete tapped: the tap deletes and opens no post
        View row = StandIn.row(list, 0);
        float y = row.getTop() + row.getHeight() / 2f;
        // The second drag has equal ends, so it acts as a tap 10 px inside the row's right edge,
        // on the delete control the first drag revealed.
        drag(list, 900, 300, y);
        drag(list, row.getWidth() - 10, row.getWidth() - 10, y);
        // Two rows left means one message plus the extra row; the null next activity shows that
        // the tap did not also open the post.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("我要", text(StandIn.row(list, 0), R.id.tv_content));
        // One item left on the server confirms that the swipe delete reached it, not just the
        // adapter.
        assertEquals(1, api.getMessageList("", 1, null, GlobalTokenHolder.getToken()).blockingFirst().data.items.size());

        // The right button clears all messages after the confirm dialog; the empty view shows once
        // the list has nothing left.
        activity.findViewById(R.id.btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        StandIn.waitFor(() -> activity.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertTrue(api.getMessageList("", 1, null, GlobalTokenHolder.getToken()).blockingFirst().data.items.isEmpty());

        // opened offline, the first page fails; clearing once back online still reloads the list
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline load.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Reset first, so the wait below sees the error toast from this screen and not one left
        // from earlier.
        ShadowToast.reset();
        Activity offline = Robolectric.buildActivity(DynamicMessageListActivity.class,
                intent(DynamicMessageListActivity.class)).setup().get();
        // The toast marks that the first page failed while offline.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(manager).setActiveNetworkInfo(network);
        // Clearing after a failed first load must still end in the empty view, which appears once
        // the list has reloaded.
        offline.findViewById(R.id.btn_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive_button).performClick();
        StandIn.waitFor(() -> offline.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Seeds ten posts under topic 1, which already has two, so the topic holds 12 posts and needs
     * two pages of ten.
     */
    @Test
    public void topicDetailLoadsTheNextPageBelowTheFirst() {
        for (int i = 0; i < 10; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("content", "互助" + i);
            post.put("topicId", 1);
            api.publishDynamic(post, GlobalTokenHolder.getToken()).blockingFirst();
        }
        TopicBean topic = new TopicBean();
        topic.topic_id = 1;
        topic.name = "邻里互助";
        Activity activity = Robolectric.buildActivity(TopicDetailActivity.class,
                intent(TopicDetailActivity.class).putExtra("topic", topic)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_dynamic);

        // 12 posts in pages of 10: the footer's load-more adds the last 2 under the first 10
        StandIn.waitFor(() -> list.getAdapter() != null && StandIn.row(list, 0) != null && list.getAdapter().getItemCount() == 13);
        // Row 0 holds the last seeded post and row 11 the oldest post, so the 13 rows are 12 posts
        // and a footer with no header.
        assertTrue(text(StandIn.row(list, 0), R.id.tv_topic_content).endsWith("互助9"));
        assertTrue(text(StandIn.row(list, 11), R.id.tv_topic_content).endsWith("谁家有梯子可以借用一下？"));

        // taps on a row whose data changed before the next layout do nothing
        View row = StandIn.row(list, 0);
        list.getAdapter().notifyDataSetChanged();
        // Each of the five tappable views in the stale row is clicked, and none may start an
        // activity.
        for (int id : new int[]{R.id.iv_head, R.id.tv_name, R.id.iv_share, R.id.iv_comment, R.id.iv_like}) {
            row.findViewById(id).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * On four screens, a failed offline refresh must leave load-more appending only the second
     * page. The three arrays are read together by index: list id, rows after the first page, rows
     * after both pages.
     */
    @Test
    public void aFailedRefreshLeavesLoadMoreGoingOnAfterTheRowsShown() throws Exception {
        // 李明 gets 11 posts (feed 13, topic 1 12) and 11 messages: two pages each
        for (int i = 0; i < 10; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("content", "互助" + i);
            post.put("topicId", 1);
            api.publishDynamic(post, GlobalTokenHolder.getToken()).blockingFirst();
        }
        // Eleven comments from the second account on post 2, which belongs to the first account,
        // give the first account its 11 messages.
        signIn("13900139000");
        for (int i = 0; i < 11; i++) {
            api.commentDynamic("2", Collections.singletonMap("content", "好" + i), GlobalTokenHolder.getToken()).blockingFirst();
        }
        signIn("13800138000");
        TopicBean topic = new TopicBean();
        topic.topic_id = 1;

        // each screen shows its first page; a pull-to-refresh fails offline; scrolling to the end
        // then adds the second page once, not the first page again (rows: header, items, footer)
        Activity[] screens = {
                Robolectric.buildActivity(PersonalDynamicActivity.class,
                        intent(PersonalDynamicActivity.class).putExtra("user_id", "1")).setup().get(),
                Robolectric.buildActivity(CommunityMainActivity.class,
                        intent(CommunityMainActivity.class).putExtra("community_id", "1")).setup().get(),
                Robolectric.buildActivity(DynamicMessageListActivity.class,
                        intent(DynamicMessageListActivity.class)).setup().get(),
                Robolectric.buildActivity(TopicDetailActivity.class,
                        intent(TopicDetailActivity.class).putExtra("topic", topic)).setup().get()};
        int[] lists = {R.id.rv_dynamic, R.id.rv_index, R.id.rv_dynamic, R.id.rv_dynamic};
        // Counts include each screen's extra rows: the profile page shows a header, 10 of its 11
        // posts and a footer, making 12, and message and topic lists have no header, so 10 items
        // plus a footer make 11.
        int[] firstPageRows = {12, 12, 11, 11};
        // With both pages the feed has 13 posts plus header and footer, giving 15, and the message
        // list has 11 messages plus its extra row, giving 12.
        int[] allRows = {13, 15, 12, 13};
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // mListener is SwipeRefreshLayout's private refresh listener; calling it directly starts
        // the screen's refresh without simulating a pull gesture.
        Field refreshListener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refreshListener.setAccessible(true);
        for (int i = 0; i < screens.length; i++) {
            RecyclerView list = screens[i].findViewById(lists[i]);
            int firstPage = firstPageRows[i];
            StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == firstPage);

            SwipeRefreshLayout refreshLayout = screens[i].findViewById(R.id.swipe_refresh_layout);
            shadowOf(manager).setActiveNetworkInfo(null);
            ShadowToast.reset();
            // Setting the spinner on first matches the state a real pull leaves, so the screen has
            // to turn it off itself when the refresh fails.
            refreshLayout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) refreshListener.get(refreshLayout)).onRefresh();
            // Waits for either the spinner to stop or the error toast, and the next line then
            // requires that the spinner did stop.
            StandIn.waitFor(() -> !refreshLayout.isRefreshing() || ShadowToast.getTextOfLatestToast() != null);
            assertFalse(refreshLayout.isRefreshing());
            shadowOf(manager).setActiveNetworkInfo(network);

            int all = allRows[i];
            // The network is back, so the load-more after the failed refresh fetches the second
            // page; the exact count after the at-least wait catches a repeated first page, which
            // would overshoot it.
            StandIn.waitFor(() -> StandIn.row(list, 0) != null && list.getAdapter().getItemCount() >= all);
            assertEquals(all, list.getAdapter().getItemCount());
        }
    }

    /**
     * Mounts external storage and grants the write permission so the save can run, then opens the
     * image pager on post 1's first picture and expects it written under BackHome in external
     * storage.
     */
    @Test
    public void savingAPictureWritesItToTheBackHomeFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = serverPost(1).image.get(0);
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                        .putStringArrayListExtra("imgurls", new ArrayList<>(Collections.singletonList(url)))).setup().get();
        File saved = new File(Environment.getExternalStorageDirectory(), "BackHome/post1.png");
        // Checked absent first, so the nonzero length at the end proves this save wrote the file.
        assertFalse(saved.exists());

        pager.findViewById(R.id.iv_download).performClick();
        // The toast marks the end of the asynchronous save and names the folder written to.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存至" + saved.getParent() + "文件夹", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    /**
     * findDynamicPosition returns the list index of the DynamicItemBean whose post_id matches the
     * string, passing over entries of other types: id 9 sits at index 2, after a plain Object and
     * post 7. A missing id or a null list gives -1, and findCommentPosition does the same on
     * comment_id.
     */
    @Test
    public void positionLookupsMatchIdsAndSkipOtherRows() {
        DynamicItemBean first = new DynamicItemBean();
        first.post_id = 7;
        DynamicItemBean second = new DynamicItemBean();
        second.post_id = 9;
        List<Object> feed = Arrays.asList(new Object(), first, second);
        assertEquals(2, DynamicHelper.findDynamicPosition(feed, "9"));
        assertEquals(-1, DynamicHelper.findDynamicPosition(feed, "8"));
        assertEquals(-1, DynamicHelper.findDynamicPosition(null, "9"));

        CommentBean comment = new CommentBean();
        comment.comment_id = 4;
        assertEquals(0, DynamicHelper.findCommentPosition(Collections.singletonList(comment), "4"));
        assertEquals(-1, DynamicHelper.findCommentPosition(Collections.emptyList(), "4"));
    }

    /**
     * formatUrl must return text equal to its input with a URLSpan over each address; the bare
     * address starting at index 4 gets an http scheme in its link. Text without an address carries
     * no spans, and null gives an empty sequence.
     */
    @Test
    public void formatUrlLinksAddressesAndKeepsTheText() {
        String content = "详情见 www.example.com/a 谢谢";
        Spanned formatted = (Spanned) UrlUtil.formatUrl(content);
        assertEquals(content, formatted.toString());
        URLSpan[] links = formatted.getSpans(0, formatted.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("http://www.example.com/a", links[0].getURL());
        assertEquals(4, formatted.getSpanStart(links[0]));

        CharSequence plain = UrlUtil.formatUrl("没有链接");
        assertEquals(0, ((Spanned) plain).getSpans(0, plain.length(), URLSpan.class).length);
        assertEquals("", UrlUtil.formatUrl(null).toString());
    }
}
