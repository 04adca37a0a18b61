/*
 * A dialog for the Moot user's profile that shows the nickname read-only and the profile image,
 * and offers logout. onViewCreated wires the views to small listener classes. The image area, the
 * nickname field and the confirm button all lead to showNotSupportedDialog. Logout runs in this
 * order: a confirm dialog, a request through MediaRequestSender, then logout() once the static
 * onNullResponse is called. Image changes flow from an EventBus menu event through
 * openImagePicker, the activity result event, compression, the image editor, prepareUpload and
 * uploadImage to showProfileImage. The EventBus subscription lasts only from onActivated to
 * onDeactivated.
 */
package com.naver.plug.moot.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.cafe.api.requests.MootRequests;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultHelper;
import com.naver.plug.cafe.ui.profile.NicknameValidator;
import com.naver.plug.cafe.ui.profile.image.ImageEditDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.write.ImageCompressTask;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLoginManager;
import com.naver.plug.moot.ui.article.MootArticleLauncher;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * newInstance fills the state fields directly; the Bundle it sets as arguments stays empty.
 */
public class MootProfileModifyDialogFragmentView extends DialogFragmentView {
	/**
	 * openImagePicker starts the picker with this code, and onImagePickResult acts only on events
	 * that carry it.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 8864;
	private static final int PERMISSION_REQUEST_CODE = 1502;
	/**
	 * Alpha given to the profile image container in onViewCreated, drawing it half transparent.
	 */
	private static final float DISABLED_ALPHA = .5f;
	/**
	 * Static and shared by every instance. onViewCreated overwrites both entries with localized
	 * strings, and onProfileMenuSelected matches the clicked item's text against them.
	 */
	private static String[] MENU_ITEMS = {"photo", "delete"};
	private View contentView;
	private EditText nicknameInput;
	private ImageView profileImageView;
	private View confirmButton;
	/**
	 * Left null until prepareUpload fetches it for the first upload; later uploads reuse it.
	 */
	private Responses.ProfileInfo profileInfo;
	private String nickname;
	private String userId;
	/**
	 * Reported to resultListener in onDismiss; onViewCreated resets it to false.
	 */
	private boolean changed;
	private OnResultListener resultListener;
	/**
	 * Set true in onViewCreated and applied to the confirm button after an image is deleted or
	 * uploaded.
	 */
	private boolean confirmEnabled;

	/**
	 * Called once from onDismiss with the dialog's changed flag.
	 */
	public interface OnResultListener {
		void onResult(boolean changed);
	}

	public MootProfileModifyDialogFragmentView(Context context) {
		super(context);
	}

	/**
	 * nickname, userId and the listener are kept in fields, not in the Bundle, so they live only
	 * as long as this object.
	 */
	public static MootProfileModifyDialogFragmentView newInstance(Context context, String nickname,
															 String userId, OnResultListener resultListener) {
		final Bundle args = new Bundle();

		MootProfileModifyDialogFragmentView fragmentView = new MootProfileModifyDialogFragmentView(context);
		fragmentView.setArguments(args);
		fragmentView.nickname = nickname;
		fragmentView.userId = userId;

		fragmentView.resultListener = resultListener;
		return fragmentView;
	}

	@Override
	public void onActivated() {
		super.onActivated();
		// Needed for the @Subscribe methods onProfileMenuSelected and onImagePickResult to get
		// events; onDeactivated undoes it.
		EventBus.register(this);
	}

	@Override
	public void onDeactivated() {
		super.onDeactivated();
		EventBus.unregister(this);
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}

	@Override
	protected void initWindowParams(WindowManager.LayoutParams winParams) {
		// With no params to fill, the window keeps its defaults.
		if (winParams == null) {
			return;
		}

		WindowManager windowManager = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
		Point screenSize = new Point();
		// If the window service is missing, screenSize stays 0x0, so relative mode would give a
		// width of 0.
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getSize(screenSize);
		}
		int width;
		// Relative mode uses 60% of the screen width: a 1080-pixel-wide screen gives (int)(1080 *
		// 0.6) = 648. Otherwise the SDK's fixed dialog width is used.
		if (GlinkSdk.usesRelativeWidth()) {
			width = (int) (screenSize.x * 0.6);
		} else {
			width = (int) GlinkSdk.getDisplayConfig().dialogWidth;
		}
		winParams.width = width;
		winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		winParams.gravity = Gravity.CENTER;
		winParams.dimAmount = 0.6f;
		winParams.format = PixelFormat.TRANSPARENT;
		winParams.windowAnimations = android.R.style.Animation_Dialog;
		// The flags are ORed in, so any flags already on the params are kept.
		winParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		// The keyboard starts hidden, and when it shows, the window pans rather than resizing.
		winParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		// Kept in a field because onViewCreated finds every child through it.
		contentView = inflater.inflate(R.layout.fragment_profile_modify, null);
		return contentView;
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		initState();

