/*
 * Collects a feedback type, text and up to four images, and sends them to the server. On commit,
 * the chosen images are first compressed on an io thread, then each file is uploaded separately,
 * and only when every upload has succeeded are the returned server paths passed with the type and
 * text to the feedback request; with no images the request is sent at once. selectedImages holds
 * the local paths shown in the image selector and is replaced by the picker result, while
 * uploadedPaths holds server paths by image position and is cleared after each attempt.
 */
package com.dortaria.backhome.myself.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortaria.backhome.BaseAppActivity;
import com.dortaria.backhome.application.GlobalTokenHolder;
import com.dortaria.backhome.common.ImagePagerActivity;
import com.dortaria.backhome.common.network.BaseResponse;
import com.dortaria.backhome.common.network.RetrofitManager;
import com.dortaria.backhome.common.network.api.result.UploadResponse;
import com.dortaria.backhome.common.network.util.RxUtil;
import com.dortaria.backhome.community.widget.MultiImageSelectorView;
import com.dortaria.backhome.myself.api.UserApi;
import com.dortaria.backhome.util.DensityUtil;
import com.dortaria.backhome.util.LayoutTitleViewHelper;
import com.dortaria.backhome.util.PermissionUtil;
import com.dortaria.backhome.util.UploadFileUtil;
import com.dortaria.backhome.widget.LoadDialog;
import com.dpower.st.owner.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import timber.log.Timber;

