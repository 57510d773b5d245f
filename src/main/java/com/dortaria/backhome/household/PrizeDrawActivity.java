/*
 * Shows the decoration prize draw screen for one room, based on a draw status passed in the
 * launching intent. onCreate reads and checks the room id and the status, finds the views, then
 * refreshView picks one of three layouts from the status type. Tapping the draw image calls the
 * draw endpoint only while the type is 1. The reply overwrites the type and result on the same
 * held status object, and the screen is redrawn from it. That object is the shared state that
 * refreshView, showResultText and requestDraw all read, and requestDraw also writes it.
 */
package com.dortaria.backhome.household;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.LuckDrawStatusResponse;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import timber.log.Timber;

/**
 * 装修抽奖界面
 *
 */

public class PrizeDrawActivity extends BaseAppActivity {
    private static final String LOG_TAG = "PrizeDrawActivity";

    private FrameLayout prizeLayout;
    private ImageView prizeImage;
    private TextView infoText;

    private String roomId;
    private LuckDrawStatusResponse.DataBean luckDrawStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read and checked before super.onCreate, so a launch without a room id or
        // a status throws before the base class runs.
        roomId = getIntent().getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("roomId cannot be null or empty");
        }
        // The keys "room_id" and "luck_draw_status" must match the ones start() writes.
        luckDrawStatus = getIntent().getParcelableExtra("luck_draw_status");
        if (luckDrawStatus == null) {
            throw new IllegalArgumentException("luckDrawStatus cannot be null");
        }

        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        // refreshView uses the fields set by initViews, so it must run after initViews or it fails
        // with a NullPointerException.
        refreshView();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.home_decoration_detail_prize_draw));
        prizeLayout = findViewById(R.id.fl_prize_draw);
        prizeImage = findViewById(R.id.iv_prize_draw);
        infoText = findViewById(R.id.tv_info);
    }

    private void bindListeners() {
        // The activity is the listener, so taps reach onClick below.
        prizeImage.setOnClickListener(this);
    }

    private void refreshView() {
        // Type 1 shows only the tappable draw image. Type 2 shows the styled win text. Any other
        // value shows the server's content text unchanged, each with its own background.
        switch (luckDrawStatus.type){
            case 1:
                prizeLayout.setBackgroundResource(R.mipmap.bg_choujiang2);
                prizeImage.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
                break;

            case 2:
                prizeLayout.setBackgroundResource(R.mipmap.bg_choujiang3);
                prizeImage.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                showResultText();
                break;

            default:
                prizeLayout.setBackgroundResource(R.mipmap.bg_choujiang1);
                prizeImage.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(luckDrawStatus.content);
                break;
        }
    }

    /**
     * Appends each segment, then spans from that segment's start offset to the current length, so
     * each style covers only that segment. For example, the title is 7 characters, so its spans
     * cover 0 to 7, the newline sits at 7, and start1 becomes 8.
     */
    private void showResultText(){
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String title = "恭喜你!中奖啦";
        ssb.append(title);
        // 标题样式
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 26)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_FF0628)), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append("\n");

        // When there is no result, the prize line is left out, and the code and status segments
        // below append no text after their labels.
        if (luckDrawStatus.lotteryResult!=null){
            int start1 = ssb.length();
            ssb.append("您成功获得 ").append(luckDrawStatus.lotteryResult.name);
            // 获得
            ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 14)), start1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_9B4E20)), start1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("\n");
        }

        int start2 = ssb.length();
        String keyCode = "兑换码: ";
        ssb.append(keyCode);
        // 兑换码:
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 12)), start2, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_9B4E20)), start2, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // start3 is taken before the conditional append, so the large bold style covers just the
        // code characters and not the label.
        int start3 = ssb.length();
        if (luckDrawStatus.lotteryResult!=null){
            ssb.append(luckDrawStatus.lotteryResult.keys);
        }

        // 兑换码具体数字
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 30)), start3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_FF0628)), start3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start3, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The newline is appended after the code's spans are set, so it stays outside them.
        ssb.append("\n");

        int start4 = ssb.length();
        if (luckDrawStatus.lotteryResult!=null){
            ssb.append("兑奖状态：").append(luckDrawStatus.lotteryResult.status);
        }
        // 兑奖状态：
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 14)), start4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_FF5B42)), start4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoText.setText(ssb);
    }

    @Override
    public void onClick(View v) {
        // Only the draw image is handled here; every other id falls through to the base class.
        switch (v.getId()) {
            case R.id.iv_prize_draw:
                requestDraw();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 抽奖
     */
    @SuppressLint("CheckResult")
    private void requestDraw(){
        // A draw request is made only while the type is 1; for any other type the view is just
        // redrawn from the held status.
        if (luckDrawStatus.type == 1){
            // The loading dialog opened here is dismissed in both the success and the error
            // callback.
            LoadDialog.show(this);
            // Sends the room id and the global token, then maps the reply through
            // ResponseHandler.handleResponse to its data bean. An exception thrown in that map
            // reaches the error callback below.
            RetrofitManager.getInstance().get(HouseholdApi.class)
                    .drawLuckDraw(roomId, GlobalTokenHolder.getToken())
                    .compose(RxUtil.compose(this))
                    .map(ResponseHandler::handleResponse)
                    .subscribe(dataBean -> {
                        LoadDialog.dismiss();
                        // Writes into the status object the activity was launched with, so
                        // refreshView sees the new type. For example, a reply with type 2 switches
                        // the screen to the win text.
                        luckDrawStatus.type = dataBean.type;
                        luckDrawStatus.lotteryResult = dataBean.lotteryResult;
                        refreshView();
                    }, throwable -> {
                        Timber.tag(LOG_TAG).e(throwable);
                        LoadDialog.dismiss();
                        showShortToast(throwable.getMessage());
                    });
        }else {
            refreshView();
        }
    }

    /**
     * Puts the extras under the keys onCreate reads. roomId must be non-empty and luckDrawStatus
     * non-null, or the started activity throws.
     */
    public static void start(Context context, String roomId, LuckDrawStatusResponse.DataBean luckDrawStatus) {
        Intent intent = new Intent(context, PrizeDrawActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("luck_draw_status", luckDrawStatus);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // The base class is given this layout, which holds the fl_prize_draw, iv_prize_draw and
        // tv_info views looked up in initViews.
        return R.layout.activity_prize_draw;
    }
}
