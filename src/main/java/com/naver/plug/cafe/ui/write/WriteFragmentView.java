/*
 * Screen for composing or editing an article. It loads the menu list into the form, and for an
 * existing article also its current subject, text and image URLs. Images pass a storage-permission
 * check, the system picker, compression, and an upload whose result is appended to the image list.
 * Posting sends the menu, subject, content and comma-joined image URLs to a create or update path,
 * then closes the screen and posts a completion event; only new articles also notify the host
 * callbacks.
 */
package com.naver.plug.cafe.ui.write;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import androidx.core.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkCallbacks;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ArticleRequests;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.api.upload.ImageUploadResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultHelper;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a new article in a menu, or edits one: subject, text and images (each picked, compressed
 * and uploaded). Posting tells the other screens (WriteCompletedEvent) and, for a new article,
 * the host.
 */
public class WriteFragmentView extends PlugFragmentView {
    /**
     * Request code for the picker; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_PICK_IMAGE = 8865;
    private static final int REQUEST_STORAGE_PERMISSION = 1503;

    /** Posted after an article was written or edited. */
    public static class WriteCompletedEvent {
        public final int menuId;
        public final int articleId;

        public WriteCompletedEvent(int menuId, int articleId) {
            this.menuId = menuId;
            this.articleId = articleId;
        }
    }

    /** The server's answer to a write. */
    public static class WriteResponse extends Responses.AgreementResponse {
        public int articleId;
        public int menuId;
        public int attachmentCount;
    }

    private WritingArticle article;
    /**
     * The selected menu. It starts from the article's menu and is replaced by the loaded article's
     * menu and by any choice made in the menu dialog.
     */
    private int menuId;
    private final List<ImageAttachment> images = new ArrayList<>();
    private final List<Menu> menus = new ArrayList<>();
    /**
     * Upload settings fetched on the first image upload and reused for later ones.
     */
    private Responses.UploadInfo uploadInfo;

    private TextView menuView;
    private EditText subjectEdit;
    private EditText contentEdit;
    private LinearLayout imagesLayout;

    /**
     * Keeps the article and seeds the selected menu from it; the arguments bundle is empty.
     */
    public static WriteFragmentView newInstance(Context context, WritingArticle article, boolean loadQuoted, boolean selectingTemplate) {
        WriteFragmentView fragmentView = new WriteFragmentView(context);
        fragmentView.article = article;
        fragmentView.menuId = article.menuId;
        fragmentView.setArguments(new Bundle());
        return fragmentView;
    }

    public WriteFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuView = (TextView) view.findViewById(R.id.write_menu);
        subjectEdit = (EditText) view.findViewById(R.id.write_subject);
        contentEdit = (EditText) view.findViewById(R.id.write_content);
        imagesLayout = (LinearLayout) view.findViewById(R.id.write_images);

