/*
 * Shows the detail screen for one food merchant passed in under the intent extra "item". The
 * screen has a header, a horizontal list of recommended dishes, a flow of dish tags and a vertical
 * list of user comments. onCreate reads the item, initViews finds the views and sets up both
 * lists' layout managers and spacing, and setListeners wires the phone tap and the dish taps.
 * loadData then fills the three backing lists from local generators and posts fillData two seconds
 * later behind a loading dialog. fillData writes the header, calls bindAdapters, which creates
 * each adapter on first use and only notifies it afterwards, and shows or hides each section by
 * which lists are empty.
 */
package com.dortaria.backhome.household;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.adapter.recyclerview.CommonRecyclerViewAdapter;
import com.dortaria.backhome.common.adapter.recyclerview.base.CommonRecyclerViewHolder;
import com.dortaria.backhome.common.adapter.recyclerview.utils.OnRecyclerViewItemClickListener;
import com.dortaria.backhome.common.imageloader.ImageLoader;
import com.dortaria.backhome.household.widget.FoodRatingStarBar;
import com.dortaria.backhome.household.widget.flowlayout.FlowLayout;
import com.dortaria.backhome.household.widget.flowlayout.TagFlowLayout;
import com.dortaria.backhome.household.widget.flowlayout.adapter.TagAdapter;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.IntentUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.widget.LoadDialog;
import com.dortaria.backhome.widget.decoration.SpaceItemDecoration;
import com.dpower.st.owner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 美食商家详情页
 */
public class MerchantDetailActivity extends BaseAppActivity {
    /**
     * Merchant shown in the header; onCreate makes sure it is non-null before any other set-up,
     * and fillData reads its image, name, comment count, price and rating from it.
     */
    private DeliciousFoodActivity.Item item;
    private ImageView foodImage;
    private TextView foodNameView;
    private TextView priceView;
    private FoodRatingStarBar ratingBar;
    private TextView commentCountView;
    private TextView flavorView;
    private TextView environmentalView;
    private TextView serviceView;
    private TextView addressView;
    private TextView phoneView;
    private RecyclerView recommendedDishesView;
    private TextView userCommentLabel;

    private CommonRecyclerViewAdapter<RecommendedDish> recommendedDishAdapter;
    /**
     * Filled once by loadData and then read by the dish adapter, the dish tap handler and the
     * visibility checks in fillData; being final, it stays the same list instance for the
     * activity's life.
     */
    private final List<RecommendedDish> recommendedDishes = new ArrayList<>();

    private TagFlowLayout tagsLayout;
    private TagAdapter<String> tagAdapter;
    /**
     * Tag texts filled by loadData and read by the tag adapter and by fillData's visibility check.
     */
    private final List<String> tags = new ArrayList<>();

    private RecyclerView commentView;
    private CommonRecyclerViewAdapter<Comment> commentAdapter;
    /**
     * Comments filled by loadData; the comment adapter, the comment label count and the nested
     * image tap handler all read this same instance.
     */
    private final List<Comment> comments = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_merchant_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate, so a missing item throws
        // IllegalArgumentException before the base activity does any set-up.
        item = getIntent().getParcelableExtra("item");
        if (item == null) {
            throw new IllegalArgumentException("item cannot null");
        }

        super.onCreate(savedInstanceState);

