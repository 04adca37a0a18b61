/*
 * Edits the title, text and photo list of a lounge post and hands it to MootStepwiseTaskService on
 * submit. When editing, loadData fetches the existing post, which replaces the board, the title,
 * the text and the images. Picked photos pass through a permission check, the system picker, an
 * ActivityResultEvent on the bus and ImageCompressTask before they reach the images list.
 * refreshViews redraws the board label and the thumbnails from the fields, and is called after
 * each change.
 */
package com.naver.plug.moot.ui.write;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultHelper;
import com.naver.plug.cafe.ui.write.ImageCompressTask;
import com.naver.plug.cafe.ui.write.PermissionHelper;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.UriUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.sos.MootStepwiseTaskService;
import com.naver.plug.moot.sos.entity.PhotoPostStepData;
import com.naver.plug.moot.ui.articles.BoardSelectHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new lounge post in a board, or edits one: title, text and photos. Posting hands the
 * post to the stepwise upload service (photos first, then the write or edit call); the main
 * window tells the lists (PostedEvent) when it is done.
 */
public class MootWriteFragmentView extends PlugFragmentView {
    /**
     * Request code for the image picker; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_PICK_IMAGE = 8866;
    private static final int REQUEST_STORAGE_PERMISSION = 1504;

    /** Posted after a post was written or edited. */
    public static class PostedEvent {
        /**
         * Number of the board the post went to.
         */
        public final int boardNo;

        public PostedEvent(int boardNo) {
            this.boardNo = boardNo;
        }
    }

    private WritingArticle article;
    private long boardNo;
    /**
     * Cleared by onSubmitClick before the post is handed off, so a second tap sends nothing.
     */
    private boolean ready = true;
    /**
     * Holds photos already on the server, which have an imageUrl, and newly picked ones, which
     * have a localPath, in display and post order.
     */
    private final List<ImageAttachment> images = new ArrayList<>();

    private TextView boardView;
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout imagesLayout;

    public static MootWriteFragmentView newInstance(Context context, WritingArticle article, boolean loadQuoted, boolean selectingTemplate) {
        MootWriteFragmentView fragmentView = new MootWriteFragmentView(context);
        fragmentView.article = article;
        // The starting board comes from the article's menu id; for an edit, the loaded post's
        // board replaces it.
        fragmentView.boardNo = article.menuId;
        fragmentView.setArguments(new Bundle());
        return fragmentView;
    }

    public MootWriteFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_write, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boardView = (TextView) view.findViewById(R.id.write_menu);
        titleEdit = (EditText) view.findViewById(R.id.write_subject);
        contentEdit = (EditText) view.findViewById(R.id.write_content);
        imagesLayout = (LinearLayout) view.findViewById(R.id.write_images);

