/*
 * Full-screen dialog that lets the user crop and rotate one image file and hands the result back
 * through ImageEditCallback. The factory stores the path and callback in fields. onViewCreated
 * takes the crop aspect ratio from ImageEditView's current image type, wires the top, bottom and
 * crop menus, and after the first layout loads the bitmap, which then switches straight into crop
 * mode. Saving runs ImageSaveTask, which writes the merged bitmap back to the same path and
 * reports it through onImageSaved. The cancel paths call onCancelled, while the close button and a
 * failed load only call dismiss.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.SafeClickListener;

import java.io.File;

public class ImageEditDialogFragmentView extends DialogFragmentView {
    private String imagePath;
    /**
     * Copied from the image type in onViewCreated and applied to the crop rectangle once the edit
     * view has been laid out.
     */
    private int aspectX, aspectY;
    private ImageEditCallback listener;
    /**
     * Kept as a field because the crop-confirm listener makes it visible after a crop.
     */
    private View tvSave;

    private View layoutImageEdit;
    ImageEditView imageEditView;
    View layoutBg, tvSetCrop;

    /**
     * The path and callback are kept in fields, not in the Bundle, so they do not survive
     * recreation. onViewCreated dismisses when imagePath is null.
     */
    public static ImageEditDialogFragmentView newInstance(Context context, String imagePath, ImageEditCallback listener) {
        Bundle args = new Bundle();
        ImageEditDialogFragmentView fragment = new ImageEditDialogFragmentView(context);
        fragment.setArguments(args);
        fragment.imagePath = imagePath;
        fragment.listener = listener;

        return fragment;
    }

    public ImageEditDialogFragmentView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        setBackgroundColor(getResources().getColor(R.color.viewer_bg));
    }

    @Override
    protected void initWindowParams(WindowManager.LayoutParams params) {
        super.initWindowParams(params);
        if (params == null) return;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_image_edit, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (imagePath == null) {
            dismiss();
            return;
        }

        // The image type, and with it the aspect ratio, comes from ImageEditView's static
        // currentImageType rather than from this dialog's arguments.
        final ImageEditView.ImageType imageType = ImageEditView.ImageType.findImageType(ImageEditView.currentImageType);

        aspectX = imageType.getAspectX();
        aspectY = imageType.getAspectY();

        layoutBg = view.findViewById(R.id.layoutBg);
        layoutImageEdit = view.findViewById(R.id.layoutImageEdit);

        imageEditView = (ImageEditView) view.findViewById(R.id.imgDrawingPicture);
        imageEditView.setType(imageType);
        // Stays hidden until loadImage reveals it after its delay.
        layoutBg.setVisibility(View.INVISIBLE);
        tvSetCrop = view.findViewById(R.id.tvSetCrop);
        View tvDoCrop = view.findViewById(R.id.tvDoCrop);
        View tvCancelCrop = view.findViewById(R.id.tvCancelCrop);
        tvSave = view.findViewById(R.id.tvSave);
        View tvClose = view.findViewById(R.id.tvClose);
        View tvRotate = view.findViewById(R.id.tvRotate);

        final View layoutBottomCropMenu = view.findViewById(R.id.layoutBottomCropMenu);
        final View layoutBottomMenu = view.findViewById(R.id.layoutBottomMenu);
        final View layoutTopMenu = view.findViewById(R.id.layoutTopMenu);

        // Entering crop mode swaps the normal bottom menu for the crop menu and hides the top
        // menu; without an image it only shows an error toast.
        tvSetCrop.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!imageEditView.hasImage()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The normal mode comes back after crop or cancel.
                imageEditView.setEditMode(ImageEditView.EDIT_MODE_CROP);
                layoutBottomCropMenu.setVisibility(View.VISIBLE);
                layoutBottomMenu.setVisibility(View.GONE);
                layoutTopMenu.setVisibility(View.INVISIBLE);

            }
        });

        // After a crop the normal menus return and the save button becomes visible, so the edit
        // can be saved.
        tvDoCrop.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                imageEditView.crop();
                layoutBottomCropMenu.setVisibility(View.GONE);
                layoutBottomMenu.setVisibility(View.VISIBLE);
                layoutTopMenu.setVisibility(View.VISIBLE);

                tvSave.setVisibility(View.VISIBLE);
                imageEditView.setEditMode(ImageEditView.EDIT_MODE_NORMAL);
            }
        });

        // With no edits, cancelling the crop closes the whole dialog through dismiss, without
        // onCancelled; otherwise it just leaves crop mode.
        tvCancelCrop.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!imageEditView.isEdited()) {
                    dismiss();
                    return;
                }
                layoutBottomCropMenu.setVisibility(View.GONE);
                layoutBottomMenu.setVisibility(View.VISIBLE);
                layoutTopMenu.setVisibility(View.VISIBLE);
                imageEditView.setEditMode(ImageEditView.EDIT_MODE_NORMAL);
            }
        });

        // An unedited image is never written; saving it reports a cancel instead.
        tvSave.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (imageEditView.isEdited()) {
                    startSaveTask();
                } else {
                    dismissWithCancel();
                }

            }
        });
        tvClose.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        tvRotate.setOnClickListener(v -> imageEditView.rotate());

        // Only on a fresh start: the listener runs after imageEditView is laid out, sets the crop
        // aspect ratio, then loads the image.
        if (savedInstanceState == null) {
            imageEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so that later layout passes do not reload the image.
                    imageEditView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    imageEditView.setCropRectAspects(aspectX, aspectY);
                    loadImage(imagePath);
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Changes are forwarded only when rotation is supported and the new orientation differs
        // from the window's screenOrientation; all others are dropped here.
        if (GlinkSdk.isRotationSupported() && newConfig.orientation != getWindowParam().screenOrientation) {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A failed decode shows an error toast and closes the dialog; a decoded bitmap is set,
     * initialised and shown.
     */
    private void loadImage(String imagePath) {
        Bitmap image = BitmapFileUtil.loadBitmap(getContext(), imagePath);
        if (image == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            setBitmapImage(image);

            imageEditView.initImage();
            layoutImageEdit.invalidate();

            // Reveal the editor and switch straight into crop mode
            new Handler().postDelayed(() -> {
                // After 500 ms the background appears and the crop button is clicked in code,
                // which runs the same hasImage check and menu switch as a user tap.
                layoutBg.setVisibility(View.VISIBLE);
                tvSetCrop.performClick();
            }, 500);
        }

    }

    private void setBitmapImage(Bitmap image) {
        imageEditView.setBitmap(image);
    }

    private void startSaveTask() {
        new ImageSaveTask().execute();
    }

    /**
     * Same effect as cancel: dismiss first, then tell the callback if one was given.
     */
    public void dismissWithCancel() {
        dismiss();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void cancel() {
        dismiss();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Merges the edit in onPreExecute on the UI thread, writes the file in doInBackground, and
     * reports back in onPostExecute on the UI thread.
     */
    class ImageSaveTask extends AsyncTask<Void, Void, String> {
        private Bitmap mergedBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken here, before the background step starts, so doInBackground only reads the
            // field.
            mergedBitmap = imageEditView.getMergedBitmap();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // With no merged bitmap nothing is written and the task returns null, so onImageSaved
            // receives a null path.
            if (mergedBitmap == null) return null;

            File outputDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "plug");
            if (!outputDirectory.exists()) {
                outputDirectory.mkdirs();
            }

            // The edited image overwrites the original file
            String savePath = imagePath;
            BitmapFileUtil.saveBitmap(savePath, mergedBitmap);

            return savePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            // The callback runs before dismiss, also when the save returned a null path.
            if (listener != null) {
                listener.onImageSaved(filePath);
            }
            dismiss();
        }
    }

    @Override
    public void releaseImageEdit() {
        // The edit view is released before the superclass's own release step.
        imageEditView.release();

        super.releaseImageEdit();
    }

    public interface ImageEditCallback {
        void onImageSaved(String filePath);

        void onCancelled();
    }
}
