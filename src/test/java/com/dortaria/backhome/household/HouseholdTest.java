/*
 * Drives the home tab and the household screens end to end against a local HTTP server from
 * StandIn.start(). Each test checks what the screens show and what the server then returns through
 * HouseholdApi. Activities are built with Robolectric, and StandIn.waitFor holds each test until
 * network results reach the UI. Helpers tap list rows with real touch events, find shown dialogs
 * and pickers, and build intents for a room. setUp must run before any screen starts, because the
 * global token and saved user info it stores are read by every screen. tearDown stops the server
 * and clears sticky EventBus events, so nothing carries into the next test.
 */
package com.dortaria.backhome.household;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaria.backhome.MainActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.fragment.CommunityFragment;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.AuthorizedListResponse;
import com.dortaria.backhome.household.api.result.EnterExitRecordResponse;
import com.dortaria.backhome.household.util.DoorSignUtil;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.UserUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;
import com.dortaria.backhome.StandIn;
import com.dpower.st.server.StandInServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab and the household screens against the stand-in server, signed in as 李明, owner of
 * rooms 101 (tenant 11, doors 1 and 2, open for decoration) and 102 in 翠湖花园.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseholdTest {
    private StandInServer server;
    private HouseholdApi api;

    @Before
    public void setUp() {
        server = StandIn.start();
        api = RetrofitManager.getInstance().get(HouseholdApi.class);
        UserApi userApi = RetrofitManager.getInstance().get(UserApi.class);
        // The token is stored globally before any screen is built. The user detail is then saved
        // so that screens reading UserUtil find the signed-in user.
        GlobalTokenHolder.setToken(userApi.login("13800138000", "123456").blockingFirst().data.token);
        UserUtil.saveUserInfoJSON(userApi.getUserDetail(GlobalTokenHolder.getToken()).blockingFirst().data);
    }

    @After
    public void tearDown() {
        server.stop();
        // Sticky events stay in the default bus after the test's activities are gone, so they are
        // removed here.
        EventBus.getDefault().removeAllStickyEvents();
    }



    /** A tap as a finger gives it, for the lists that listen with OnRecyclerViewItemClickListener. */
    private static void tap(RecyclerView list, int position) {
        View row = StandIn.row(list, position);
        // The row centre is taken in the list's coordinates. DOWN and UP at the same point, 50 ms
        // apart, read as a tap rather than a swipe or a long press. The looper is then idled so
        // the click handler's work runs.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The latest dialog on screen that holds the view. */
    private static Dialog dialogWith(int viewId) {
        Dialog found = null;
        // Every match overwrites the last, so the most recently shown dialog that still holds the
        // view wins. The result is null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** The option picker (a list dialog) on screen. */
    private static AlertDialog picker() {
        // Requiring a showing AlertDialog with a list view tells the option picker apart from
        // other dialogs, such as the load dialog.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String today() {
        // Formats the current day in the default time zone. The records query below asks for that
        // date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static Intent intent(Class<? extends Activity> screen, String roomId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("room_id", roomId);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private View startHome() {
        // the intercom service MainActivity binds to
        StandIn.bindIntercomService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] home = new View[1];
        // The home view is taken only once CommunityFragment has a view and its title shows the
        // estate name, which is set when the room data has arrived.
        StandIn.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityFragment && fragment.getView() != null) {
                    home[0] = fragment.getView();
                }
            }
            return home[0] != null && "翠湖花园".equals(text(home[0], R.id.tv_title));
        });
        return home[0];
    }

    @Test
    public void homeTabShowsTheEstateAndTheFirstRoomsCommands() {
        View home = startHome();
        RecyclerView feed = home.findViewById(R.id.rv_index);
        // Waits for at least two feed rows; row 0 holds the command grid checked below.
        StandIn.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() >= 2);
        View commands = StandIn.row(feed, 0);
        // room 101 is owned (type "1") and open for decoration: all six commands and both extras
        RecyclerView options = commands.findViewById(R.id.rv_option);
        assertEquals(6, options.getAdapter().getItemCount());
        assertEquals("门禁授权", text(StandIn.row(options, 4), R.id.tv_option_text));
        assertEquals(2, ((RecyclerView) commands.findViewById(R.id.rv_extra_option)).getAdapter().getItemCount());
        // The first room listed becomes the selected room when the home tab loads.
        assertEquals("101", UserUtil.getSelectedRoomId());

        // the title lists the user's rooms; the 家装 tile opens the form for the selected room
        home.findViewById(R.id.tv_title).performClick();
        // Tapping the title opens a popup window whose list holds one row per room of the user.
        RecyclerView rooms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_room_list);
        assertEquals(2, rooms.getAdapter().getItemCount());
        assertEquals("翠湖花园2栋1单元203", text(StandIn.row(rooms, 1), R.id.tv_room_name));
        tap(commands.findViewById(R.id.rv_extra_option), 1);
        // getNextStartedActivity consumes the intent, so each started screen is checked exactly
        // once.
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeDecorationInformationSubmitActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("101", form.getStringExtra("room_id"));
    }

    @Test
    public void oneKeyUnlockOpensTheChosenDoor() {
        View home = startHome();
        // The unlock button sits outside the fragment's view, so it is searched for from the root
        // view.
        home.getRootView().findViewById(R.id.ibtn_unlock).performClick();
        StandIn.waitFor(() -> dialogWith(R.id.rv_doors) != null);
        RecyclerView doors = dialogWith(R.id.rv_doors).findViewById(R.id.rv_doors);
        assertEquals("小区东门", text(StandIn.row(doors, 0), R.id.tv_door));
        tap(doors, 0);

        // Tapping a door opens a confirmation dialog titled with that door's name.
        Dialog confirm = dialogWith(R.id.tv_positive_button);
        assertEquals("小区东门", text(confirm.getWindow().getDecorView(), R.id.tv_dialog_title));
        confirm.findViewById(R.id.tv_positive_button).performClick();
        // The success toast uses a custom view, so its text is read from tv_text rather than
        // through getTextOfLatestToast.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && "开门成功".equals(text(ShadowToast.getLatestToast().getView(), R.id.tv_text)));

        // The opening is confirmed on the server: today's records for tenant 11 now hold one entry
        // and one travel day.
        EnterExitRecordResponse.DataBean records = api.getOpenRecords("11", today(), GlobalTokenHolder.getToken())
                .blockingFirst().data;
        assertEquals(1, records.current_day.size());
        assertEquals(1, records.travel_num);
    }

    @Test
    public void accessRecordsShowTheDaysOpenings() {
        long now = System.currentTimeMillis();
        // The seconds value and the sign come from the same millisecond time, so they agree. Code
        // 0 is the success code the assertion expects.
        assertEquals(0, api.openLock("2", String.valueOf(now / 1000), DoorSignUtil.generateSign(now, "2"),
                GlobalTokenHolder.getToken()).blockingFirst().code);

        Activity screen = start(EnterExitRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EnterExitRecordActivity.class).putExtra("tenant_id", "11"));
        RecyclerView list = screen.findViewById(R.id.rv_enter_exit_record);
        // Two rows are expected: the day's statistics header and the single opening record.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(text(StandIn.row(list, 0), R.id.tv_attendance_statistics).endsWith("出行 1 天"));
        View record = StandIn.row(list, 1);
        assertEquals(View.VISIBLE, record.findViewById(R.id.rl_attendance_record_item).getVisibility());
        assertEquals("开门", text(record, R.id.tv_desc));
        assertEquals("李明", text(record, R.id.tv_role));
    }

    @Test
    public void grantsAreListedAddedAndCancelled() {
        Activity auth = start(EntranceAuthActivity.class, intent(EntranceAuthActivity.class, "101"));
        RecyclerView members = auth.findViewById(R.id.rv_member);
        StandIn.waitFor(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
        assertEquals("王芳", text(StandIn.row(members, 0), R.id.tv_name));
        assertEquals("长期授权", text(StandIn.row(members, 0), R.id.tv_auth_type));

        // add a temporary grant on the first tab
        auth.findViewById(R.id.btn_auth_new).performClick();
        // The add screen is started for a result. Its intent is used both to build that screen and
        // to return the result to the auth screen.
        Intent addIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
        Activity add = start(AddGrantedUserActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700137000");
        add.findViewById(R.id.btn_right).performClick();
        // A successful submit shows a result dialog with an unlock button. Dismissing it finishes
        // the screen with RESULT_OK.
        StandIn.waitFor(() -> dialogWith(R.id.btn_unlock) != null);
        Dialog result = dialogWith(R.id.btn_unlock);
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_unlock).getVisibility());
        result.findViewById(R.id.btn_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not pass the result back by itself, so it is handed to the auth screen,
        // which then reloads its list.
        shadowOf(auth).receiveResult(addIntent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> members.getAdapter().getItemCount() == 2);
        assertTrue(text(StandIn.row(members, 1), R.id.tv_auth_type).startsWith("临时授权("));

        // cancel 王芳's grant from the row's swipe menu
        StandIn.row(members, 0).findViewById(R.id.iv_delete).performClick();
        // Deleting asks for confirmation before the grant is cancelled.
        dialogWith(R.id.tv_positive_button).findViewById(R.id.tv_positive_button).performClick();
        StandIn.waitFor(() -> members.getAdapter().getItemCount() == 1);
        List<String> names = new ArrayList<>();
        // The server's list is read directly, so the check does not rely on the screen's list
        // alone.
        for (AuthorizedListResponse.DataBean grant : api.getAuthorizedList("101", GlobalTokenHolder.getToken()).blockingFirst().data) {
            names.add(grant.name);
        }
        assertEquals(1, names.size());
        assertEquals("张三", names.get(0));
    }

    @Test
    public void aGrantIsAddedAfterTheScreenIsRecreated() {
        ActivityController<AddGrantedUserActivity> controller = Robolectric.buildActivity(AddGrantedUserActivity.class,
                intent(AddGrantedUserActivity.class, "101")).setup();
        // a rotation: the pager takes its pages back from the saved state
        controller.recreate();
        Activity add = controller.get();
        ((EditText) add.findViewById(R.id.et_name)).setText("张三");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700137000");
        add.findViewById(R.id.btn_right).performClick();
        StandIn.waitFor(() -> dialogWith(R.id.btn_unlock) != null);
        // The new grant is second in the server's list, after the grant that was already there.
        assertEquals("张三", api.getAuthorizedList("101", GlobalTokenHolder.getToken()).blockingFirst().data.get(1).name);
    }

    @Test
    public void doorShareMakesALinkToTheChosenDoors() {
        Activity screen = start(EntranceUnlockActivity.class, intent(EntranceUnlockActivity.class, "101").putExtra("tenant_id", "13"));
        RecyclerView doors = screen.findViewById(R.id.rv_monitor_list);
        StandIn.waitFor(() -> doors.getAdapter() != null && doors.getAdapter().getItemCount() == 2);
        tap(doors, 1);
        assertTrue(StandIn.row(doors, 1).findViewById(R.id.tv_door).isSelected());
        // Selection is single, so choosing the second door leaves the first unselected.
        assertFalse(StandIn.row(doors, 0).findViewById(R.id.tv_door).isSelected());

        screen.findViewById(R.id.btn_ok).performClick();
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clearing the log first makes the first "ShareAction" entry belong to this click.
        ShadowLog.clear();
        popup.findViewById(R.id.tv_share_to_wechat).performClick();
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The shared link points at the local server's share path.
        assertTrue(shared, shared.contains("http://127.0.0.1:" + server.getPort() + "/share/"));
        assertTrue(shared, shared.contains("李明给王芳的门禁授权"));
    }

    @Test
    public void decorationSubmitStoresTheChoicesAndOpensTheDetail() {
        Activity screen = start(HomeDecorationInformationSubmitActivity.class,
                intent(HomeDecorationInformationSubmitActivity.class, "101"));
        // The form loads its options first, and clicks made while the load dialog is up are not
        // part of the path tested.
        StandIn.waitFor(() -> !LoadDialog.isShowing());
        screen.findViewById(R.id.btn_submit).performClick();
        // Submitting with no house type chosen is refused with a toast.
        assertEquals("请选择房屋类型", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_house_type).performClick();
        AlertDialog types = picker();
        shadowOf(types).clickOnItem(1);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text keeps the trailing space that the screen appends to the chosen option.
        assertEquals("旧房翻新 ", ((TextView) screen.findViewById(R.id.tv_house_type)).getText().toString());

        screen.findViewById(R.id.tv_house_style).performClick();
        AlertDialog styles = picker();
        // Confirming without tapping an item keeps the picker's default style.
        styles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_house_budget)).setText("12.5");
        screen.findViewById(R.id.btn_submit).performClick();

        StandIn.waitFor(() -> shadowOf(screen).getNextStartedActivity() != null);
        assertTrue(screen.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A luck-draw status of type 1 on the server marks a submitted decoration.
        assertEquals(1, api.getLuckDrawStatus("101", GlobalTokenHolder.getToken()).blockingFirst().data.type);
    }

    @Test
    public void afterSubmittingTheDecorationTileOpensTheDetail() {
        StandIn.bindIntercomService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> main.get().findViewById(R.id.rv_index) != null
                && ((RecyclerView) main.get().findViewById(R.id.rv_index)).getAdapter() != null);
        RecyclerView extras = StandIn.row(main.get().findViewById(R.id.rv_index), 0).findViewById(R.id.rv_extra_option);
        tap(extras, 1);
        // The form's intent is taken from the home screen, so it carries the room the tile chose.
        Intent form = shadowOf(main.get()).getNextStartedActivity();
        // the form covers the home screen while it is filled in
        main.pause().stop();
        Activity screen = start(HomeDecorationInformationSubmitActivity.class, form);
        StandIn.waitFor(() -> !LoadDialog.isShowing());
        for (int choice : new int[]{R.id.tv_house_type, R.id.tv_house_style}) {
            screen.findViewById(choice).performClick();
            picker().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(() -> shadowOf(screen).getNextStartedActivity() != null);
        // The home screen is brought back through restart and resume, as when the form closes.
        // This lets it pick up the new decoration state.
        main.restart().start().resume();
        // a second tap, not a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After the submission, the same tile opens the detail screen instead of the form.
        tap(extras, 1);
        assertEquals(HouseDecorationDetailActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foodListOpensATappedFoodButNotTheFooter() {
        Activity food = Robolectric.buildActivity(DeliciousFoodActivity.class).setup().get();
        // The food list fills after a delay, so the clock is advanced two seconds before counting
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = food.findViewById(R.id.rv_foods);
        // ten foods and the load-more footer
        assertEquals(11, list.getAdapter().getItemCount());
        // Position 10 is the footer, and tapping it starts nothing.
        tap(list, 10);
        assertNull(shadowOf(food).getNextStartedActivity());
        tap(list, 0);
        assertEquals(MerchantDetailActivity.class.getName(), shadowOf(food).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCommentImageTapOpensItsImagesOnceAfterTheRowIsBoundAgain() {
        // the comments are made up at random: take a screen whose first comment has images
        Activity merchant;
        RecyclerView comments;
        RecyclerView images;
        // Screens are rebuilt until the first comment row has a non-empty image list, because the
        // content is random.
        do {
            merchant = Robolectric.buildActivity(MerchantDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    MerchantDetailActivity.class).putExtra("item", new DeliciousFoodActivity.Item())).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            comments = merchant.findViewById(R.id.rv_comment);
            images = comments.getAdapter().getItemCount() == 0 ? null
                    : (RecyclerView) StandIn.row(comments, 0).findViewById(R.id.rv_comment_image);
        } while (images == null || images.getAdapter().getItemCount() == 0);

        // Rebinding the first row is the case under test. It must neither add a second item
        // decoration nor attach a second image click handler.
        comments.getAdapter().notifyDataSetChanged();
        images = StandIn.row(comments, 0).findViewById(R.id.rv_comment_image);
        assertEquals(1, images.getItemDecorationCount());
        tap(images, 0);
        Intent pager = shadowOf(merchant).getNextStartedActivity();
        assertEquals(images.getAdapter().getItemCount(), pager.getStringArrayListExtra(ImagePagerActivity.INTENT_IMAGE_URLS).size());
        // A second started intent would mean one tap opened the pager twice.
        assertNull(shadowOf(merchant).getNextStartedActivity());
    }

    @Test
    public void prizeDrawFromTheDecorationDetail() {
        // Stores a decoration for room 101 through the API, so the detail screen has a saved
        // decoration to show the draw for.
        assertEquals(0, api.saveDecoration(GlobalTokenHolder.getToken(), "101", 1, 1, "10", "")
                .blockingFirst().code);
        Activity detail = start(HouseDecorationDetailActivity.class, intent(HouseDecorationDetailActivity.class, "101"));
        detail.findViewById(R.id.fl_prize_draw).performClick();
        // peekNextStartedActivity leaves the intent in place, so it can be taken below to build
        // the draw screen.
        StandIn.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null
                && PrizeDrawActivity.class.getName().equals(shadowOf(detail).peekNextStartedActivity().getComponent().getClassName()));

        Activity draw = start(PrizeDrawActivity.class, shadowOf(detail).getNextStartedActivity());
        TextView info = draw.findViewById(R.id.tv_info);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.iv_prize_draw).getVisibility());
        draw.findViewById(R.id.iv_prize_draw).performClick();
        StandIn.waitFor(() -> info.getText().toString().startsWith("恭喜你!中奖啦"));
        assertTrue(info.getText().toString().contains("智能门锁一把"));
        assertEquals(View.GONE, draw.findViewById(R.id.iv_prize_draw).getVisibility());
        // The server's status moves from type 1 to type 2 once the draw is made.
        assertEquals(2, api.getLuckDrawStatus("101", GlobalTokenHolder.getToken()).blockingFirst().data.type);
    }
}