        view.findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        menuView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showMenus();
            }
        });
        view.findViewById(R.id.write_image).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pickImage();
            }
        });
        View post = view.findViewById(R.id.write_post);
        GlinkSdk.getTheme().applyButtonColor(post);
        post.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                post();
            }
        });
        // The views are bound before loading so the callbacks have something to fill.
        loadData();
    }

    /** The menus to choose from and, when editing, the article as it is. */
    @Override
    public void loadData() {
        // The menu list and the article detail are requested separately. Both success paths call
        // bindMenu, so the label is right once both have answered, in either order.
        ApiRequests.menusRequest.execute(getContext(), new RequestListener<Responses.MenusResponse>() {
            @Override
            public void onSuccess(Responses.MenusResponse response) {
                menus.clear();
                // A null menu list leaves the menus empty, so the label shows the select-menu
                // text.
                if (response.menus != null) {
                    menus.addAll(response.menus);
                }
                hideError();
                bindMenu();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
        // Only an existing article has content to load; a new one keeps an empty form.
        if (!article.isNew()) {
            ArticleRequests.articleDetail(article.articleId).showProgress(true).execute(getContext(), new RequestListener<ArticleData>() {
                @Override
                public void onSuccess(ArticleData response) {
                    bindArticle(response);
                }

                @Override
                public void onFailure(PlugError error) {
                    showError(error);
                }
            });
        }
    }

    private void bindArticle(ArticleData data) {
        menuId = data.menuId;
        bindMenu();
        subjectEdit.setText(data.subject);
        StringBuilder text = new StringBuilder();
        // Earlier images are dropped so a repeated load doesn't duplicate them.
        images.clear();
        if (data.contents != null) {
            for (ArticleData.Content content : data.contents) {
                if (ArticleData.Content.TYPE_TEXT.equals(content.type)) {
                    // Text blocks are joined with one newline between them, so blocks "a" and "b"
                    // give two lines. Image blocks become attachments, and blocks of other types
                    // are skipped.
                    text.append(text.length() == 0 ? "" : "\n").append(content.text);
                } else if (ArticleData.Content.TYPE_IMAGE.equals(content.type)) {
                    images.add(new ImageAttachment(content.imageUrl));
                }
            }
        }
        contentEdit.setText(text.toString());
        bindImages();
    }

    private void bindMenu() {
        // Shows the name of the menu whose id matches menuId; with no match, including before the
        // menus load, the label asks for a menu.
        for (Menu menu : menus) {
            if (menu.getMenuId() == menuId) {
                menuView.setText(menu.getMenuName());
                return;
            }
        }
        menuView.setText(R.string.write_select_menu);
    }

    private void showMenus() {
        List<Pair<String, Runnable>> items = new ArrayList<>();
        int checked = -1;
        for (final Menu menu : menus) {
            if (menu.getMenuId() == menuId) {
                // The checked index is the item's position in the dialog list, recorded before it
                // is added; it stays -1 when no menu matches.
                checked = items.size();
            }
            // Each item's action selects its menu and refreshes the label.
            items.add(new Pair<String, Runnable>(menu.getMenuName(), () -> {
                menuId = menu.getMenuId();
                bindMenu();
            }));
        }
        ItemsDialogFragmentView.showActions(getContext(), getStringById(R.string.write_select_menu), items, checked);
    }

    private void bindImages() {
        imagesLayout.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.write_image_size);
        for (ImageAttachment image : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Uploaded images show their local file, and images loaded from the article show their
            // URL.
            Glide.with(getContext()).load(image.localPath != null ? image.localPath : image.imageUrl)
                    .placeholder(R.drawable.cf_img_thumb_none).into(imageView);
            imagesLayout.addView(imageView);
        }
        // The strip is hidden while there are no images.
        imagesLayout.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void pickImage() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without storage permission the picker isn't opened; this tap only requests the
        // permission.
        if (!PermissionHelper.hasPermissions(getContext(), perms)) {
            PermissionHelper.requestPermissions(getContext(), REQUEST_STORAGE_PERMISSION, perms);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ActivityResultHelper.startActivityForResult(getContext(), intent, REQUEST_PICK_IMAGE);
    }

    @Subscribe
    public void onActivityResult(ActivityResultHelper.ActivityResultEvent event) {
        // Only a successful picker result carrying data is handled; cancelled picks and other
        // request codes are ignored.
        if (event.requestCode != REQUEST_PICK_IMAGE || event.resultCode != Activity.RESULT_OK || event.data == null) {
            return;
        }
        // The picked image is compressed first, and the compressed file's path is what gets
        // uploaded.
        ImageCompressTask.compressImage(getContext(), event.data.getData(),
                uri -> uploadImage(UriUtils.getPath(getContext(), uri)));
    }

    /** Uploads a compressed image; it becomes part of the article once the upload answers. */
    private void uploadImage(final String path) {
        // Without upload info it fetches the info, stores it and calls itself again with the same
        // path; after that first success the fetch is skipped.
        if (uploadInfo == null) {
            UserRequests.getUploadInfo().showProgress(true).execute(getContext(), new RequestListener<Responses.UploadInfo>() {
                @Override
                public void onSuccess(Responses.UploadInfo response) {
                    uploadInfo = response;
                    uploadImage(path);
                }

                @Override
                public void onFailure(PlugError error) {
                    AlertDialogFragmentView.message(getContext(), getStringById(R.string.image_upload_fail_message)).show();
                }
            });
            return;
        }
        UserRequests.uploadImage(uploadInfo, new File(path)).showProgress(true).execute(getContext(), new RequestListener<ImageUploadResponse>() {
            @Override
            public void onSuccess(ImageUploadResponse response) {
                // Built from the server's image path like the attachments loaded from the article,
                // and keeps the local file for its thumbnail.
                ImageAttachment image = new ImageAttachment(response.imagePath);
                image.localPath = path;
                images.add(image);
                bindImages();
            }

            @Override
            public void onFailure(PlugError error) {
                // A failed upload adds nothing and only shows a message.
                AlertDialogFragmentView.message(getContext(), getStringById(R.string.image_upload_fail_message)).show();
            }
        });
    }

    private void post() {
        // Image URLs are kept in list order and joined with commas, so two images give "u1,u2".
        List<String> urls = new ArrayList<>();
        for (ImageAttachment image : images) {
            urls.add(image.imageUrl);
        }
        Map<String, String> params = new HashMap<>();
        params.put("menuId", String.valueOf(menuId));
        params.put("subject", subjectEdit.getText().toString());
        params.put("content", contentEdit.getText().toString());
        params.put("imageUrls", TextUtils.join(",", urls));
        // New articles go to the collection path, and edits go to the article's own path with its
        // id.
        String path = article.isNew() ? "/articles" : "/articles/" + article.articleId;
        RequestBuilders.COMMON.post(path, params, WriteResponse.class).showProgress(true).checkNetworkConnected(true)
                .execute(getContext(), new RequestListener<WriteResponse>() {
                    @Override
                    public void onSuccess(WriteResponse response) {
                        onPosted(response);
                    }

                    @Override
                    public void onFailure(PlugError error) {
                        // On failure the form stays open and the server's message is shown.
                        AlertDialogFragmentView.message(getContext(), error.errorMessage).show();
                    }
                });
    }

    private void onPosted(WriteResponse response) {
        hideKeyboard();
        // Temporary compressed files are deleted once the post succeeds.
        ImageCompressTask.deleteTemporaryFiles(getContext());
        Toast.makeText(getContext(), R.string.article_save_complete_message, Toast.LENGTH_SHORT).show();
        // Only a new article is reported to the host callbacks; edits just post the event.
        if (article.isNew()) {
            GlinkCallbacks.notifyPostedArticle(response.menuId, response.articleId, response.attachmentCount);
        }
        // The screen is removed before the completion event goes out, and the event carries the
        // ids from the response.
        removeFromParent();
        postEvent(new WriteCompletedEvent(response.menuId, response.articleId));
    }

    /** The back key or button leaves the write screen. */
    public void onBackPressed() {
        // Leaving discards the form without posting.
        hideKeyboard();
        removeFromParent();
    }
}