		// A freshly created view starts with nothing changed, so dismissing without edits reports
		// false.
		changed = false;

		confirmEnabled = true;

		// contentView is null after releaseImageEdit; in that case nothing is wired and no field
		// below is set.
		if (contentView != null) {
			LinearLayout profileModifyContainer = (LinearLayout) contentView.findViewById(R.id.linear_profile_container);
			// The container is drawn as disabled, and a click on it only shows the not-supported
			// notice.
			profileModifyContainer.setAlpha(DISABLED_ALPHA);
			View.OnClickListener listener = ModifyClickListener.create(this);
			profileModifyContainer.setOnClickListener(listener);

			TextView errorMessage = (TextView) contentView.findViewById(R.id.valid_check_text);
			errorMessage.setVisibility(View.GONE);

			nicknameInput = (EditText) contentView.findViewById(R.id.nickname);
			nicknameInput.setText(nickname);
			// Moves the cursor to the end of the prefilled nickname; this is skipped when the
			// nickname is null.
			if (nickname != null) {
				nicknameInput.setSelection(nicknameInput.getText().length());
			}
			nicknameInput.setFilters(NicknameValidator.createFilters());
			// Not focusable, so the text can't be edited; a tap runs the nickname listener
			// instead.
			nicknameInput.setFocusable(false);
			nicknameInput.setOnClickListener(ModifyNicknameClickListener.create(this));
			// The clear button is hidden because the field is read-only.
			contentView.findViewById(R.id.nickname_deletion).setVisibility(View.GONE);

			View closeButton = contentView.findViewById(R.id.btn_close_modify);
			closeButton.setOnClickListener(ModifyCloseClickListener.create(this));
			confirmButton = contentView.findViewById(R.id.btn_confirm);
			confirmButton.setOnClickListener(ModifyConfirmClickListener.create(this));
			GlinkSdk.getTheme().applyButtonColor(confirmButton);

			contentView.findViewById(R.id.btn_logout).setOnClickListener(ProfileModifyClickListener.create(this));

			profileImageView = (ImageView) contentView.findViewById(R.id.profile_image);
			// The image URL comes from userId with the USER_PROFILE kind. The default drawable
			// shows until the load finishes.
			String imageUrl = MediaUrlBuilder.build(userId, MootAccount.USER_PROFILE);
			Glide.with(getContext())
					.load(imageUrl)
					.asBitmap()
					.placeholder(R.drawable.cf_img_pfdefault)
					.centerCrop()
					.into(new BitmapImageViewTarget(profileImageView) {
						@Override
						protected void setResource(Bitmap resource) {
							// Glide may deliver after the dialog has left the window; the bitmap
							// is then dropped rather than set.
							if (!isAttachedToWindow()) {
								return;
							}

							// Wraps the bitmap in a circular drawable so the photo shows as a
							// round avatar.
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							setDrawable(circularBitmapDrawable);
						}
					});

			View profileImageLayout = contentView.findViewById(R.id.profile_image_layout);
			View profileImageStroke = contentView.findViewById(R.id.profile_image_stroke);
			// The image, its layout and its stroke all get the same 70x70 size, so the three
			// stacked views match.
			GlinkSdk.getDisplayConfig().setViewSize(profileImageView, 70, 70);
			GlinkSdk.getDisplayConfig().setViewSize(profileImageLayout, 70, 70);
			GlinkSdk.getDisplayConfig().setViewSize(profileImageStroke, 70, 70);

			// Localizes the menu labels; onProfileMenuSelected compares clicked items against
			// these texts.
			MENU_ITEMS[0] = getContext().getString(R.string.photo_album);
			MENU_ITEMS[1] = getContext().getString(R.string.delete);
		}
		// The base class runs only after all views are wired.
		super.onViewCreated(root, savedInstanceState);
	}

	/**
	 * On the positive button it launches MootArticleLauncher with the logged-in user number, 0L
	 * for both ids and true.
	 */
	final void showNotSupportedDialog() {
		AlertDialogFragmentView.confirm(getContext(), GlinkSdk.getString(R.string.moot_not_support_modify))
				.setListener(new AlertDialogFragmentView.DialogListener() {
					@Override
					public void onPositive(DialogInterface dialog, int which) {
						MootArticleLauncher.launch(GlinkSdk.getContext(),
								MootLoginManager.getUserNo(), 0L, 0L, true);
					}
				}).show();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Passes the change on only when rotation is supported and the orientation differs from
		// the window's; otherwise it is ignored.
		if (GlinkSdk.isRotationSupported()
				&& newConfig.orientation != getWindowParam().screenOrientation) {
			super.onConfigurationChanged(newConfig);
		}
	}

	/** The logout button. */
	static void onDialogClick(MootProfileModifyDialogFragmentView view, View clicked) {
		view.showLogoutConfirmDialog();
	}

	/** A picked photo, compressed: it goes to the image editor. */
	static void onImagePicked(MootProfileModifyDialogFragmentView view, Uri uri) {
		view.showImageEditor(uri.getPath());
	}

	/** The server took the logout: the local one follows. */
	static void onNullResponse(MootProfileModifyDialogFragmentView view, MootResponses.NullResponse response) {
		view.logout();
	}

	/**
	 * Shows the PlugError's own message text in an alert over the dialog's context.
	 */
	static void onError(MootProfileModifyDialogFragmentView view, PlugError error) {
		AlertDialogFragmentView.message(view.getContext(), error.errorMessage).show();
	}

	/**
	 * Nothing is sent until the user confirms; cancelling leaves the session as it is.
	 */
	final void showLogoutConfirmDialog() {
		AlertDialogFragmentView.confirm(getContext(), getContext().getString(R.string.logout_confirm_message))
				.setListener(new AlertDialogFragmentView.DialogListener() {
					@Override
					public void onPositive(DialogInterface dialog, int which) {
						// The logout confirm only sends the request; logout() does the local
						// logout.
						MediaRequestSender.sendRequest(ProfileNullResponseListener.create(MootProfileModifyDialogFragmentView.this), ProfileModifyErrorListener.create(MootProfileModifyDialogFragmentView.this));
					}
				})
				.show();
	}

	final void logout() {
		// Steps run in order: local logout, keyboard hidden, Banners tab selected, toast, then
		// dismiss, whose onDismiss reports to resultListener.
		LoginHelper.getInstance().logout(getContext());

		hideKeyboard();
		PostNavigator.selectTab(Tab.Type.BANNERS);

		Toast.makeText(getContext(),
				getContext().getString(R.string.logout_complete_message),
				Toast.LENGTH_SHORT).show();
		MootProfileModifyDialogFragmentView.this.dismiss();
	}

	@Override
	public void releaseImageEdit() {
		super.releaseImageEdit();
		// Clears the view reference after the base release, so a later onViewCreated skips all
		// wiring.
		contentView = null;
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before the base dismiss, while nicknameInput still has a window
		// token.
		hideKeyboard();
		super.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is optional; without one, only the temporary file cleanup runs.
		if (resultListener != null) {
			resultListener.onResult(changed);
		}
		// Runs on every dismiss, whether or not an image was picked.
		ImageCompressTask.deleteTemporaryFiles(getContext());
		super.onDismiss(dialog);
	}

	@Subscribe
	public void onProfileMenuSelected(ItemsDialogFragmentView.ItemClickEvent event) {
		// Item events from dialogs with other tags are ignored.
		if (TextUtils.equals(event.tag, "PROFILE_DIALOG_TAG") == false) {
			return;
		}

		// The first item opens the picker. The second applies confirmEnabled to the confirm button
		// and shows the default image locally, without sending any request.
		if (MENU_ITEMS[0].equals(event.itemText) == true) {
			openImagePicker();
		} else if (MENU_ITEMS[1].equals(event.itemText) == true) {
			confirmButton.setEnabled(confirmEnabled);

			Glide.with(getContext())
					.load(R.drawable.cf_img_pfdefault)
					.asBitmap()
					.centerCrop()
					.into(new BitmapImageViewTarget(profileImageView) {
						@Override
						protected void setResource(Bitmap resource) {
							if (!isAttachedToWindow()) {
								return;
							}

							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							setDrawable(circularBitmapDrawable);
						}
					});
		}
	}

	private void openImagePicker() {
		// Without read storage permission it only requests that permission; no picker is started
		// on this call.
		if (!PermissionHelper.hasPermissions(getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
			PermissionHelper.requestPermissions(getContext(), PERMISSION_REQUEST_CODE,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
		} else {
			// Picks from external images filtered to image MIME types; the result comes back as an
			// ActivityResultEvent.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			ActivityResultHelper.startActivityForResult(getContext(), intent, REQUEST_CODE_PICK_IMAGE);
			// When the SDK asks for it, the dialog's visibility is toggled around the picker;
			// onImagePickResult makes the matching setDialogVisible(false) call.
			if (GlinkSdk.shouldToggleDialogVisibility(getContext())) {
				setDialogVisible(true);
			}
		}
	}

	public void hideKeyboard() {
		// There is nothing to hide before onViewCreated has bound the field.
		if (nicknameInput == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
		}
		nicknameInput.clearFocus();
	}

	@Subscribe
	public void onImagePickResult(ActivityResultHelper.ActivityResultEvent event) {
		// Runs for every activity result event, before any filtering, so it also happens for
		// events from other requests.
		if (GlinkSdk.shouldToggleDialogVisibility(getContext())) {
			setDialogVisible(false);
		}
		if (event == null) {
			return;
		}

		int requestCode = event.requestCode;
		int resultCode = event.resultCode;
		Intent data = event.data;

		// Cancelled or failed picks stop here.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_CODE_PICK_IMAGE: {
				// data.getData() is the Uri of the picked image.
				onImagePicked(data.getData());
				break;
			}
		}
	}

	private void onImagePicked(Uri uri) {
		// Compresses with 100 and false as options. The result goes to ProfileImageSelectListener,
		// and the static onImagePicked then opens the editor with the Uri's path.
		ImageCompressTask.compressImageWithOptions(getContext(), uri, ProfileImageSelectListener.create(this), 100, false);
	}

	final void showImageEditor(String imagePath) {
		// A compression result that arrives after the dialog left the window opens nothing.
		if (!isAttachedToWindow()) {
			return;
		}

		// Allows one editor at a time: a pick made while one is open under the "imagecrop" tag is
		// dropped.
		if (PlugFragmentManager.getInstance().findByTag("imagecrop") != null) {
			return;
		}

		ImageEditDialogFragmentView fragmentView = ImageEditDialogFragmentView.newInstance(getContext(), imagePath,
				new ImageEditDialogFragmentView.ImageEditCallback() {
					@Override
					public void onImageSaved(String file) {
						// The edited file's path starts the upload; cancelling the editor leaves
						// the current image as it is.
						prepareUpload(file);
					}

					@Override
					public void onCancelled() {
					}
				});
		PlugFragmentManager fragmentManager = PlugFragmentManager.getInstance();
		// Added to the back stack under the same tag that the duplicate check looks for.
		fragmentManager.beginTransaction()
				.add(fragmentView, "imagecrop")
				.addToBackStack("imagecrop")
				.commit();
	}

	private void prepareUpload(final String path) {
		// On the first upload, profile info is fetched with a progress indicator and the upload
		// follows. A failed fetch shows a network error and uploads nothing.
		if (profileInfo == null) {
			(GlinkSdk.isMootMode() ? UserRequests.getInstance() :
					MootRequests.getInstance())
					.showProgress(true)
					.execute(getContext(), new RequestListener<Responses.ProfileInfo>() {
						@Override
						public void onSuccess(Responses.ProfileInfo response) {
							profileInfo = response;
							uploadImage(path);
						}

						@Override
						public void onFailure(PlugError error) {
							AlertDialogFragmentView.message(getContext(),
									getResources().getString(R.string.network_error)).show();
						}
					});
		} else {
			uploadImage(path);
		}
	}

	private void uploadImage(final String path) {
		File file = new File(path);

		// Moot mode uploads through UserRequests, otherwise through MootRequests; both use the
		// profileInfo set by prepareUpload.
		if (GlinkSdk.isMootMode()) {
			UserRequests.uploadProfileImage(profileInfo, file)
					.showProgress(true)
					.execute(getContext(), new RequestListener<Responses.ProfileUploadResponse>() {
						@Override
						public void onSuccess(Responses.ProfileUploadResponse response) {
							// Shows the local file at once rather than reloading the image from
							// the server.
							showProfileImage(path);
						}

						@Override
						public void onFailure(PlugError error) {
							AlertDialogFragmentView.message(getContext(),
									getResources().getString(R.string.image_upload_fail_message)).show();
						}
					});
		} else {
			MootRequests.uploadProfileImage(profileInfo, file)
					.showProgress(true)
					.execute(getContext(), new RequestListener<ImageUploadResponse>() {
						@Override
						public void onSuccess(ImageUploadResponse imageUploadResponse) {
							showProfileImage(path);
						}

						@Override
						public void onFailure(PlugError e) {
							AlertDialogFragmentView.message(getContext(),
									getResources().getString(R.string.image_upload_fail_message)).show();
						}
					});
		}
	}

	private void showProfileImage(String path) {
		Glide.with(getContext())
				.load(path)
				.asBitmap()
				.placeholder(R.drawable.cf_img_pfdefault)
				.centerCrop()
				.into(new BitmapImageViewTarget(profileImageView) {
					@Override
					protected void setResource(Bitmap resource) {
						if (!isAttachedToWindow()) {
							return;
						}

						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						setDrawable(circularBitmapDrawable);
					}
				});
		// Applies confirmEnabled right away, without waiting for Glide to finish loading.
		confirmButton.setEnabled(confirmEnabled);
	}

	private void initState() {}
}
