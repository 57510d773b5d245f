/*
 * Full-screen pager that shows a list of image URLs, lets the user swipe between them, and can
 * save the image in view to external storage. A caller starts it through the static launcher,
 * which packs the URLs, start position, optional fixed size and save-button flag into the intent.
 * onCreate unpacks these, builds the pager adapter and a row of guide dots, and keeps currentPos
 * in step with the selected page. Tapping the download icon checks for external storage and asks
 * for the write permission; only the granted callback runs the download, which streams the current
 * URL into a file and then broadcasts a media scan. The nested adapter inflates one zoomable view
 * per page and loads it with Glide behind a spinner.
 */
package com.dortaria.backhome.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.api.DownloadApiService;
import com.dortaria.backhome.common.network.listener.DownloadProgressHandler;
import com.dortaria.backhome.common.network.listener.ProgressHelper;
import com.dortaria.backhome.common.network.listener.ProgressInfo;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.SDCardUtil;
import com.dortaria.backhome.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dpower.st.owner.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as its own click and permission-result listener, so saving runs in this order: click,
 * permission request, onGranted, downloadImage.
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener, PermissionUtil.OnPermissionResultListener {
    private static final String TAG = "ImagePagerActivity";
    // 图片url地址
    public final static String INTENT_IMAGE_URLS = "imgurls";
    // 当前显示图片的位置 int，默认0
    public final static String INTENT_POSITION = "position";
    /**
     * Key for an optional ImageSize; when it is present, each page gets an extra view of that
     * fixed size.
     */
    public final static String INTENT_IMAGE_SIZE = "imagesize";
    /**
     * Key for whether the download icon is shown; when the extra is missing, reading it defaults
     * to true.
     */
    public final static String INTENT_SHOW_SAVE_BUTTON = "show_save_button";

    /**
     * One dot per image, with list index matching page index, so a page change can select the dot
     * at the same index.
     */
    private final List<View> guideViewList = new ArrayList<>();
    public ImageSize imageSize;
    private ProgressBar pbLoading;
    private ArrayList<String> imgUrls;
    private int startPos;
    /**
     * Page in view, updated on every page change; downloadImage reads it to choose which URL to
     * save.
     */
    private int currentPos;
    private boolean showSaveButton;

    /**
     * imgUrls must not be null, because it is copied into a new ArrayList, which is the list type
     * the intent extra accepts.
     */
    public static void startImagePagerActivity(Context context, List<String> imgUrls,
                                               int position, ImageSize imageSize, boolean
                                                       showSaveButton) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(INTENT_IMAGE_URLS, new ArrayList<>(imgUrls));
        intent.putExtra(INTENT_POSITION, position);
        intent.putExtra(INTENT_IMAGE_SIZE, imageSize);
        intent.putExtra(INTENT_SHOW_SAVE_BUTTON, showSaveButton);
        // Web pages open the viewer with the application context (DefaultWebLinkClickCallback).
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepager);

        pbLoading = findViewById(R.id.pb_loading);
        // Stays hidden until a download reports progress.
        pbLoading.setVisibility(View.GONE);

        ViewPager vpPhoto = findViewById(R.id.view_pager);
        LinearLayout llGroup = findViewById(R.id.guideGroup);
        View ivDownload = findViewById(R.id.iv_download);
        ivDownload.setOnClickListener(this);

        // Must run before the adapter is built, because the adapter and the dots read imgUrls and
        // imageSize, which are set here.
        getIntentData();
        ImageAdapter imageAdapter = new ImageAdapter(this);
        imageAdapter.setUrls(imgUrls);
        imageAdapter.setImageSize(imageSize);
        vpPhoto.setAdapter(imageAdapter);
        vpPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the download target and the dot highlight in step. For example, with three
                // images, selecting page 2 selects only dot 2 and makes the next save fetch the
                // third URL.
                currentPos = position;
                for (int i = 0; i < guideViewList.size(); i++) {
                    guideViewList.get(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs before addGuideView, so any selection callback fired here finds no dots yet;
        // addGuideView marks the start dot itself.
        vpPhoto.setCurrentItem(startPos);
        addGuideView(llGroup, startPos, imgUrls);
        ivDownload.setVisibility(showSaveButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Position defaults to 0 and the save button to shown; URLs and size stay null when their
     * extras are missing.
     */
    private void getIntentData() {
        startPos = getIntent().getIntExtra(INTENT_POSITION, 0);
        currentPos = startPos;
        imgUrls = getIntent().getStringArrayListExtra(INTENT_IMAGE_URLS);
        imageSize = (ImageSize) getIntent().getSerializableExtra(INTENT_IMAGE_SIZE);
        showSaveButton = getIntent().getBooleanExtra(INTENT_SHOW_SAVE_BUTTON, true);
    }

    /**
     * Adds one 6 dp dot per URL to the group and preselects the dot at startPos. A null or empty
     * list adds nothing.
     */
    private void addGuideView(LinearLayout group, int startPos, ArrayList<String> imgUrls) {
        if (imgUrls == null) {
            return;
        }
        if (imgUrls.size() > 0) {
            // Cleared first so that list indexes line up with page indexes.
            guideViewList.clear();
            int dotSize = DensityUtil.dp2px(this, 6);
            for (int i = 0; i < imgUrls.size(); i++) {
                View guideView = new View(this);
                guideView.setBackgroundResource(R.drawable.selector_guide_bg);
                guideView.setSelected(i == startPos);
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(dotSize,
                                dotSize);
                // This margin is in raw pixels, unlike the dot size, which is converted from dp.
                lp.setMargins(10, 0, 0, 0);
                group.addView(guideView, lp);
                guideViewList.add(guideView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Storage is checked before asking for permission, so a device without external storage
        // gets a message instead of a permission prompt.
        if (R.id.iv_download == v.getId()) {
            if (SDCardUtil.isSDCardEnable()) {
                PermissionUtil.requestPermissions(this, this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            } else {
                ToastUtil.showShort(this, R.string.common_str_no_sdcard);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void downloadImage() {
        if (SDCardUtil.isSDCardEnable()) {
            String url = imgUrls.get(currentPos);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BackHome";
            if (!TextUtils.isEmpty(url)) {
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                File saveDir = new File(path);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                // Installed before the request starts so this download's progress events reach it;
                // the spinner shows until an event reports done.
                ProgressHelper.getInstance().setProgressHandler(new DownloadProgressHandler() {
                    @Override
                    protected void onProgress(ProgressInfo progressInfo) {
                        pbLoading.setVisibility(progressInfo.done ? View.GONE : View.VISIBLE);
                    }
                });
                RetrofitManager.getInstance().get(DownloadApiService.class)
                        .downloadFile(imgUrls.get(currentPos))
                        .compose(RxUtil.compose(this))
                        .map(body -> {
                            //将产生的byte写到本地
                            BufferedInputStream bufferedInputStream = null;
                            BufferedOutputStream bufferedOutputStream = null;
                            // Copies the response body into the file in 1 KB chunks. An
                            // IOException is rethrown wrapped, so it reaches the error callback,
                            // and both streams are closed in finally whether or not the copy
                            // succeeds.
                            try {
                                File destFile = new File(path, fileName);

                                bufferedInputStream = new BufferedInputStream(body.byteStream());
                                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                                int len;
                                byte[] bytes = new byte[1024];
                                while ((len = bufferedInputStream.read(bytes)) != -1) {
                                    bufferedOutputStream.write(bytes, 0, len);
                                }
                                // Flushes before returning so that every buffered byte reaches the
                                // file.
                                bufferedOutputStream.flush();
                                return destFile;
                            } catch (IOException e) {
                                throw new Exception(e);
                            } finally {
                                if (bufferedInputStream != null) {
                                    bufferedInputStream.close();
                                }
                                if (bufferedOutputStream != null) {
                                    bufferedOutputStream.close();
                                }
                            }
                        })
                        .subscribe(imgFile -> {
                            // The spinner is hidden on both success and error, so it ends with the
                            // request either way.
                            pbLoading.setVisibility(View.GONE);
                            //图片已保存成功,通知图库更新
                            Intent intent = new Intent();
                            // A media scan makes the gallery list the newly saved file; the scan
                            // takes file URIs only.
                            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(imgFile));
                            sendBroadcast(intent);
                            // The message names the folder the file was written to.
                            ToastUtil.showShort(this, "图片已保存至" + imgFile.getParent() + "文件夹");
                        }, throwable -> {
                            // Failures from the request, the file copy or the stream closing all
                            // land here: the error is logged, the spinner hidden and a toast
                            // shown.
                            Timber.tag(TAG).e(throwable);
                            pbLoading.setVisibility(View.GONE);
                            ToastUtil.showShort(this, "图片下载失败");
                        });
            }
        } else {
            ToastUtil.showShort(this, "没有外置存储器，无法保存图片");
        }
    }

    @Override
    public void onGranted(List<String> grantedPermissions) {
        // The download starts only from this callback, so the file write always happens after the
        // permission is granted.
        downloadImage();
    }

    @Override
    public void onDenied(List deniedPermissions) {
        // A denial falls back to the listener interface's default handling.
        PermissionUtil.OnPermissionResultListener.super.onDenied(deniedPermissions);
    }

    /**
     * Width and height in pixels, used as layout params for the extra view on each page; it is
     * Serializable so it can travel as an intent extra.
     */
    public static class ImageSize implements Serializable {
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * Builds each page on demand and returns the page view itself as the page key, which
     * isViewFromObject and destroyItem rely on.
     */
    private static class ImageAdapter extends PagerAdapter {
        /**
         * Starts empty, so getCount is 0 until setUrls runs; setUrls ignores null and keeps the
         * previous list.
         */
        private List<String> urls = new ArrayList<>();
        /**
         * Reassigned for every page built while an ImageSize is set, so it refers only to the most
         * recent one.
         */
        private ImageView imageView = null;
        private LayoutInflater inflater;
        private Context context;
        private ImageSize imageSize;

        ImageAdapter(Context ctx) {
            this.context = ctx;
            inflater = LayoutInflater.from(ctx);
        }

        public void setUrls(List<String> urls) {
            if (urls != null) {
                this.urls = urls;
            }
        }

        void setImageSize(ImageSize imageSize) {
            this.imageSize = imageSize;
        }

        @Override
        public int getCount() {
            if (urls == null) {
                return 0;
            }
            return urls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching and added to the container at index 0 at the end; the
            // layout root is cast to FrameLayout below, so it must be one.
            final View itemView = inflater.inflate(R.layout.item_pager_image, container, false);
            final PhotoView photoView = itemView.findViewById(com.dortaria.base.zbar.R.id.image);
            // A tap on the photo closes the viewer, which requires the context to be an Activity
            // for the cast.
            photoView.setOnPhotoTapListener((view, x, y) -> ((Activity) context).finish());
            // With a size set, a centered, center-cropped ImageView of that size is layered over
            // the page; Glide loads into the PhotoView, not into this view.
            if (imageSize != null) {
                imageView = new ImageView(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize.getWidth(), imageSize.getHeight());
                lp.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((FrameLayout) itemView).addView(imageView);
            }
            //为图片加上loading
            final ProgressBar loading = new ProgressBar(context);
            // A centered spinner is added to each page and removed by whichever Glide callback
            // fires.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            loading.setLayoutParams(lp);
            ((FrameLayout) itemView).addView(loading);
            //加载图片
            String url = urls.get(position);
            loading.setVisibility(View.VISIBLE);
            // Caches both the source and transformed images on disk, fits the image inside the
            // view, and shows placeholder and error drawables.
            RequestOptions options = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .fitCenter() //缩放图片的大小
                    .placeholder(R.mipmap.ic_placeholder)
                    .error(R.mipmap.ic_error)
                    .priority(Priority.NORMAL);
            // The options are applied as defaults on the request manager for this context;
            // thumbnail(0.1f) shows a version at one tenth of the size while the full image loads.
            Glide.with(context)
                    .applyDefaultRequestOptions(options)
                    .load(url)
                    .thumbnail(0.1f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            //加载失败，将占位的loading移除
                            ((FrameLayout) itemView).removeView(loading);
                            // Returning false here and on success lets Glide go on to set the
                            // error or loaded drawable on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loading.setVisibility(View.GONE);
                            //加载成功，将占位的loading移除
                            ((FrameLayout) itemView).removeView(loading);
                            return false;
                        }
                    })
                    .into(photoView);
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes exactly the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state, which matches the empty
            // restoreState.
            return null;
        }
    }

}
