/*
 * Shows a dialog where the user edits the profile nickname and image, or logs out. create()
 * supplies the profile and a ResultListener. onViewCreated wires the views to a NicknameValidator,
 * which checks the nickname and submits changes. Image edits follow an event-driven chain: menu
 * selection, picker, activity-result event, compression, editor, upload-info fetch, upload, and
 * finally showUploadedImage, which records the code and URL sent on confirm. The EventBus
 * subscription lasts only from onStart to onStop. On dismissal the listener learns whether confirm
 * was tapped.
 */
package com.naver.plug.cafe.ui.profile;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CafeRequests;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.cafe.api.upload.ImageUploadResult;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.image.ImageEditDialogFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.write.ImageCompressTask;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.util.ColoredTextBuilder;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A DialogFragmentView whose nickname, image code and image URL are gathered in fields and sent
 * together through the validator's submit call.
 */
public class ProfileModifyDialogFragmentView extends DialogFragmentView {

    /**
     * Passed to ActivityResultHelper when opening the picker, and matched in onActivityResult so
     * that only picker results go on to cropping.
     */
    public static final int REQUEST_PICK_IMAGE = 8864;

    /**
     * Sent with the read-storage permission request made before the picker opens.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1502;
    /**
     * Static placeholder labels that onViewCreated overwrites with localized strings;
     * onMenuItemSelected compares the clicked text against them, so index 0 means album and index
     * 1 means delete.
     */
    private static String[] menuItems = {"photo", "delete"};

    private ResultListener resultListener;
    /**
     * Set only by create; onViewCreated closes the dialog when it is null, and onSuccess writes
     * the accepted nickname back into it.
     */
    Responses.MemberProfile profile;
    private Responses.UploadInfo uploadInfo;

    NicknameValidator nicknameValidator;

    /**
     * updateCode and imageUrl are written together, only through updateImageOption, and passed to
     * submit on confirm.
     */
    String updateCode;
    String imageUrl;

    EditText nicknameEdit;

    private View rootView;
    /**
     * Becomes true as soon as confirm is tapped, before the submit outcome arrives, and is
     * reported to the ResultListener on dismissal.
     */
    boolean saved;
    /**
     * True after the image is deleted or an upload succeeds; its negation is passed to validate so
     * the validator knows the image is untouched.
     */
    private boolean imageChanged;
    /**
     * Last nickname validity, used to set the confirm button after an image change, because an
     * image change alone does not rerun validation.
     */
    boolean nicknameValid;
    private View confirmButton;
    private TextView validCheckText;
    private ImageView profileImageView;

    public ProfileModifyDialogFragmentView(Context context) {
        super(context);
    }

