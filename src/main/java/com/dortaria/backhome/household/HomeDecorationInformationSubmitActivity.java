/*
 * Collects a room's decoration details (house type, style, budget and remark) and submits them.
 * The type and style option lists are fetched on create; a single picker shows one list at a time,
 * and the view passed to picker.show comes back in onOptionsSelect to tell which field and index
 * to fill. If a field is tapped before the lists have loaded, fetchStyles loads them and then
 * replays the tap. submit checks that both fields have text, sends the ids of the chosen beans,
 * and on success posts a sticky event, opens the decoration detail screen and finishes.
 * CashierInputFilter limits what the budget field accepts.
 */
package com.dortaria.backhome.household;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.event.HouseDecorationInformationSubmittedEvent;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.api.result.HouseDecorationStyleResponse;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class HomeDecorationInformationSubmitActivity extends BaseAppActivity implements TextView.OnEditorActionListener, OptionsPickerView.OnOptionsSelectListener {

    private static final String TAG = "HomeDecoration";

    private TextView houseTypeView;
    private TextView houseStyleView;
    private EditText budgetInput;
    private EditText remarkInput;
    private Button submitButton;

    private OptionsPickerView<String> picker;

    /**
     * Indexes into the parallel name and bean lists; both start at 0 and change only in
     * onOptionsSelect.
     */
    private int selectedTypeIndex;
    private int selectedStyleIndex;
    /**
     * Becomes true after any successful fetch, even an empty one; it stays false after a failure,
     * so the next tap on a field fetches again.
     */
    private boolean styleDataLoaded;

    private String roomId;

    /**
     * typeNames and typeBeans, like the two style lists, are filled in the same order, so an index
     * picked from a name list selects the matching bean for submit.
     */
    private final List<String> typeNames = new ArrayList<>();
    private final List<String> styleNames = new ArrayList<>();
    private final List<HouseDecorationStyleResponse.DataBean.TypeBean> typeBeans = new ArrayList<>();
    private final List<HouseDecorationStyleResponse.DataBean.StyleBean> styleBeans = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home_decoration_information_submit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Checked before super.onCreate, so a missing room id aborts before any view is set up.
        roomId = getIntent().getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new IllegalArgumentException("roomId cannot be null or empty");
        }
        super.onCreate(savedInstanceState);
        setupViews();
        setupListeners();
        initData();
    }

    private void setupViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.home_decoration_information_submit_title));

        houseTypeView = findViewById(R.id.tv_house_type);
        houseStyleView = findViewById(R.id.tv_house_style);

        budgetInput = findViewById(R.id.et_house_budget);
        budgetInput.setFilters(new InputFilter[]{new CashierInputFilter()});

        remarkInput = findViewById(R.id.et_remark);

        submitButton = findViewById(R.id.btn_submit);

        // One picker serves both fields; this activity receives the selection through
        // onOptionsSelect.
        picker = new OptionsPickerView.Builder(this, this)
                .setSubmitColor(ContextCompat.getColor(this, R.color.c_FF0628))
                .setSubmitText(getString(R.string.common_str_ok))
                .setCancelColor(ContextCompat.getColor(this, R.color.c_999999))
                .setCancelText(getString(R.string.common_str_cancel))
                .build();
    }

    private void setupListeners() {
        houseTypeView.setOnClickListener(this);
        houseStyleView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        budgetInput.setOnEditorActionListener(this);
    }

    private void initData() {
        fetchStyles(false, null);
    }

    @SuppressLint("CheckResult")
    private void fetchStyles(boolean submit, View view) {
        LoadDialog.show(this);
        RetrofitManager.getInstance()
                .get(HouseholdApi.class)
                .getDecorationStyle()
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleResponse)
                .subscribe(result -> {
                    LoadDialog.dismiss();

                    populateOptions(result);
                    if (submit) {
                        onClick(view);
                    }
                }, error -> {
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();

                    showShortToast(error.getMessage());
                });
    }

    private void populateOptions(HouseDecorationStyleResponse.DataBean data) {
        // All four lists are cleared first so a repeated fetch replaces the options instead of
        // appending; null data or a missing part leaves the matching lists empty.
        typeNames.clear();
        styleNames.clear();
        typeBeans.clear();
        styleBeans.clear();

        if (data != null) {
            if (data.type != null) {
                for (HouseDecorationStyleResponse.DataBean.TypeBean type : data.type) {
                    // Picker labels come from each bean's toString().
                    typeNames.add(type.toString());
                }
                typeBeans.addAll(data.type);
            }

            if (data.style != null) {
                for (HouseDecorationStyleResponse.DataBean.StyleBean style : data.style) {
                    styleNames.add(style.toString());
                }
                styleBeans.addAll(data.style);
            }
        }
        // Set even when data is null, so after an empty reply the pickers open with no options and
        // no new fetch is made.
        styleDataLoaded = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_house_type:
                if (styleDataLoaded) {
                    // The picker is reloaded with this field's list and preselected at the last
                    // choice, e.g. index 2 after the third type was picked earlier.
                    picker.setPicker(typeNames);
                    picker.setSelectOptions(selectedTypeIndex);
                    // Passing houseTypeView here is what lets onOptionsSelect recognise the type
                    // field by identity.
                    picker.show(houseTypeView, true);
                } else {
                    fetchStyles(true, view);
                }
                break;
            case R.id.tv_house_style:
                if (styleDataLoaded) {
                    picker.setPicker(styleNames);
                    picker.setSelectOptions(selectedStyleIndex);
                    picker.show(houseStyleView, true);
                } else {
                    fetchStyles(true, view);
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onOptionsSelect(int optionsPosition1, int optionsPosition2, int optionsPosition3, View v) {
        // Only the first option column is used; the index is saved for submit and the label is
        // shown, and that label is what submit's empty-text checks look at.
        if (v == houseTypeView) {
            selectedTypeIndex = optionsPosition1;
            houseTypeView.setText(typeNames.get(optionsPosition1));
        } else if (v == houseStyleView) {
            selectedStyleIndex = optionsPosition1;
            houseStyleView.setText(styleNames.get(optionsPosition1));
        }
    }

    @SuppressLint("CheckResult")
    private void submit() {
        // Fields are validated by their text, type first and then style, each failing with its own
        // toast; budget and remark are sent even when empty.
        if (TextUtils.isEmpty(houseTypeView.getText().toString())) {
            showShortToast(R.string.home_decoration_information_submit_house_type_toast);
            return;
        }
        if (TextUtils.isEmpty(houseStyleView.getText().toString())) {
            showShortToast(R.string.home_decoration_information_submit_house_style_toast);
            return;
        }
        final String budget = budgetInput.getText().toString();
        final String remark = remarkInput.getText().toString().trim();

        LoadDialog.show(this);
        // The saved indexes select the beans whose t_id and s_id go to the server.
        RetrofitManager.getInstance()
                .get(HouseholdApi.class)
                .saveDecoration(GlobalTokenHolder.getToken(), roomId, typeBeans.get(selectedTypeIndex).t_id, styleBeans.get(selectedStyleIndex).s_id, budget, remark)
                .compose(RxUtil.compose(this))
                .map(ResponseHandler::handleBaseResponse)
                .subscribe(response -> {
                    LoadDialog.dismiss();
                    // The server message is shown whatever the outcome; only a successful response
                    // moves on.
                    showShortToast(response.msg);

                    if (response.isSuccessful()) {
                        // The event is posted sticky, so a subscriber that registers later still
                        // receives the submitted room id.
                        EventBus.getDefault().postSticky(new HouseDecorationInformationSubmittedEvent(roomId));
                        HouseDecorationDetailActivity.start(this, roomId);
                        finish();
                    }
                }, error -> {
                    Timber.tag(TAG).e(error);
                    LoadDialog.dismiss();

                    showShortToast(error.getMessage());
                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing Next on the budget keyboard moves focus to the remark field and consumes the
        // action; every other action returns false so default handling applies.
        if (v.getId() == R.id.et_house_budget) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                remarkInput.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * 支付金额输入格式控制过滤类
     */
    @SuppressWarnings("unused")
    static class CashierInputFilter implements InputFilter {

        /**
         * 数值范围
         */
        private static final int MAX_AMOUNT = Integer.MAX_VALUE;

        /**
         * 数值范围
         */
        private static final int MIN_AMOUNT = 0;

        /**
         * 小数点
         */
        private static final String DECIMAL_POINT = ".";

        /**
         * 0字符
         */
        private static final String ZERO_DIGIT = "0";

        /**
         * 正则字符
         */
        Pattern numberPattern = Pattern.compile("[0-9]*\\.?[0-9]*");

        /**
         * 输入键值过滤，在输入前调用
         *
         * @param source 新输入的字符串
         * @param start  新输入的字符串起始下标
         * @param end    新输入的字符串终点下标
         * @param dest   输入之前文本框内容
         * @param dstart 原内容中被替换部分的起始坐标
         * @param dend   原内容中被替换部分的终点坐标
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            String destText = dest.toString();
            // 验证删除等按键
            if (TextUtils.isEmpty(sourceText)) {
                // An empty source means a deletion; returning an empty string lets the removal go
                // ahead.
                return "";
            }
            // 验证非法字符
            Matcher matcher = numberPattern.matcher(source);
            // When the existing text already has a point, new text must be digits only, e.g.
            // typing '.' into '1.5' is dropped.
            if (destText.contains(DECIMAL_POINT)) {
                if (!matcher.matches()) {
                    return "";
                } else {
                    if (source.toString().contains(DECIMAL_POINT)) {
                        return "";
                    }
                    // 小数点后最多两位
                    if ((dend - destText.indexOf(DECIMAL_POINT)) > 2) {
                        // With dest '1.23' and the cursor at the end, dend 4 minus the point index
                        // 1 gives 3, which is over 2, so the new digit is dropped; with '1.2' it
                        // gives 2 and a '3' is accepted.
                        return dest.subSequence(dstart, dend);
                    }
                }
            } else {
                // Only digits and at most one '.' are accepted.
                if (!matcher.matches()) {
                    return "";
                } else {
                    // A point cannot start an empty field.
                    if ((DECIMAL_POINT.equals(source.toString())) && TextUtils.isEmpty(destText)) {
                        return "";
                    }
                    // After a lone '0' only a point may follow, so '0' then '5' is rejected while
                    // '0' then '.' gives '0.'.
                    if (!DECIMAL_POINT.equals(source.toString())
                            && ZERO_DIGIT.equals(destText)) {
                        return "";
                    }
                }
            }

            // 验证输入金额的大小
            double amount = Double.parseDouble(destText + sourceText);
            // The amount is parsed from the old text with the new text appended; above
            // Integer.MAX_VALUE the insertion is dropped.
            if (amount > MAX_AMOUNT) {
                return dest.subSequence(dstart, dend);
            }

            // For ordinary typing dstart equals dend, so the replaced range is empty and this
            // returns just the new text.
            return dest.subSequence(dstart, dend) + sourceText;
        }
    }

    /**
     * Puts the room id under the key onCreate checks.
     */
    public static void start(Context context, String roomId) {
        final Intent intent = new Intent(context, HomeDecorationInformationSubmitActivity.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

}