        // Order matters: setListeners attaches to views found by initViews, and the delayed
        // fillData posted by loadData writes into those same views.
        initViews();
        setListeners();
        loadData();
    }

    private void initViews() {
        LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.merchant_detail_title));

        foodImage = findViewById(R.id.iv_food);
        foodNameView = findViewById(R.id.tv_food_name);
        ratingBar = findViewById(R.id.view_food_rating);
        commentCountView = findViewById(R.id.tv_comment_count);
        priceView = findViewById(R.id.tv_price);
        flavorView = findViewById(R.id.tv_flavor);
        environmentalView = findViewById(R.id.tv_environmental);
        serviceView = findViewById(R.id.tv_service);
        addressView = findViewById(R.id.tv_merchant_address);
        phoneView = findViewById(R.id.tv_merchant_phone);
        recommendedDishesView = findViewById(R.id.rv_recommended_dishes);

        //水平方向的RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recommendedDishesView.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so this list does not take part in nested scrolling with
        // its parent.
        recommendedDishesView.setHasFixedSize(true);
        recommendedDishesView.setNestedScrollingEnabled(false);
        // Horizontal linear spacing, with 0 as the first size and 6dp converted to pixels by
        // DensityUtil.dp2px as the second.
        recommendedDishesView.addItemDecoration(new SpaceItemDecoration(
                0,
                DensityUtil.dp2px(this, 6),
                SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Horizontal));

        tagsLayout = findViewById(R.id.flow_tags_recommended);
        userCommentLabel = findViewById(R.id.tv_user_comment_label);
        commentView = findViewById(R.id.rv_comment);

        // The local variable is reused for a second, vertical manager; a LayoutManager can be
        // attached to only one RecyclerView, so each list needs its own.
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        commentView.setLayoutManager(layoutManager);
        commentView.setHasFixedSize(true);
        commentView.setNestedScrollingEnabled(false);
        // The vertical comment list gets 0.5dp as the first size and 0 as the second, the reverse
        // pattern of the dish list.
        commentView.addItemDecoration(new SpaceItemDecoration(
                DensityUtil.dp2px(this, 0.5f),
                0,
                SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Vertical));
    }

    private void setListeners() {
        // The activity itself receives the click; see onClick, which dials the shown number.
        phoneView.setOnClickListener(this);
        recommendedDishesView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recommendedDishesView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // 40dp converted to pixels gives a square ImageSize handed to the pager.
                int size = DensityUtil.dp2px(MerchantDetailActivity.this, 40);
                ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(size, size);
                List<String> urls = new ArrayList<>(1);
                // The adapter position indexes recommendedDishes directly, which matches because
                // the dish adapter is built over that same list.
                urls.add(recommendedDishes.get(vh.getAdapterPosition()).imageUrl);
                // The pager gets only the tapped dish's image, so it starts at index 0.
                ImagePagerActivity.startImagePagerActivity(MerchantDetailActivity.this,
                        urls, 0, imageSize, true);
            }

            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
            }
        });
    }

    private void loadData() {
        // The dialog stays up until fillData dismisses it at its end.
        LoadDialog.show(this);
        // The three lists are filled at once; only the view update waits.
        recommendedDishes.addAll(createRecommendedDishes());
        tags.addAll(createTags());
        comments.addAll(createComments());
        // The Handler is created on the main thread in onCreate, so fillData runs on the main
        // thread 2000 ms later.
        new Handler().postDelayed(this::fillData, 2000);
    }

    /**
     * Called from fillData; the first call builds each of the three adapters and attaches it,
     * while any later call only notifies the existing adapters of changed data.
     */
    private void bindAdapters() {
        if (recommendedDishAdapter == null) {
            recommendedDishAdapter = new CommonRecyclerViewAdapter<RecommendedDish>(this, R.layout.item_recommended_dish, recommendedDishes) {
                // Corner radius of 4dp in pixels, computed once per adapter and used for every
                // dish image.
                final int radius = DensityUtil.dp2px(MerchantDetailActivity.this, 4);

                @Override
                protected void convert(CommonRecyclerViewHolder holder, RecommendedDish item, int position) {
                    bindDish(holder, item, position);
                }

                protected void bindDish(CommonRecyclerViewHolder holder, RecommendedDish item, int position) {
                    ImageView iv_dish = holder.getView(R.id.iv_dish);
                    ImageLoader.loadImageRoundRect(iv_dish, item.imageUrl, radius);
                    holder.setText(R.id.tv_food_name, item.name);
                }
            };
            recommendedDishesView.setAdapter(recommendedDishAdapter);
        } else {
            recommendedDishAdapter.notifyDataSetChanged();
        }

        if (tagAdapter == null) {
            // Each tag is a TextView built in code with grey text from R.color.c_666666, a size of
            // 14 (setTextSize(float) uses sp), and a transparent background.
            tagAdapter = new TagAdapter<String>(tags) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv_tag = new TextView(MerchantDetailActivity.this);
                    tv_tag.setTextColor(ContextCompat.getColor(MerchantDetailActivity.this, R.color.c_666666));
                    tv_tag.setTextSize(14);
                    tv_tag.setText(s);
                    tv_tag.setBackgroundColor(Color.TRANSPARENT);
                    return tv_tag;
                }
            };
            tagsLayout.setAdapter(tagAdapter);
        } else {
            tagAdapter.notifyDataChanged();
        }

        if (commentAdapter == null) {
            // Each comment row shows an avatar, name, star rating, text and its own nested
            // horizontal image list.
            commentAdapter = new CommonRecyclerViewAdapter<Comment>(this, R.layout.item_merchant_comment, comments) {
                @Override
                protected void convert(CommonRecyclerViewHolder holder, Comment item, int position) {
                    bindComment(holder, item, position);
                }

                // Runs for every bind, including rebinds of recycled rows. The nested image list
                // gets its spacing and tap listener once per row view, and a new adapter over this
                // comment's images on every bind.
                protected void bindComment(CommonRecyclerViewHolder holder, Comment comment, int position) {
                    ImageView iv_head = holder.getView(R.id.iv_head);
                    ImageLoader.loadImageCircle(iv_head, comment.avatarUrl);
                    holder.setText(R.id.tv_name, comment.userName);
                    FoodRatingStarBar ratingBar = holder.getView(R.id.view_food_rating);
                    ratingBar.setRating(comment.rating);
                    holder.setText(R.id.tv_content, comment.content);

                    RecyclerView commentImageView = holder.getView(R.id.rv_comment_image);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(MerchantDetailActivity.this,
                            LinearLayoutManager.HORIZONTAL, false);
                    layoutManager.setSmoothScrollbarEnabled(true);
                    layoutManager.setAutoMeasureEnabled(true);
                    commentImageView.setLayoutManager(layoutManager);
                    commentImageView.setHasFixedSize(true);
                    commentImageView.setNestedScrollingEnabled(false);
                    if (commentImageView.getItemDecorationCount() == 0) {
                        commentImageView.addItemDecoration(new SpaceItemDecoration(
                                0,
                                DensityUtil.dp2px(MerchantDetailActivity.this, 6),
                                SpaceItemDecoration.Model.Linear, SpaceItemDecoration.Orientation.Horizontal));
                        // The captured holder is the row holder from the first bind of this view,
                        // and the same holder stays with the view, so reading its position at tap
                        // time follows later rebinds.
                        commentImageView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(commentImageView) {
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder vh) {
                                int size = DensityUtil.dp2px(context, 40);
                                ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(size, size);
                                // Opens the pager on all images of the comment the row now shows,
                                // starting at the tapped one.
                                ImagePagerActivity.startImagePagerActivity(context,
                                        comments.get(holder.getAdapterPosition()).images, vh.getAdapterPosition(), imageSize, true);
                            }

                            @Override
                            public void onLongClick(RecyclerView.ViewHolder vh) {
                            }
                        });
                    }
                    // Replacing the adapter on every bind points the nested list at this comment's
                    // images; a comment with no images gives an empty strip.
                    commentImageView.setAdapter(new CommonRecyclerViewAdapter<String>(MerchantDetailActivity.this,
                            R.layout.item_merchant_comment_image, comment.images) {
                        // Same 4dp rounding as the dish images, computed once per nested adapter.
                        final int radius = DensityUtil.dp2px(MerchantDetailActivity.this, 4);

                        @Override
                        protected void convert(CommonRecyclerViewHolder holder, String item, int position) {
                            bindImage(holder, item, position);
                        }

                        protected void bindImage(CommonRecyclerViewHolder holder, String item, int position) {
                            ImageView iv_comment_image = holder.getView(R.id.iv_comment_image);
                            ImageLoader.loadImageRoundRect(iv_comment_image, item, radius);
                        }
                    });
                }
            };

            commentView.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void fillData() {
        // Header image corners are rounded by 4dp converted to pixels.
        ImageLoader.loadImageRoundRect(foodImage, item.imageUrl, DensityUtil.dp2px(this, 4));
        foodNameView.setText(item.name);
        commentCountView.setText(item.commentCount);
        priceView.setText(item.price);
        ratingBar.setRating(item.rating);
        // Each score line joins label, colon and a fixed score via TextUtils.concat, for example
        // the flavor label followed by ":" and "8.0".
        flavorView.setText(TextUtils.concat(getString(R.string.merchant_detail_flavor), ":", "8.0"));
        environmentalView.setText(TextUtils.concat(getString(R.string.merchant_detail_environmental), ":", "9.0"));
        serviceView.setText(TextUtils.concat(getString(R.string.merchant_detail_service), ":", "7.5"));
        addressView.setText("天山路7号楼101店面");
        phoneView.setText("1380013800");

        // The label is formatted with the comment count; with createComments giving 3 comments it
        // shows 3, and it can show 0.
        userCommentLabel.setText(getString(R.string.merchant_detail_user_comment, comments.size()));
        bindAdapters();

        // The dish list's parent section is hidden only when there are neither dishes nor tags;
        // otherwise it is shown and the dish list and tag layout are each toggled on their own.
        if (recommendedDishes.isEmpty() && tags.isEmpty()) {
            ((ViewGroup) recommendedDishesView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) recommendedDishesView.getParent()).setVisibility(View.VISIBLE);

            if (recommendedDishes.isEmpty()) {
                recommendedDishesView.setVisibility(View.GONE);
            } else {
                recommendedDishesView.setVisibility(View.VISIBLE);
            }

            if (tags.isEmpty()) {
                tagsLayout.setVisibility(View.GONE);
            } else {
                tagsLayout.setVisibility(View.VISIBLE);
            }
        }

        // The comment list's parent section hides when createComments produced zero comments,
        // which nextInt(10) allows.
        if (comments.isEmpty()) {
            ((ViewGroup) commentView.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) commentView.getParent()).setVisibility(View.VISIBLE);
        }

        // Closes the dialog opened in loadData, after every view has been filled.
        LoadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the phone view is handled here; any other id falls through to the base activity's
        // onClick.
        switch (v.getId()) {
            case R.id.tv_merchant_phone:
                // Dials the text currently shown, which is the number written by fillData once it
                // has run.
                IntentUtil.startDial(this, phoneView.getText().toString());
                break;

            default:
                super.onClick(v);
        }
    }

    /**
     * Puts the item under the "item" key that onCreate reads back with getParcelableExtra.
     */
    public static void start(Context context, DeliciousFoodActivity.Item item) {
        Intent intent = new Intent(context, MerchantDetailActivity.class);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    /**
     * Every dish starts with the same image URL and base name; createRecommendedDishes appends a
     * number to the name.
     */
    private static class RecommendedDish {
        public String imageUrl = "http://t2.hddhhn.com/uploads/tu/201606/172/fkf4oiozqul.jpg";
        public String name = "海鲜炒饭";
    }

    /**
     * Returns the ten fixed tag strings in display order.
     */
    private static List<String> createTags() {
        List<String> tags = new ArrayList<>();
        tags.add("鲜牛肉");
        tags.add("鲜羊肉");
        tags.add("小鱼煲");
        tags.add("花蛤汤");
        tags.add("手打鱼丸汤");
        tags.add("鱿鱼膏蒸蛋");
        tags.add("西芹炒颈肉");
        tags.add("老虎斑清蒸");
        tags.add("酸菜炒小肠");
        tags.add("小米粥");
        return tags;
    }

    private static List<RecommendedDish> createRecommendedDishes() {
        List<RecommendedDish> dishes = new ArrayList<>();
        // Makes ten dishes; because the right side of += is evaluated first, i + 1 is appended as
        // a number, so the third dish's name ends in "3", not "21".
        int count = 10;
        for (int i = 0; i < count; ++i) {
            RecommendedDish dish = new RecommendedDish();
            dish.name += i + 1;
            dishes.add(dish);
        }
        return dishes;
    }

    /**
     * Produces between 0 and 9 comments, since nextInt(10) returns 0 to 9.
     */
    private static List<Comment> createComments() {
        Random random = new Random();
        int size = random.nextInt(10);
        List<Comment> comments = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            // phraseCount (0 to 14) is how many times the phrase is repeated in the content.
            // imageCount (0 to 7) is the number of images, so both may be zero.
            int phraseCount = random.nextInt(15);
            int imageCount = random.nextInt(8);
            Comment comment = new Comment();
            // Appends i + 1 to the base user name, so the first comment's name ends in "1".
            comment.userName += i + 1;
            StringBuilder builder = new StringBuilder();
            for (int j = 0; j < phraseCount; ++j) {
                builder.append("太好吃了");
            }
            comment.content = builder.toString();
            for (int j = 0; j < imageCount; ++j) {
                comment.images.add("http://t2.hddhhn.com/uploads/tu/201606/172/fkf4oiozqul.jpg");
            }
            comments.add(comment);
        }

        return comments;
    }

    private static class Comment {
        public String avatarUrl = "http://t2.hddhhn.com/uploads/tu/201606/172/fkf4oiozqul.jpg";
        public String userName = "网友";
        public String content;
        /**
         * Drawn per instance from the shared static Random, giving a value from 0 inclusive up to
         * 6.0 exclusive.
         */
        public float rating = random.nextFloat() * 6.0f;
        public List<String> images = new ArrayList<>();

        /**
         * Static, so every comment draws from one generator; class initialization sets it before
         * any instance field initializer reads it.
         */
        private static Random random = new Random();
    }
}