    /**
     * The bundle stays empty; the profile and listener live only in fields, so they are not
     * restored from arguments.
     */
    public static ProfileModifyDialogFragmentView create(Context context,
                                                         Responses.MemberProfile profile,
                                                         ResultListener listener) {
        Bundle args = new Bundle();
        ProfileModifyDialogFragmentView modifyDialogFragmentView = new ProfileModifyDialogFragmentView(context);
        modifyDialogFragmentView.setArguments(args);
        modifyDialogFragmentView.profile = profile;
        modifyDialogFragmentView.resultListener = listener;
        return modifyDialogFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the @Subscribe handlers receive menu
        // clicks and activity results only while the view is started.
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unregister(this);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        this.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void initWindowParams(WindowManager.LayoutParams windowParams) {
        // With no params to fill there is nothing to size.
        if (windowParams == null) {
            return;
        }

        // If the window service is missing, screenSize stays 0×0, so the relative width becomes 0.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(screenSize);
        }

        // Relative mode uses 60% of the screen width, e.g. a 1080px wide screen gives (int)(0.6 ×
        // 1080) = 648px; otherwise the configured dialogWidth is truncated to an int.
        if (GlinkSdk.usesRelativeWidth()) {
            windowParams.width = (int) (0.6d * screenSize.x);
        } else {
            windowParams.width = (int) GlinkSdk.getDisplayConfig().dialogWidth;
        }

        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        windowParams.dimAmount = 0.6f;
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.windowAnimations = android.R.style.Animation_Dialog;
        // OR-ing keeps any flags the superclass already set.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Pan mode keeps the focused field visible above the keyboard, and hidden state keeps the
        // keyboard closed when the dialog opens.
        windowParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // The root is kept for onViewCreated and cleared in onDestroyView.
        return rootView = inflater.inflate(R.layout.fragment_profile_modify, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a profile there is nothing to show or submit, so the dialog closes at once.
        if (profile == null) {
            dismiss();
            return;
        }

        // The validator must exist before the text watcher, the confirm handler and the initial
        // validate call below use it.
        initValidator();

        this.saved = false;
        this.nicknameValid = true;
        // Starts with code "N" and an empty URL, so confirming without touching the image leaves
        // it unchanged.
        updateImageOption(null, UPDATE_OPTION.UNCHAGE_IMAGE.getCode());

        if (rootView != null) {
            validCheckText = rootView.findViewById(R.id.valid_check_text);
            validCheckText.setText(NicknameValidator.defaultText(getContext()));

            nicknameEdit = rootView.findViewById(R.id.nickname);
            // The text is set before the watcher is added, so filling in the field does not
            // trigger a check; the explicit validate call at the end does the first check.
            nicknameEdit.setText(profile.nickname);

            if (profile.nickname != null) {
                nicknameEdit.setSelection(nicknameEdit.getText().length());
            }

            // The validator's input filters limit what can be typed into the field.
            nicknameEdit.setFilters(NicknameValidator.createFilters());

            nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Revalidates on every keystroke with true as the third argument, while the
                    // initial and post-save checks pass false.
                    nicknameValidator.validate(s.toString(), !imageChanged, true,
                            profile, getContext());
                }
            });
            // Losing focus hides the soft keyboard through createDialog.
            nicknameEdit.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    createDialog();
                }
            });

            // Clearing marks the nickname invalid at once, and the resulting empty-text change
            // also reaches the watcher and is revalidated.
            rootView.findViewById(R.id.nickname_deletion).setOnClickListener(v -> {
                nicknameEdit.setText(null);
                nicknameValid = false;
            });
            rootView.findViewById(R.id.btn_close_modify).setOnClickListener(v -> dismiss());

            confirmButton = rootView.findViewById(R.id.btn_confirm);
            // Sends the current nickname, profile, image URL and update code; success or failure
            // comes back through the validator listener's onSuccess or onError.
            confirmButton.setOnClickListener(v -> {
                nicknameValidator.submit(nicknameEdit.getText().toString(), profile, imageUrl, updateCode,
                        getContext());
                createDialog();
                saved = true;
            });
            GlinkSdk.getTheme().applyButtonColor(confirmButton);

            rootView.findViewById(R.id.btn_logout).setOnClickListener(v -> showLogoutConfirm());

            profileImageView = rootView.findViewById(R.id.profile_image);
            // Loads the current image as a circular bitmap; setResource returns early when the
            // view is no longer attached, since the load can finish after the dialog has closed.
            Glide.with(getContext()).load(profile.profileImage).asBitmap()
                    .placeholder(R.drawable.cf_img_pfdefault).centerCrop().into(new BitmapImageViewTarget(profileImageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (!isAttachedToWindow()) {
                        return;
                    }

                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext().
                            getResources(), resource);
                    drawable.setCircular(true);
                    setDrawable(drawable);

                }
            });
            profileImageView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    showProfileMenu();
                }
            });

            View profileImageArea = rootView.findViewById(R.id.profile_image_layout);
            View profileImageFrame = rootView.findViewById(R.id.profile_image_stroke);
            // Gives the image, its container and its stroke frame the same 70×70 size so that they
            // overlap exactly.
            GlinkSdk.getDisplayConfig().setViewSize(profileImageView, 70, 70);
            GlinkSdk.getDisplayConfig().setViewSize(profileImageArea, 70, 70);
            GlinkSdk.getDisplayConfig().setViewSize(profileImageFrame, 70, 70);

            // The localized labels must be in place before the menu is shown, because menu clicks
            // are matched by these exact strings.
            menuItems[0] = getContext().getString(R.string.photo_album);
            menuItems[1] = getContext().getString(R.string.delete);

            // First check of the prefilled nickname.
            nicknameValidator.validate(profile.nickname,
                    !imageChanged, false, profile, getContext());
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // A configuration change reaches the superclass only when rotation is supported and the
        // new orientation differs from the window's screenOrientation; otherwise it is ignored.
        if (GlinkSdk.isRotationSupported() && newConfig.orientation != getWindowParam().screenOrientation) {
            super.onConfigurationChanged(newConfig);
        }
    }

    private void initValidator() {
        // Links validator callbacks to the UI: confirm is disabled while a check runs and
        // re-enabled from each result.
        nicknameValidator = new NicknameValidator(new NicknameValidator.Listener() {
            @Override
            public void onChecking() {
                confirmButton.setEnabled(false);
            }

            @Override
            public void onResult(Responses.NicknameCheckResponse result, String message, boolean ok, int color) {
                ColoredTextBuilder dynamicText = new ColoredTextBuilder();
                dynamicText.append(message, ContextCompat.getColor(getContext(), color));
                validCheckText.setText(dynamicText.build());
                // A null result still updates the message and the button state, but nicknameValid
                // keeps its previous value.
                if (result != null) {
                    nicknameValid = ok;
                }
                confirmButton.setEnabled(ok);
            }

            @Override
            public void onSuccess(Response result) {
                // After a successful submit, the typed nickname becomes the profile's current one
                // and is rechecked before the dialog closes.
                profile.nickname = nicknameEdit.getText().toString();
                nicknameValidator.validate(profile.nickname, !imageChanged, false, profile, getContext());
                Toast.makeText(getContext(), getContext().getString(R.string.modify_complete_message), Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onError(PlugError error) {
                AlertDialogFragmentView.message(getContext(), error.errorMessage).show();
            }
        });
    }


    /**
     * Only the positive button acts: it logs out, hides the keyboard, switches to the banners tab,
     * shows a toast and dismisses; cancelling changes nothing.
     */
    final void showLogoutConfirm() {
        String message = getContext().getString(R.string.logout_confirm_message);
        AlertDialogFragmentView.confirm(getContext(), message).setListener(new AlertDialogFragmentView.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                LoginHelper.getInstance().logout(getContext());
                createDialog();
                PostNavigator.selectTab(Tab.Type.BANNERS);

                Toast.makeText(getContext(), getContext().getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();

                dismiss();
            }
        }).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard before the dialog goes away.
        createDialog();
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports saved, which is true only if confirm was tapped, then removes the temporary
        // compressed image files.
        if (resultListener != null) {
            resultListener.onResult(saved);
        }
        ImageCompressTask.deleteTemporaryFiles(getContext());
        super.onDismiss(dialog);
    }


    private void showProfileMenu() {
        ArrayList<String> items = new ArrayList<>();
        // Copies the current static labels; the tag set below is how onMenuItemSelected recognises
        // this menu's clicks.
        Collections.addAll(items, menuItems);

        ItemsDialogFragmentView.showItems(getContext(), PROFILE_DIALOG_TAG, getContext().getString(R.string.profile_string), items);
    }

    private static final String PROFILE_DIALOG_TAG = "PROFILE_DIALOG_TAG";

    @Subscribe
    public void onMenuItemSelected(ItemsDialogFragmentView.ItemClickEvent eventObject) {
        // Item-click events from other item dialogs share the bus, so only events tagged
        // PROFILE_DIALOG_TAG are handled.
        if (!TextUtils.equals(eventObject.tag, PROFILE_DIALOG_TAG)) {
            return;
        }

        if (menuItems[0].equals(eventObject.itemText)) {
            pickImage();
        } else if (menuItems[1].equals(eventObject.itemText)) {
            // Delete changes the image only locally: it records code "D" with an empty URL and
            // shows the default image; the server sees the change only on confirm.
            imageChanged = true;
            confirmButton.setEnabled(nicknameValid);
            updateImageOption(null, UPDATE_OPTION.DELETE_IMAGE.getCode());
            Glide.with(getContext()).load(R.drawable.cf_img_pfdefault).asBitmap().centerCrop().into(new BitmapImageViewTarget(profileImageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    if (!isAttachedToWindow()) {
                        return;
                    }
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext()
                            .getResources(), resource);
                    drawable.setCircular(true);
                    setDrawable(drawable);
                }
            });
        }
    }

    private void pickImage() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // Without read permission, it asks for it and returns without opening the picker, so the
        // user must choose the album again after granting.
        if (!PermissionHelper.hasPermissions(getContext(), perms)) {
            PermissionHelper.requestPermissions(getContext(), REQUEST_STORAGE_PERMISSION, perms);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // The result comes back as an ActivityResultEvent on the bus and is handled by
        // onActivityResult.
        ActivityResultHelper.startActivityForResult(getContext(), intent, REQUEST_PICK_IMAGE);

        // Pairs with the setDialogVisible(false) call at the start of onActivityResult.
        if (GlinkSdk.shouldToggleDialogVisibility(getContext())) {
            setDialogVisible(true);
        }
    }

    /**
     * Hides the soft keyboard for the nickname field and clears its focus; does nothing before the
     * field exists.
     */
    public void createDialog() {
        if (nicknameEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
        }
        // If the field was focused, this fires the focus listener, which calls back here once;
        // clearing focus on an already unfocused field changes nothing, so the loop ends.
        nicknameEdit.clearFocus();
    }

    @Subscribe
    public void onActivityResult(ActivityResultHelper.ActivityResultEvent eventObject) {
        // Runs before the result checks, so visibility is reset even for cancelled or unrelated
        // results.
        if (GlinkSdk.shouldToggleDialogVisibility(getContext())) {
            setDialogVisible(false);
        }

        if (eventObject == null) {
            return;
        }

        int requestCode = eventObject.requestCode;
        int resultCode = eventObject.resultCode;
        Intent data = eventObject.data;
        // Cancelled or failed picks are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_PICK_IMAGE) {
            // The picked image's content URI is in the intent data.
            cropImage(data.getData());
        }
    }

    private void cropImage(Uri contentUri) {
        // Compresses the picked image, then turns the resulting URI into a file path for the
        // editor.
        ImageCompressTask.compressImageWithOptions(getContext(), contentUri,
                uri -> openImageEditor(UriUtils.getPath(getContext(), uri)), 100, false);
    }

    final void openImageEditor(String imagePath) {
        // Compression finishes asynchronously, so the dialog may already be detached; the
        // "imagecrop" tag check stops a second editor from opening over one already present.
        if (!isAttachedToWindow()) {
            return;
        }

        if (PlugFragmentManager.getInstance().findByTag("imagecrop") != null) {
            return;
        }
        ImageEditDialogFragmentView newFragment = ImageEditDialogFragmentView.newInstance(getContext(), imagePath, new ImageEditDialogFragmentView.ImageEditCallback() {
            @Override
            public void onImageSaved(String imagePath) {
                // A saved edit goes on to upload; a cancelled edit leaves the image and update
                // code as they were.
                requestUploadInfo(imagePath);
            }

            @Override
            public void onCancelled() {
            }
        });

        PlugFragmentManager.getInstance().beginTransaction().add(newFragment, "imagecrop")
                .addToBackStack("imagecrop").commit();
    }

    private void requestUploadInfo(String imagePath) {
        // Upload info is fetched once and cached in uploadInfo, from the user or cafe endpoint
        // depending on isDomestic; on failure a network error is shown and nothing is uploaded.
        if (uploadInfo == null) {
            (GlinkSdk.isDomestic() ? UserRequests.getUploadInfo() : CafeRequests.getUploadInfo())
                    .showProgress(true).execute(getContext(), new RequestListener<Responses.UploadInfo>() {
                @Override
                public void onSuccess(Responses.UploadInfo result) {
                    uploadInfo = result;
                    uploadImage(imagePath);
                }

                @Override
                public void onFailure(PlugError error) {
                    AlertDialogFragmentView.message(getContext(),
                            getResources().getString(R.string.network_error)).show();
                }
            });
        } else {
            uploadImage(imagePath);
        }
    }

    private void uploadImage(String imagePath) {
        File imageFile = new File(imagePath);
        // Uses the same domestic check as the upload-info fetch: the domestic response carries
        // imagePath and the other carries url, and both lead to showUploadedImage.
        if (GlinkSdk.isDomestic()) {
            UserRequests.uploadImage(uploadInfo, imageFile).showProgress(true).execute(getContext(),
                    new RequestListener<ImageUploadResponse>() {
                        @Override
                        public void onSuccess(ImageUploadResponse result) {
                            showUploadedImage(imagePath, result.imagePath);
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            // A failed upload leaves the update code and URL unchanged.
                            AlertDialogFragmentView.message(getContext(),
                                    getResources().getString(R.string.image_upload_fail_message)).show();
                        }
                    });
        } else {
            CafeRequests.uploadImage(uploadInfo, imageFile).showProgress(true).execute(getContext(), new RequestListener<ImageUploadResult>() {
                @Override
                public void onSuccess(ImageUploadResult result) {
                    showUploadedImage(imagePath, result.url);
                }

                @Override
                public void onFailure(PlugError error) {
                    AlertDialogFragmentView.message(getContext(),
                            getResources().getString(R.string.image_upload_fail_message)).show();
                }
            });
        }
    }

    private void showUploadedImage(String imagePath, String imageUrl) {
        // Shows the local edited file rather than downloading the uploaded copy.
        Glide.with(getContext()).load(imagePath).asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault).centerCrop()
                .into(new BitmapImageViewTarget(profileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (!isAttachedToWindow()) {
                            return;
                        }
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getContext().getResources(),
                                resource);
                        drawable.setCircular(true);
                        setDrawable(drawable);
                    }
                });
        imageChanged = true;
        confirmButton.setEnabled(nicknameValid);
        // Records the remote URL with code "U", so the next confirm submits the new image.
        updateImageOption(imageUrl, UPDATE_OPTION.CHANGE_IMAGE.getCode());
    }

    // Unknown codes fall back to leaving the image unchanged.
    private void updateImageOption(String url, String code) {
        // Example: ("x", "U") sets imageUrl to "x"; (null, "D") and (null, "N") set it to ""; an
        // unknown code "Z" also sets it to "" and resets updateCode to "N".
        updateCode = code;
        if (UPDATE_OPTION.CHANGE_IMAGE.getCode().equals(updateCode)) {
            imageUrl = url;
        } else if (UPDATE_OPTION.DELETE_IMAGE.getCode().equals(updateCode)) {
            imageUrl = "";
        } else if (UPDATE_OPTION.UNCHAGE_IMAGE.getCode().equals(updateCode)) {
            imageUrl = "";
        } else {
            imageUrl = "";
            updateCode = UPDATE_OPTION.UNCHAGE_IMAGE.getCode();
        }
    }

    /**
     * Maps the image action to the code sent with submit: "U" replaces, "D" deletes, "N" keeps.
     */
    enum UPDATE_OPTION {
        CHANGE_IMAGE("U"),
        DELETE_IMAGE("D"),
        UNCHAGE_IMAGE("N");
        String code;

        UPDATE_OPTION(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Called on each dismissal with whether confirm was tapped during this dialog.
     */
    public interface ResultListener {
        void onResult(boolean saved);
    }
}
