/*
 * Shows the service categories fetched from the server as tabs, with one ServiceFragment page per
 * category. onCreate binds the title bar, tab strip and pager, then requests the categories with
 * the global token while a loading dialog is shown. On success the categories are stored and a
 * pager adapter is built from them, and the tab titles come from the same list. On failure the
 * dialog is closed, the error is logged and its message is toasted. The fragments and serviceTypes
 * lists stay index-aligned, and the adapter relies on this.
 */
package com.dortaria.backhome.myself.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dortaria.backhome.BaseAppFragmentActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.util.ResponseHandler;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.myself.api.result.ServiceTypeResponse;
import com.dortaria.backhome.myself.api.result.ServiceTypeResponse.DataBean;
import com.dortaria.backhome.myself.fragment.ServiceFragment;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MoreServicesActivity extends BaseAppFragmentActivity {
    private static final String TAG = MoreServicesActivity.class.getSimpleName();

    /**
     * Holds one page per category, in the same order as serviceTypes, so position i in either list
     * refers to the same category.
     */
    private final List<ServiceFragment> fragments = new ArrayList<>();
    private final List<DataBean> serviceTypes = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override protected int getLayoutResId() { return R.layout.activity_more_services; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupListeners();

        loadServiceTypes();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.myself_more_services));

        tabLayout = findViewById(R.id.tab_services);
        viewPager = findViewById(R.id.view_pager);
    }

    private void loadServiceTypes() {
        LoadDialog.show(this);
        RetrofitManager.getInstance().get(UserApi.class).getProviderClasses(GlobalTokenHolder.getToken())
                .compose(RxUtil.<ServiceTypeResponse>compose(this))
                .map(new Function<ServiceTypeResponse, List<DataBean>>() {
                    @Override public List<DataBean> apply(ServiceTypeResponse response) throws Exception {
                        // A null payload becomes an empty list because RxJava 2 operators may not
                        // emit null. The subscriber then receives an empty list, and
                        // setupPagerAdapter leaves the pager without an adapter.
                        List<DataBean> result = ResponseHandler.handleResponse(response);
                        if (result == null) return new ArrayList<>(0);
                        else return result;
                    }
                })
                .subscribe(new Consumer<List<DataBean>>() {
                    @Override public void accept(List<DataBean> dataBeens) throws Exception {
                        // The categories are stored before the adapter is built because
                        // getPageTitle reads them by position.
                        serviceTypes.addAll(dataBeens);
                        setupPagerAdapter();
                        LoadDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        LoadDialog.dismiss();
                        Timber.tag(TAG).e(throwable);
                        showShortToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Builds one fragment per category and passes it that category's class_id. For example, three
     * categories give three pages and three tabs titled with their names. With no categories it
     * returns before creating an adapter, so the pager and tabs stay empty.
     */
    private void setupPagerAdapter() {
        if (!serviceTypes.isEmpty()) {
            for (DataBean dataBean : serviceTypes) {
                fragments.add(ServiceFragment.newInstance(dataBean.class_id));
            }
        }

        if (fragments.isEmpty()) return;

        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override public int getCount() {
                return fragments.size();
            }

            @Override public CharSequence getPageTitle(int position) {
                return serviceTypes.get(position).name;
            }
        };

        viewPager.setAdapter(adapter);
        // This is called after setAdapter so the tab strip is filled from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupListeners() {

    }
}
