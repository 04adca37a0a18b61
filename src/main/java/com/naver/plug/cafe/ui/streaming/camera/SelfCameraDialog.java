/*
 * Shows the front camera's preview in a small floating dialog over the app. The window is
 * transparent, undimmed, untitled and non-focusable, pinned to the top with an x offset from the
 * SDK config. The camera opens in onResume when camera permission is granted; otherwise the dialog
 * dismisses itself. It closes again in onPause, so a new CameraPreview is built each time the
 * dialog resumes.
 */
package com.naver.plug.cafe.ui.streaming.camera;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.parent.dialog.DialogHelper;
import com.naver.plug.cafe.ui.write.PermissionHelper;

public class SelfCameraDialog extends BaseDialogFragment {

    private TextureView previewView;
    private CameraPreview cameraPreview;

    public static SelfCameraDialog newInstance() {
        return new SelfCameraDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps don't close the dialog; with FLAG_WATCH_OUTSIDE_TOUCH the window is still
        // told about them.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Android requires requestFeature before content is added, which is why it is set here
            // before the view is made.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setDimAmount(0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            window.setWindowAnimations(R.style.multimedia_dialog_anim);
            window.addFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    |   WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    |   WindowManager.LayoutParams.FLAG_FULLSCREEN
                    |   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so its layout can be changed here.
        updatePosition();
    }

    private void updatePosition() {
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Point p = GlinkSdk.getConfig().getPosition();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With top-left gravity these are offsets from the top-left corner; only x comes from the
        // config.
        params.x = p.x;
        params.y = 0;
        window.getWindowManager().updateViewLayout(window.getDecorView(), params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the view itself.
        return inflater.inflate(R.layout.fragment_self_camera, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DialogHelper.from(getDialog()).setupView(view);
        // Kept for onResume, which runs after the view is created.
        previewView = (TextureView) view.findViewById(R.id.self_camera);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!PermissionHelper.hasPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            dismiss();
            return;
        }
        cameraPreview = new CameraPreview(getActivity(), previewView);
        cameraPreview.open();
    }

    @Override
    public void onPause() {
        if (cameraPreview != null) {
            // Closed before super.onPause, so the camera and its thread are released while the
            // dialog pauses.
            cameraPreview.close();
            cameraPreview = null;
        }
        super.onPause();
    }

}