public class FeedBackActivity extends BaseAppActivity implements TextWatcher, RadioGroup.OnCheckedChangeListener,
	TextView.OnEditorActionListener, MultiImageSelectorView.OnItemClickListener, PermissionUtil.OnPermissionResultListener {
	private static final String TAG = "FeedBackActivity";

	/**
	 * Matches the picker's result in onActivityResult to the launch in onGranted.
	 */
	private static final int REQUEST_CODE_SELECT_IMAGE = 100;

	private RadioGroup typeRadioGroup;
	private RadioButton radioType1, radioType2;
	private TextView contentTitle;
	private EditText contentEdit;
	private TextView wordCountText;
	private MultiImageSelectorView imageSelector;
	private Button commitButton;
	/**
	 * Server path of each uploaded image, keyed by its position in selectedImages.
	 */
	private SparseArray<String> uploadedPaths;
	/**
	 * Holds only the compression stage so onDestroy can dispose it; the uploads and the submit
	 * request go through RxUtil.compose with this activity instead.
	 */
	private Disposable uploadDisposable;

	private final ArrayList<String> selectedImages = new ArrayList<>();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		bindListeners();
	}

	@Override protected void onDestroy() {
		if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
			uploadDisposable.dispose();
		}
		super.onDestroy();
	}

	private void initViews() {
		LayoutTitleViewHelper.handleSimpleTitleView(this, getString(R.string.setting_feedback));

		typeRadioGroup = findViewById(R.id.radio_group);
		radioType1 = findViewById(R.id.radio_btn_1);
		radioType2 = findViewById(R.id.radio_btn_2);

		contentTitle = findViewById(R.id.tv_content_title);
		contentEdit = findViewById(R.id.et_content);
		wordCountText = findViewById(R.id.tv_word_num);
		// The counter is set from the editor's current text before the watcher is attached, so it
		// starts out matching.
		wordCountText.setText(getString(R.string.feedback_proposal_content_length, contentEdit.getText().toString().length()));

		imageSelector = findViewById(R.id.view_multi_image_selector);
		imageSelector.setShowAddImageOnMaximum(false);
		commitButton = findViewById(R.id.btn_commit);
	}

	private void bindListeners() {
		contentEdit.setOnEditorActionListener(this);
		contentEdit.addTextChangedListener(this);
		imageSelector.setOnItemClickListener(this);
		typeRadioGroup.setOnCheckedChangeListener(this);
		commitButton.setOnClickListener(this);
	}

	private void submitFeedback(final int type, final String content) {
		// The loading dialog is dismissed by the failure handlers below or by doSubmit's response.
		LoadDialog.show(this);
		if (!selectedImages.isEmpty()) {
			final List<String> images = this.selectedImages;
			uploadDisposable = Observable.create((ObservableOnSubscribe<List<File>>) emitter -> {
				List<File> files = new ArrayList<>(images.size());
				int i = 0;
				// Compression stops at the first failure, leaving i at that image; e.g. with three
				// images and the second failing, files holds one and the error names
				// images.get(1).
				for (final int length = images.size(); i < length; i++) {
					final File destImage = UploadFileUtil.compressImage(images.get(i), 100);
					if (destImage != null && destImage.exists()) {
						files.add(destImage);
					} else {
						break;
					}
				}
				if (files.size() == images.size()) {
					emitter.onNext(files);
					emitter.onComplete();
				} else {
					emitter.onError(new IOException(images.get(i) + "压缩不成功"));
				}
			})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<List<File>>() {
					@Override public void accept(List<File> files) throws Exception {
						// The array is reused across attempts, so stale paths from an earlier try
						// are cleared first.
						if (uploadedPaths == null) {
							uploadedPaths = new SparseArray<>(images.size());
						} else {
							uploadedPaths.clear();
						}
						final int len = files.size();
						// Uploads start together; each result records success or failure by
						// position, so the array reaching len entries means every upload has
						// answered.
						final SparseBooleanArray uploadedArray = new SparseBooleanArray(len);
						for (int i = 0; i < len; i++) {
							final int position = i;
							UploadFileUtil.uploadImage(files.get(i).getAbsolutePath())
								.compose(RxUtil.<UploadResponse>compose(FeedBackActivity.this))
								.subscribe(new Consumer<UploadResponse>() {
									@Override public void accept(UploadResponse uploadResponse) throws Exception {
										if (uploadResponse != null) {
											if (uploadResponse.code == 0) {
												uploadedArray.put(position, true);
												uploadedPaths.put(position, uploadResponse.getPath());
											} else {
												uploadedArray.put(position, false);
											}

											if (uploadedArray.size() == len) {
												if (!allUploaded(uploadedArray)) {
													LoadDialog.dismiss();
													showShortToast("上传失败");
													uploadedPaths.clear();
												} else {
													// SparseArray keeps keys in ascending order, so
													// valueAt(j) gives the server path for image j; this
													// holds because all uploads succeeded and every
													// position from 0 to len-1 is present.
													List<String> imageList = new ArrayList<>(images.size());
													for (int j = 0, imageCnt = images.size(); j < imageCnt; j++) {
														imageList.add(uploadedPaths.valueAt(j));
													}
													// 提交反馈
													doSubmit(type, content, imageList);
												}
											}
										}
									}
								}, new Consumer<Throwable>() {
									@Override public void accept(Throwable throwable) throws Exception {
										Timber.tag(TAG).e(throwable);
										uploadedArray.put(position, false);
										LoadDialog.dismiss();
									}
								});
						}
					}
				}, new Consumer<Throwable>() {
					@Override public void accept(Throwable throwable) throws Exception {
						Timber.tag(TAG).e(throwable, "accept: ");
						LoadDialog.dismiss();
					}
				});
		} else {
			// Without images the feedback is sent directly and no images key is added.
			doSubmit(type, content, null);
		}
	}

	private void doSubmit(int type, String content, List<String> images) {
		// The images entry is added only for a non-empty list, so a text-only submission sends
		// just type and content.
		Map<String, Object> params = new HashMap<>(3);
		params.put("type", type);
		params.put("content", content);
		if (images != null && !images.isEmpty()) {
			params.put("images", images);
		}

		RetrofitManager.getInstance()
			.get(UserApi.class)
			.commitFeedback(GlobalTokenHolder.getToken(), params)
			.compose(RxUtil.<BaseResponse>compose(this))
			.subscribe(new Consumer<BaseResponse>() {
				@Override public void accept(BaseResponse response) throws Exception {
					LoadDialog.dismiss();
					if (response != null) {
						showShortToast(response.msg);
						// Code 0 closes the screen after showing the server message; any other
						// code keeps it open, and the cleared paths mean a retry uploads the
						// images again.
						if (response.code == 0) {
							if (uploadedPaths != null) uploadedPaths.clear();
							finish();
						} else {
							if (uploadedPaths != null) uploadedPaths.clear();
						}
					}
				}
			}, new Consumer<Throwable>() {
				@Override public void accept(Throwable throwable) throws Exception {
					LoadDialog.dismiss();
					Timber.tag(TAG).e(throwable);
					if (uploadedPaths != null) uploadedPaths.clear();
					showShortToast(throwable.getMessage());
				}
			});
	}

	/**
	 * Returns false at the first position marked failed; an empty array counts as all uploaded.
	 */
	private boolean allUploaded(SparseBooleanArray array) {
		boolean allUploadSuccess = true;
		for (int i = 0, size = array.size(); i < size; i++) {
			if (!array.valueAt(i)) {
				allUploadSuccess = false;
				break;
			}
		}
		return allUploadSuccess;
	}

	@Override public void onItemClick(View view, int position) {
		// The preview opens at the tapped position with a 40dp image size.
		int imageSize = DensityUtil.dp2px(this, 40);
		final ImagePagerActivity.ImageSize size = new ImagePagerActivity.ImageSize(imageSize, imageSize);
		ImagePagerActivity.startImagePagerActivity(this, this.selectedImages, position, size, false);
	}

	@Override public void onItemDelete(View view, int position) {
		// Positions outside the list are ignored; after removing, the selector is redrawn from the
		// updated list.
		if (position >= 0 && position < selectedImages.size()) {
			selectedImages.remove(position);
			imageSelector.setList(selectedImages);
		}
	}

	@Override public void onAdd(View view) {
		// Storage and camera permissions are needed before the picker opens; onGranted starts it.
		PermissionUtil.requestPermissions(this, this,
			new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
	}

	@Override public void onMaxImageSelected() {
		showShortToast("最多只能选择4张图片");
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == RESULT_OK) {
			// The picker returns the whole selection, so it replaces the list instead of adding to
			// it; an empty result leaves no images.
			selectedImages.clear();
			ArrayList<String> images = data.getStringArrayListExtra("select_result");
			if (images != null && !images.isEmpty()) {
				selectedImages.addAll(images);
			}
			imageSelector.setList(selectedImages);
		}
	}

	@Override public void onGranted(List<String> permissions) {
		// Passing selectedImages as the origin lets the picker start with the current selection,
		// so its result can replace the list.
		MultiImageSelector.create()
			.showCamera(true)
			// 是否展示相机
			.count(4)
			// 最大选择数目
			.multi()
			// 单选/多选
			.origin(selectedImages)
			// 默认选中的列表
			.start(this, REQUEST_CODE_SELECT_IMAGE);
	}

	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The content title takes the chosen button's label plus "内容", and the chosen button turns
		// red while the other turns gray.
		switch (checkedId) {
		case R.id.radio_btn_1:
			contentTitle.setText(TextUtils.concat(radioType1.getText().toString(), "内容"));
			radioType1.setTextColor(getResources().getColor(R.color.red));
			radioType2.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.radio_btn_2:
			contentTitle.setText(TextUtils.concat(radioType2.getText().toString(), "内容"));
			radioType1.setTextColor(getResources().getColor(R.color.gray));
			radioType2.setTextColor(getResources().getColor(R.color.red));
			break;
		default:
			break;
		}
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_commit) {
			// 提交数据
			int type = 0;
			if (radioType1.isChecked()) {
				type = 1;
			} else if (radioType2.isChecked()) {
				type = 2;
			}

			if (type != 1 && type != 2) {
				//请选择反馈类型
				showShortToast(R.string.feedback_select_type_warning);
				return;
			}
			String content = contentEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				//请输入建议或反馈的内容
				showShortToast(R.string.feedback_input_content_warning);
				return;
			}

			submitFeedback(type, content);
		} else {
			// Other clicks go to the base class.
			super.onClick(v);
		}
	}

	/**
	 * Enter key events are consumed; soft-keyboard actions without a KeyEvent return false.
	 */
	@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter shows the live length through the same format string used at start-up.
		int length = s.toString().length();
		wordCountText.setText(getString(R.string.feedback_proposal_content_length, length));
	}

	@Override public void afterTextChanged(Editable s) {
	}

	@Override protected int getLayoutResId() {
		return R.layout.activity_feed_back;
	}
}