        view.findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
        // The board dialog is built from the article's community boards, with the current board
        // number narrowed to int.
        boardView.setOnClickListener(v -> BoardSelectHelper.showBoardDialog(getContext(),
                article.getCommunityInfo().getBoards(), (int) boardNo, BoardSelectedHandler.create(this)));
        view.findViewById(R.id.write_image).setOnClickListener(ImageButtonClickListener.create(this));
        View submit = view.findViewById(R.id.write_post);
        GlinkSdk.getTheme().applyButtonColor(submit);
        submit.setOnClickListener(SubmitClickListener.create(this));
        // Draws the starting state first; for an edit, the fetched post redraws it when it
        // arrives.
        refreshViews();
        loadData();
    }

    /** When editing, the post as it is. */
    @Override
    public void loadData() {
        if (!article.isNew()) {
            // Only an existing article is fetched, by lounge, board and article id; a new one
            // starts empty.
            MediaRequestSender.requestBoardPost(GlinkSdk.getConfig().getLoungeNo(), (int) boardNo, article.articleId,
                    BoardPostResponseListener.create(this), PostErrorListener.create(this));
        }
    }

    void handleBoardPostResponse(MootResponses.MootBoardPostResponse response) {
        Post post = response.data;
        boardNo = post.getBoardNo();
        titleEdit.setText(post.getTitle());
        StringBuilder text = new StringBuilder();
        // The list is cleared first, so a repeated load does not show the same photos twice.
        images.clear();
        for (Post.Content content : post.getContents()) {
            if (content instanceof Post.TextContent) {
                // Text blocks are joined with newlines; for example, blocks "a" and "b" become
                // "a\nb" in one edit box.
                text.append(text.length() == 0 ? "" : "\n").append(content.getContent());
            } else if (content instanceof Post.PhotoContent) {
                // Existing photos keep their server URL and have no local path.
                images.add(new ImageAttachment(((Post.PhotoContent) content).getContent().getImageUrl()));
            }
        }
        contentEdit.setText(text.toString());
        refreshViews();
    }

    void handlePostError(PlugError error) {
        showError(error);
    }

    /**
     * Static, and it toasts through the SDK context, so it needs no live fragment view.
     */
    static void handleRequestError(PlugError error) {
        Toast.makeText(GlinkSdk.getContext(), error.errorMessage, Toast.LENGTH_SHORT).show();
    }

    void handleBoardSelected(Board board) {
        boardNo = board.getBoardNo();
        refreshViews();
    }

    /** Whether the post may be sent now (false while one is on its way). */
    void setFlag(boolean ready) {
        this.ready = ready;
    }

    void onImageButtonClick(View view) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without storage permission, only the request is made and the picker is not opened; the
        // user has to tap again.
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
        // Only a successful result of this screen's own pick request that carries an Intent is
        // handled.
        if (event.requestCode != REQUEST_PICK_IMAGE || event.resultCode != Activity.RESULT_OK || event.data == null) {
            return;
        }
        // The picked image is compressed first; the resulting Uri comes back through
        // WriteUriListener.
        ImageCompressTask.compressImage(getContext(), event.data.getData(), WriteUriListener.create(this));
    }

    void handleImageUri(Uri uri) {
        // A new photo has no server URL yet; handleImageUpload fills in its local path.
        handleImageUpload(new ImageAttachment(null), images, uri);
    }

    /** A compressed photo joins the post; it is uploaded when the post is sent. */
    void handleImageUpload(ImageAttachment attachment, List<ImageAttachment> list, Uri uri) {
        attachment.localPath = UriUtils.getPath(getContext(), uri);
        list.add(attachment);
        // The thumbnails are redrawn through post, so the refresh runs on the view's message queue
        // after this call.
        post(ViewUpdateRunnable.create(this));
    }

    void refreshViews() {
        // The placeholder label stays when no board matches boardNo or the article has no
        // community info.
        String boardName = getStringById(R.string.write_select_menu);
        if (article.getCommunityInfo() != null) {
            for (Board board : article.getCommunityInfo().getBoards()) {
                if (board.getBoardNo() == boardNo) {
                    boardName = board.getBoardName();
                }
            }
        }
        boardView.setText(boardName);
        // All thumbnails are rebuilt from images on every refresh.
        imagesLayout.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.write_image_size);
        for (ImageAttachment image : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A local file is shown when one exists, and the server URL otherwise.
            Glide.with(getContext()).load(image.localPath != null ? image.localPath : image.imageUrl)
                    .placeholder(R.drawable.cf_img_thumb_none).into(imageView);
            imagesLayout.addView(imageView);
        }
        // The strip is hidden when there are no photos.
        imagesLayout.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
    }

    void onSubmitClick(View view) {
        String title = titleEdit.getText().toString().trim();
        if (!ready) {
            return;
        }
        // A missing board is reported before a missing title; when both are missing, only the
        // select-board message appears.
        if (boardNo <= 0 || title.isEmpty()) {
            AlertDialogFragmentView.message(getContext(), getStringById(boardNo <= 0
                    ? R.string.write_select_menu : R.string.write_subject_hint)).show();
            return;
        }
        Post post = new Post();
        post.setLoungeNo(GlinkSdk.getConfig().getLoungeNo());
        post.setBoardNo(boardNo);
        // Post number 0 marks a new post; an edit carries the existing article id.
        post.setPostNo(article.isNew() ? 0 : article.articleId);
        post.setTitle(title);
        // All the text goes in as one block ahead of the photos, whatever block order the loaded
        // post had.
        post.getContents().add(new Post.TextContent(contentEdit.getText().toString()));
        for (ImageAttachment image : images) {
            post.getContents().add(new Post.PhotoContent(new Post.Content.Photo(
                    image.localPath != null && image.imageUrl == null ? image.localPath : image.imageUrl)));
        }
        // The flag is cleared before the hand-off, so a second tap before removal does nothing.
        setFlag(false);
        hideKeyboard();
        MootStepwiseTaskService.getInstance().start(new PhotoPostStepData(post));
        // The screen closes at once; the upload and write carry on in the service after it is
        // gone.
        removeFromParent();
    }

    /** The back key or button leaves the write screen. */
    public void onBackPressed() {
        // The keyboard is hidden before the view is removed, so it does not stay open over the
        // screen underneath.
        hideKeyboard();
        removeFromParent();
    }
}
