/*
 * Adds a user authorised on one room, whose id arrives in the "room_id" extra. Two AuthFragment
 * tabs, temporary and permanent, collect a name and phone. The title's right button reads the pair
 * from the current tab and posts it with the room id and a type of 3 for the first tab or 2 for
 * the second. A successful response opens a GrantUserResultDialog. From the temporary dialog the
 * user can open EntranceUnlockActivity with the returned tenant id; closing a dialog finishes the
 * activity. After any successful grant, finish reports RESULT_OK to the caller that used start.
 */
package com.dortaria.backhome.household;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.dortaria.backhome.BaseAppFragmentActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.household.api.HouseholdApi;
import com.dortaria.backhome.household.fragment.AuthFragment;
import com.dortaria.backhome.household.widget.GrantUserResultDialog;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AddGrantedUserActivity extends BaseAppFragmentActivity implements GrantUserResultDialog.OnClickDialogButtonListener {

    private static final String TAG = "AddGrantedUserActivity";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Index equals tab position: filled in setupViewPager and replaced by instantiateItem with the
     * fragments the pager actually holds.
     */
    private AuthFragment[] authFragments = new AuthFragment[2];
    /**
     * Titles are filled in initViews, while the length of 2 is already used for the offscreen
     * limit.
     */
    private final String[] tabTitles = new String[2];
    private String roomId;
    /**
     * Set by a successful response and never cleared; finish reads it to choose the result.
     */
    private boolean granted;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_granted_user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is checked before super.onCreate, so a missing or empty room id throws before
        // the base class sets anything up.
        roomId = getIntent().getStringExtra("room_id");
        if (TextUtils.isEmpty(roomId)) {
            throw new NullPointerException("roomId cannot be null or empty");
        }
        super.onCreate(savedInstanceState);
        initViews();
        setupViewPager();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.household_entrance_auth_add_user_title), getString(R.string.baby_class_add), new LayoutTitleViewHelper.SimpleCallbackAdapter() {
            @Override
            public void onClickRightView(View rightView) {
                // The request uses whichever tab is showing, and its index also selects the type
                // and the result dialog.
                int position = viewPager.getCurrentItem();
                AuthFragment fragment = authFragments[position];
                Pair<String, String> nameAndPhone = fragment.getNameAndPhone();
                // A null pair sends no request.
                if (nameAndPhone == null) {
                    return;
                }
                submitGrantedUser(position, nameAndPhone.first, nameAndPhone.second);
            }
        });
        tabLayout = findViewById(R.id.tab_auth);
        viewPager = findViewById(R.id.view_pager);
        // The limit equals the page count, so every page stays attached while the other is shown.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        tabTitles[0] = getString(R.string.household_entrance_auth_temporary);
        tabTitles[1] = getString(R.string.household_entrance_auth_permanent);
    }

    private void setupViewPager() {
        // Position 0 is temporary and position 1 permanent, matching tabTitles, the type mapping
        // and the cases in showGrantResult.
        authFragments[0] = AuthFragment.newInstance(AuthFragment.TYPE_TEMPORARY);
        authFragments[1] = AuthFragment.newInstance(AuthFragment.TYPE_PERMANENT);
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return authFragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the adapter hands back the restored fragments, not the new ones.
                authFragments[position] = (AuthFragment) super.instantiateItem(container, position);
                return authFragments[position];
            }

            @Override
            public int getCount() {
                return authFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void submitGrantedUser(int position, String name, String phone) {
        // Tab 0 (temporary) sends type 3; tab 1 (permanent) sends type 2.
        int type = position == 0 ? 3 : 2;
        LoadDialog.show(this);
        Map<String, Object> params = new HashMap<>(3);
        params.put("roomId", roomId);
        params.put("name", name);
        params.put("phone", phone);
        params.put("type", type);
        RetrofitManager.getInstance().get(HouseholdApi.class)
                .addAuthorizedUser(params, GlobalTokenHolder.getToken())
                .compose(RxUtil.compose(this))
                .subscribe(response -> {
                    LoadDialog.dismiss();
                    // A null response dismisses the loading dialog and does nothing else.
                    if (null != response) {
                        if (response.isSuccessful()) {
                            // granted is set before the data check, so a success without data
                            // still makes finish report RESULT_OK, though no dialog opens.
                            granted = true;
                            if(response.data!=null){
                                showGrantResult(position, true, response.data.tenant_id, response.msg);
                            }
                        } else {
                            // A rejected request leads, for both tabs, to a toast with the server
                            // message.
                            showGrantResult(position, false, null, response.msg);
                        }
                    }
                }, throwable -> {
                    // A failed call leaves granted unchanged; the error is logged and its message
                    // toasted.
                    LoadDialog.dismiss();
                    Timber.tag(TAG).e(throwable);
                    showShortToast(throwable.getMessage());
                });
    }

    /**
     * Only the temporary dialog receives the tenant id, and it is passed back
     * through onUnlockClick. The permanent dialog uses a fixed title with the server message as
     * its body.
     */
    private void showGrantResult(int position, boolean success, String tenantId, String msg) {
        switch (position) {
            case 0:
                if (success) {
                    // The tenant id from the response is attached only here, so onUnlockClick can
                    // receive it.
                    new GrantUserResultDialog(this,
                            GrantUserResultDialog.TYPE_TEMPORARY,
                            true,
                            msg,
                            getString(R.string.household_entrance_auth_temporary_dialog_tip), this)
                            .withCancelable(false)
                            .withTenantId(tenantId)
                            .showDialog();
                } else {
                    showShortToast(msg);
                }
                break;
            case 1:
                if (success) {
                    new GrantUserResultDialog(this,
                            GrantUserResultDialog.TYPE_PERMANENT,
                            true,
                            "添加成功",
                            msg,
                            this)
                            .withCancelable(false)
                            .showDialog();
                } else {
                    showShortToast(msg);
                }
                break;
        }
    }

    @Override
    public void onUnlockClick(String tenantId) {
        // The unlock screen opens on top of this one, which stays open.
        EntranceUnlockActivity.start(this, roomId, tenantId);
    }

    @Override
    public void onDismissClick(String tenantId) {
        // The tenant id is ignored; closing the dialog finishes the activity.
        finish();
    }

    @Override
    public void finish() {
        // Every call to finish, whether from a dialog button or elsewhere, reports RESULT_OK once
        // a grant has succeeded; otherwise the result is left as it was, RESULT_CANCELED unless
        // set elsewhere.
        if (granted) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onDialogClosed(boolean closedByUser) {
        // Only a close made by the user finishes the activity.
        if (closedByUser) {
            finish();
        }
    }

    /**
     * The caller receives the result in onActivityResult under requestCode; roomId must be
     * non-empty or onCreate throws.
     */
    public static void start(Activity activity, String roomId, int requestCode) {
        Intent intent = new Intent(activity, AddGrantedUserActivity.class);
        intent.putExtra("room_id", roomId);
        activity.startActivityForResult(intent, requestCode);
    }
}
