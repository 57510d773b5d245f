/*
 * Shows a pull-to-refresh, pageable list of food merchants with three filter popups for area, food
 * type and sort order, and opens a merchant's detail screen when a row is tapped. onCreate wires
 * the views and listeners. loadData then fills the shared foods list after a two-second delay, one
 * page of ten per call, and refreshFoodList pushes that list into an adapter wrapped by
 * LoadMoreWrapper. Swipe, retry and reload restart from the first page, while the wrapper's
 * load-more callback appends pages until createFoods returns null and noMoreData is set. The
 * filter popups are built once from lists filled by initFilterData, and each keeps its choice in
 * int index fields that its row binders read to highlight the chosen row.
 */
package com.dortaria.backhome.household;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.adapter.recyclerview.wrap.LoadMoreWrapper;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.household.widget.FoodRatingStarBar;
import com.dortaria.backhome.household.widget.PopupButton;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutEmptyViewHelper;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements the refresh, load-more and popup callbacks itself, so the views registered in
 * initListeners and refreshFoodList call back into methods of this activity.
 */
public class DeliciousFoodActivity extends BaseAppActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreWrapper.OnLoadListener, PopupButton.PopupButtonListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView foodRecyclerView;

    /**
     * Backing list for the food adapter, which is built on this same list. loadData clears it or
     * appends to it in place before refreshFoodList redraws.
     */
    private final List<Item> foods = new ArrayList<>();
    private CommonRecyclerViewAdapter<Item> foodAdapter;
    private LoadMoreWrapper loadMoreWrapper;

    /**
     * page counts pages already loaded: 0 after a reset, then 1, 2, 3 as each delayed load
     * pre-increments it. noMoreData turns true once createFoods returns null and is cleared only
     * by a refreshing load.
     */
    private int page;
    private boolean noMoreData;

    /**
     * Tab keys that initPopup switches on to choose which filter popup to build.
     */
    public static final int TAB_AREA = 0, TAB_FOOD_TYPE = 1, TAB_SORT = 2;
    private PopupButton areaButton, foodTypeButton, sortButton;
    private CommonRecyclerViewAdapter<String> areaAdapter, areaDetailAdapter, foodTypeAdapter, sortAdapter;
    /**
     * Filled once by initFilterData. initPopup reads them, so they must be populated before any
     * popup is built.
     */
    private final Map<String, List<String>> areaMap = new HashMap<>();
    private final List<String> foodTypes = new ArrayList<>();
    private final List<String> sortTypes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before listeners attach to them, and the first loadData call uses
        // swipeRefreshLayout, so these steps must run in this order.
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.delicious_food_list_title));
        areaButton = findViewById(R.id.btn_area);
        foodTypeButton = findViewById(R.id.btn_food_type);
        sortButton = findViewById(R.id.btn_sort_type);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(com.dortaria.base.zbar.R.color.colorPrimary, com.dortaria.base.zbar.R.color.colorAccent, com.dortaria.base.zbar.R.color.colorPrimaryDark);
        foodRecyclerView = findViewById(R.id.rv_foods);
        foodRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Separates rows with a 0.5dp vertical gap, converted to pixels for the current screen
        // density.
        foodRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 0.5f), 0, SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
    }

    private void initListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        areaButton.setListener(this);
        foodTypeButton.setListener(this);
        sortButton.setListener(this);
        // Row taps go through one item touch listener rather than per-row click handlers, and the
        // position is read from the holder at tap time.
        foodRecyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(foodRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getAdapterPosition();
                // Taps past the last food, such as the load-more footer row, open nothing.
                if (position > foods.size() - 1) {
                    return;
                }
                Item item = foods.get(position);
                // The tapped Item is handed whole to the detail screen, which is possible because
                // Item implements Parcelable.
                MerchantDetailActivity.start(DeliciousFoodActivity.this, item);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {

            }
        });
    }

    private void initData() {
        // The first page load is only posted for later, while the filter lists are filled right
        // away, so the popups are ready before any food rows arrive.
        loadData(true);
        initFilterData();
    }

    /**
     * A refreshing load resets paging and shows the swipe spinner, while a load-more keeps page
     * and foods and shows a dialog instead. The result is applied two seconds later on the looper
     * of the thread that called this method.
     */
    private void loadData(final boolean pullToRefresh) {
        if (pullToRefresh) {
            page = 0;
            noMoreData = false;
        }
        if (pullToRefresh) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            LoadDialog.show(this);
        }
        // TODO: 模拟加载数据
        new Handler().postDelayed(() -> {
            // Both indicators are checked and hidden whichever one this call showed, so an
            // overlapping refresh and load-more both end here.
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            if (LoadDialog.isShowing())
                LoadDialog.dismiss();
            // Pre-incrementing advances page before the fetch. After a reset the first run asks
            // for page 1, and the fourth load in a row asks for page 4, gets null, and sets
            // noMoreData while foods keeps its 30 rows.
            List<Item> items = createFoods(++page);
            // Clearing happens only once the delay ends, so the old rows stay visible while a
            // refresh is pending.
            if (pullToRefresh) foods.clear();
            if (items != null) {
                foods.addAll(items);
            } else {
                noMoreData = true;
            }
            // 刷新列表
            refreshFoodList();
        }, 2000);
    }

    /**
     * Must run before initPopup, because the popups take these lists by reference and build the
     * area names from the map's keys at that moment. An empty areaMap would make areaNames.get(0)
     * fail in the area popup.
     */
    private void initFilterData() {
        // 模拟获取筛选数据
        areaMap.putAll(getAreaMap());
        foodTypes.addAll(getFoodTypes());
        sortTypes.addAll(getSortTypes());
        // 初始化弹出菜单
        initPopup(TAB_AREA);
        initPopup(TAB_FOOD_TYPE);
        initPopup(TAB_SORT);
    }

    /**
     * Builds the adapter and its LoadMoreWrapper on the first call and only notifies on later
     * calls, so the RecyclerView's adapter is set once. It ends by toggling the empty view.
     */
    private void refreshFoodList() {
        if (foodAdapter == null) {
            foodAdapter = new CommonRecyclerViewAdapter<Item>(this, R.layout.item_delicious_food, foods) {
                // Corner radius for food images, converted from 4dp to pixels once per adapter
                // rather than on every bind.
                final int radius = DensityUtil.dp2px(DeliciousFoodActivity.this, 4.0f);

                @Override
                protected void convert(CommonRecyclerViewHolder holder, Item item, int position) {
                    bindItem(holder, item, position);
                }

                protected void bindItem(CommonRecyclerViewHolder holder, Item item, int position) {
                    // 图片
                    ImageView imageView = holder.getView(R.id.iv_food);
                    ImageLoader.loadImageRoundRect(imageView, item.imageUrl, radius);
                    holder.setText(R.id.tv_food_name, item.name);
                    holder.setText(R.id.tv_comment_count, item.commentCount);
                    holder.setText(R.id.tv_address, item.address);
                    holder.setText(R.id.tv_food_type, item.foodType);
                    holder.setText(R.id.tv_price, item.price);
                    FoodRatingStarBar foodRatingStarBar = holder.getView(R.id.view_food_rating);
                    // rating is a float in [0, 5), set when the Item is created.
                    foodRatingStarBar.setRating(item.rating);
                }
            };
        } else {
            // Passes the same foods list the adapter was built with. The visible redraw comes from
            // the wrapper's notifyDataSetChanged below.
            foodAdapter.setData(foods);
        }
        if (loadMoreWrapper == null) {
            loadMoreWrapper = new LoadMoreWrapper(this, foodAdapter);
            loadMoreWrapper.setOnLoadListener(this);
            foodRecyclerView.setAdapter(loadMoreWrapper);
        } else {
            loadMoreWrapper.notifyDataSetChanged();
        }
        // Once the end is known, every refresh of the list puts the footer in its complete state,
        // including the refresh that found the end.
        if (noMoreData) {
            loadMoreWrapper.showLoadComplete();
        }
        // Shows or hides the empty view for the food list depending on whether foods has any rows,
        // for example after a refresh that returns nothing.
        LayoutEmptyViewHelper.handleEmptyView(this, R.id.rv_foods, foods.isEmpty());
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // After the end is known, this only re-shows the complete state instead of starting
        // another two-second load.
        if (noMoreData) {
            loadMoreWrapper.showLoadComplete();
        } else {
            loadData(false);
        }
    }

    /**
     * Selection state for the popups, all starting at 0, so the first entry of each list is
     * highlighted at first. In the area popup, tempAreaIndex is the area shown on the left,
     * selectedAreaIndex is the area whose detail was last chosen, and tempFoodTypeIndex is the
     * index of that chosen detail.
     */
    private int selectedAreaIndex, selectedFoodTypeIndex, selectedSortIndex, tempAreaIndex, tempFoodTypeIndex;

    /**
     * Builds the filter popup for one tab key, wires its row taps to the matching index field, and
     * attaches the inflated view to that tab's PopupButton.
     */
    private void initPopup(int tab) {
        switch (tab) {
            case TAB_AREA: {
                final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_filter_area, null);
                final RecyclerView leftRecyclerView = popupView.findViewById(R.id.rv_filter_area);
                leftRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                // The left column's order follows the HashMap's key iteration, not the order the
                // entries were put in getAreaMap. Positions in the area popup index into this
                // snapshot.
                final List<String> areaNames = new ArrayList<>(areaMap.keySet());
                areaAdapter = new CommonRecyclerViewAdapter<String>(this, R.layout.item_popup_filter_area, areaNames) {
                    @Override
                    protected void convert(CommonRecyclerViewHolder holder, String o, int position) {
                        bindAreaItem(holder, o, position);
                    }

                    protected void bindAreaItem(CommonRecyclerViewHolder holder, String o, int position) {
                        holder.setText(R.id.tv_area, o);
                        // The area at tempAreaIndex is drawn white and all others light gray, so
                        // the left column marks whose details the right column shows.
                        holder.setBackgroundColor(R.id.tv_area, tempAreaIndex == position ? ContextCompat.getColor(DeliciousFoodActivity.this, R.color.white) : ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_F6F6F6));
                    }
                };
                leftRecyclerView.setAdapter(areaAdapter);
                leftRecyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(leftRecyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int position = vh.getAdapterPosition();
                        // Browsing an area only moves tempAreaIndex and swaps the right column's
                        // data. The committed area and the button text stay unchanged until a
                        // detail entry is tapped.
                        tempAreaIndex = position;
                        areaAdapter.notifyDataSetChanged();
                        List<String> list = areaMap.get(areaNames.get(position));
                        // areaDetailAdapter is assigned further down this same case block, which
                        // runs before the popup can be opened, so it is set by the time a row is
                        // tapped.
                        areaDetailAdapter.setData(list);
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder vh) {

                    }
                });

                final RecyclerView rightRecyclerView = popupView.findViewById(R.id.rv_filter_area_detail);
                rightRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                // Starts with the details of the committed area, which is index 0 on the first
                // build.
                areaDetailAdapter = new CommonRecyclerViewAdapter<String>(this, R.layout.item_popup_filter_food_type, areaMap.get(areaNames.get(selectedAreaIndex))) {
                    @Override
                    protected void convert(CommonRecyclerViewHolder holder, String o, int position) {
                        bindAreaDetailItem(holder, o, position);
                    }

                    protected void bindAreaDetailItem(CommonRecyclerViewHolder holder, String o, int position) {
                        holder.setText(R.id.tv_food_type, o);
                        View view = holder.getView(R.id.view_bottom_line);
                        int color, lineColor, height;
                        // A detail row is highlighted only while the left column shows the
                        // committed area. Example: commit area 0, row 2, then tap area 1.
                        // tempAreaIndex 1 differs from selectedAreaIndex 0, so row 2 of area 1
                        // stays plain.
                        if (tempFoodTypeIndex == position && tempAreaIndex == selectedAreaIndex) {
                            color = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_FF0628);
                            height = DensityUtil.dp2px(DeliciousFoodActivity.this, 2);
                            lineColor = color;
                        } else {
                            lineColor = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_F0F0F0);
                            color = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_333333);
                            height = DensityUtil.dp2px(DeliciousFoodActivity.this, 1);
                        }
                        holder.setTextColor(R.id.tv_food_type, color);
                        view.setBackgroundColor(lineColor);
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        // Both branches set the text color, line color and line height because
                        // holders are recycled. Without that, a row that was once selected would
                        // keep its red 2dp line.
                        layoutParams.height = height;
                        view.setLayoutParams(layoutParams);
                    }
                };
                rightRecyclerView.setAdapter(areaDetailAdapter);
                rightRecyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(rightRecyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int position = vh.getAdapterPosition();
                        // Tapping a detail commits the browsed area along with the tapped row,
                        // labels the button with that detail's text, and closes the popup.
                        selectedAreaIndex = tempAreaIndex;
                        tempFoodTypeIndex = position;
                        areaButton.setText(areaMap.get(areaNames.get(selectedAreaIndex)).get(position));
                        areaButton.hidePopup();
                        areaDetailAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder vh) {

                    }
                });
                areaButton.setPopupView(popupView);
                break;
            }
            case TAB_FOOD_TYPE: {
                final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_filter_food_type, null);
                RecyclerView recyclerView = popupView.findViewById(R.id.rv_filter_food_type);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                foodTypeAdapter = new CommonRecyclerViewAdapter<String>(this, R.layout.item_popup_filter_food_type, foodTypes) {
                    @Override
                    protected void convert(CommonRecyclerViewHolder holder, String o, int position) {
                        bindFoodTypeItem(holder, o, position);
                    }

                    protected void bindFoodTypeItem(CommonRecyclerViewHolder holder, String o, int position) {
                        holder.setText(R.id.tv_food_type, o);
                        View view = holder.getView(R.id.view_bottom_line);
                        int color, lineColor, height;
                        // Same styling as the area detail rows, but keyed only by
                        // selectedFoodTypeIndex. The sort popup below repeats it with
                        // selectedSortIndex.
                        if (selectedFoodTypeIndex == position) {
                            color = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_FF0628);
                            height = DensityUtil.dp2px(DeliciousFoodActivity.this, 2);
                            lineColor = color;
                        } else {
                            lineColor = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_F0F0F0);
                            color = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_333333);
                            height = DensityUtil.dp2px(DeliciousFoodActivity.this, 1);
                        }
                        holder.setTextColor(R.id.tv_food_type, color);
                        view.setBackgroundColor(lineColor);
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = height;
                        view.setLayoutParams(layoutParams);
                    }
                };
                recyclerView.setAdapter(foodTypeAdapter);
                recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int position = vh.getAdapterPosition();
                        // Only the chosen index and the button label change here. This choice does
                        // not reload the food list.
                        selectedFoodTypeIndex = position;
                        foodTypeButton.setText(foodTypes.get(position));
                        foodTypeButton.hidePopup();
                        foodTypeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder vh) {

                    }
                });
                foodTypeButton.setPopupView(popupView);
                break;
            }
            case TAB_SORT: {
                // The sort popup reuses the food-type popup layout and row layout, so it looks up
                // the same view ids.
                final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_filter_food_type, null);
                RecyclerView recyclerView = popupView.findViewById(R.id.rv_filter_food_type);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
                sortAdapter = new CommonRecyclerViewAdapter<String>(this, R.layout.item_popup_filter_food_type, sortTypes) {
                    @Override
                    protected void convert(CommonRecyclerViewHolder holder, String o, int position) {
                        bindSortItem(holder, o, position);
                    }

                    protected void bindSortItem(CommonRecyclerViewHolder holder, String o, int position) {
                        holder.setText(R.id.tv_food_type, o);
                        View view = holder.getView(R.id.view_bottom_line);
                        int color, lineColor, height;
                        if (selectedSortIndex == position) {
                            color = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_FF0628);
                            height = DensityUtil.dp2px(DeliciousFoodActivity.this, 2);
                            lineColor = color;
                        } else {
                            lineColor = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_F0F0F0);
                            color = ContextCompat.getColor(DeliciousFoodActivity.this, R.color.c_333333);
                            height = DensityUtil.dp2px(DeliciousFoodActivity.this, 1);
                        }
                        holder.setTextColor(R.id.tv_food_type, color);
                        view.setBackgroundColor(lineColor);
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.height = height;
                        view.setLayoutParams(layoutParams);
                    }
                };
                recyclerView.setAdapter(sortAdapter);
                recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder vh) {
                        int position = vh.getAdapterPosition();
                        // As with food types, choosing a sort order updates only the index, the
                        // label and the highlight.
                        selectedSortIndex = position;
                        sortButton.setText(sortTypes.get(position));
                        sortButton.hidePopup();
                        sortAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLongClick(RecyclerView.ViewHolder vh) {

                    }
                });
                sortButton.setPopupView(popupView);
                break;
            }
        }
    }

    @Override
    public void onPopupDismiss() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_delicious_food;
    }

    @Override
    public void onReload() {
        // A further entry point that restarts from the first page, like swipe and retry.
        loadData(true);
    }

    // TODO: 模拟加载数据
    private List<Item> createFoods(int loadIndex) {
        // Returns ten new Items for load indices 1 to 3 and null for any higher index, which
        // loadData treats as the end of the list.
        if (loadIndex > 3) return null;
        List<Item> items = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            Item item = new Item();
            // Appends a running row number and the rating to the default name. For loadIndex 2 and
            // i 3 the number is (2 - 1) * 10 + 3 + 1 = 14, so rows are numbered 1 to 30 across the
            // three pages.
            item.name += ((loadIndex - 1) * 10 + i + 1) + " " + item.rating;
            items.add(item);
        }
        return items;
    }

    /**
     * Row model used both by the list adapter and, through Parcelable, when passing a row to the
     * detail screen.
     */
    static class Item implements Parcelable {

        /**
         * One Random shared by all Items, so each new Item draws fresh values for commentCount,
         * rating and foodType in its field initializers.
         */
        private static final Random random = new Random();

        String imageUrl = "http://t2.hddhhn.com/uploads/tu/201606/172/fkf4oiozqul.jpg";
        String name = "李食记-土家铜锅寨";
        /**
         * commentCount is a count from 1 to 100 with a suffix, e.g. nextInt(100) = 41 gives "42条".
         */
        String commentCount = (random.nextInt(100) + 1) + "条";
        float rating = random.nextFloat() * 5;
        String price = "￥10/人";
        String address = "南澳";
        /**
         * A random boolean picks one of two fixed type labels.
         */
        String foodType = random.nextBoolean() ? "西餐" : "中餐";

        public Item() {
        }

        /**
         * Field initializers run before this body and consume random draws, then every field is
         * overwritten from the parcel in the order writeToParcel writes them.
         */
        protected Item(Parcel in) {
            imageUrl = in.readString();
            name = in.readString();
            commentCount = in.readString();
            rating = in.readFloat();
            price = in.readString();
            address = in.readString();
            foodType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in Item(Parcel), so a new field has
            // to go at the same position in both.
            dest.writeString(imageUrl);
            dest.writeString(name);
            dest.writeString(commentCount);
            dest.writeFloat(rating);
            dest.writeString(price);
            dest.writeString(address);
            dest.writeString(foodType);
        }

        @Override
        public int describeContents() {
            // None of the fields is a file descriptor, so no special content flags are reported.
            return 0;
        }

        /**
         * Lets the platform rebuild an Item, or an array of Items, from a parcel.
         */
        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * Shown in the food-type popup. Entry 0 is highlighted before any choice because
     * selectedFoodTypeIndex starts at 0.
     */
    private List<String> getFoodTypes() {
        List<String> list = new ArrayList<>();
        list.add("全部美食");
        list.add("自助餐");
        list.add("面包甜点");
        list.add("潮粤菜");
        list.add("西餐");
        list.add("火锅");
        list.add("川菜");
        list.add("海鲜大餐");
        return list;
    }

    /**
     * Shown in the sort popup, whose highlight starts on entry 0 for the same reason.
     */
    private List<String> getSortTypes() {
        List<String> list = new ArrayList<>();
        list.add("智能排序");
        list.add("离我最近");
        list.add("人气最高");
        list.add("啤酒最好");
        list.add("品味最佳");
        list.add("环境最佳");
        return list;
    }

    /**
     * A new list is created before each put, so each area key owns its own detail list. If one
     * list were reused, every key would point at the last details added.
     */
    private Map<String, List<String>> getAreaMap() {
        Map<String, List<String>> areaMap = new HashMap<>();
        List<String> regionList = new ArrayList<>();
        regionList.add("全部商区");
        regionList.add("广厦新城");
        regionList.add("中山公园");
        regionList.add("南国/苏宁广场");
        regionList.add("品牌一条街");
        regionList.add("中旅");
        areaMap.put("热门商区", regionList);
        regionList = new ArrayList<>();
        regionList.add("全部商区");
        regionList.add("十二中");
        regionList.add("人民广场");
        regionList.add("小公园");
        regionList.add("三身人");
        regionList.add("中旅");
        areaMap.put("金平区", regionList);
        regionList = new ArrayList<>();
        regionList.add("全部商区");
        regionList.add("帝豪酒店");
        regionList.add("火车站");
        regionList.add("苏宁广场");
        regionList.add("百脑汇");
        areaMap.put("龙湖区", regionList);
        regionList = new ArrayList<>();
        regionList.add("全部商区");
        regionList.add("六都中学");
        regionList.add("峡山中学");
        regionList.add("海门");
        areaMap.put("潮南区", regionList);
        regionList = new ArrayList<>();
        regionList.add("全部商区");
        regionList.add("西门");
        regionList.add("澄海中学");
        regionList.add("实验中学");
        regionList.add("人民公园");
        regionList.add("红头船公园");
        regionList.add("花园酒店");
        areaMap.put("澄海区", regionList);
        regionList = new ArrayList<>();
        regionList.add("全部商区");
        regionList.add("礐石风景区");
        regionList.add("北沙湾");
        regionList.add("绿道");
        regionList.add("塔山");
        areaMap.put("濠江区", regionList);
        regionList = new ArrayList<>();
        regionList.add("AAAA");
        regionList.add("AAAA");
        regionList.add("AAAA");
        regionList.add("AAAA");
        regionList.add("AAAA");
        areaMap.put("111", regionList);
        regionList = new ArrayList<>();
        regionList.add("BBBB");
        regionList.add("BBBB");
        regionList.add("BBBB");
        regionList.add("BBBB");
        regionList.add("BBBB");
        areaMap.put("222", regionList);
        return areaMap;
    }
}
