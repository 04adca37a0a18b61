/*
 * Shows a bottom-anchored settings sheet where the user picks recording quality, resolution and
 * microphone use, and hands the choice to a listener as a RecordConfig. The OK button first checks
 * storage write permission; if it is missing, it asks for it with request code 8090 and closes
 * without notifying the listener. Cancel and back-press both remove the broadcasting layout, while
 * a confirmed choice leaves it in place. A listener must be set through setListener after
 * newInstance; because it is not saved, a dialog restored from saved state without one dismisses
 * itself.
 */
package com.naver.plug.cafe.ui.record;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.PermissionHelper;

public class RecordSettingDialog extends DialogFragment {

    private RecordSettingListener listener;

    public static RecordSettingDialog newInstance() {
        Bundle args = new Bundle();

        RecordSettingDialog dialog = new RecordSettingDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No-title must be requested before the dialog's content view is set, which DialogFragment
        // does after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // change layout gravity
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Runs once the dialog exists; full width with wrapped height places it as a strip along
        // the bottom edge.
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setWindowAnimations(R.style.record_setting_anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_record_setting_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View okButton = view.findViewById(R.id.record_setting_ok);
        View cancelButton = view.findViewById(R.id.record_setting_cancel);
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.setting_quality_radio_group);
        final RadioGroup resolutionRadioGroup = (RadioGroup) view.findViewById(R.id.setting_resolution_radio_group);
        final RadioButton micOnBtn = (RadioButton) view.findViewById(R.id.record_setting_mic_on);
        final RadioButton micOffBtn = (RadioButton) view.findViewById(R.id.record_setting_mic_off);
        // The microphone starts switched on each time the view is created, whatever was chosen
        // before.
        micOnBtn.setChecked(true);
        micOffBtn.setChecked(false);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission no config is built, since the output file lives in
                // external storage; the dialog closes, and the user must confirm again after
                // granting.
                if (!PermissionHelper.hasPermissions(getActivity(),
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    PermissionHelper.requestPermissionsWithRationale(getActivity(),
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            getString(R.string.record_permission_error),
                            8090);
                    dismiss();
                    return;
                }
                // With no listener, an OK press only closes the dialog.
                if (listener != null) {
                    RecordConfig config = new RecordConfig(
                            getResolutionValue(resolutionRadioGroup),
                            getQualityBitrate(radioGroup),
                            micOnBtn.isChecked());
                    listener.onSettingConfirmed(config);
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire onCancel, so the layout removal is called here
                // explicitly.
                dismiss();
                removeBroadcastingLayout();
            }
        });

        GlinkSdk.getTheme().applyButtonTheme(micOnBtn, false);
        GlinkSdk.getTheme().applyButtonTheme(micOffBtn, false);
        GlinkSdk.getTheme().applyThemeBackground(okButton, true, 2);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        removeBroadcastingLayout();
    }

    private void removeBroadcastingLayout() {
        GlinkSdk.removeBroadcastingLayout(GlinkSdk.getActivity());
    }

    /**
     * getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to
     * BITRATE_MEDIUM; every returned value is one that RecordConfig accepts.
     */
    private int getQualityBitrate(RadioGroup radioGroup) {
        int checkedRadioId = radioGroup.getCheckedRadioButtonId();
        int bitrate;
        if (checkedRadioId == R.id.rb_quality_low) {
            bitrate = RecordConfig.BITRATE_LOW;
        } else if (checkedRadioId == R.id.rb_quality_std) {
            bitrate = RecordConfig.BITRATE_MEDIUM;
        } else if (checkedRadioId == R.id.rb_quality_high) {
            bitrate = RecordConfig.BITRATE_HIGH;
        } else {
            bitrate = RecordConfig.BITRATE_MEDIUM;
        }
        return bitrate;
    }

    /**
     * Same pattern as getQualityBitrate: an unchecked or unknown button yields RESOLUTION_480.
     */
    private int getResolutionValue(RadioGroup radioGroup) {
        int checkedRadioId = radioGroup.getCheckedRadioButtonId();
        int resolution;
        if (checkedRadioId == R.id.rb_resolution_360) {
            resolution = RecordConfig.RESOLUTION_360;
        } else if (checkedRadioId == R.id.rb_resolution_480) {
            resolution = RecordConfig.RESOLUTION_480;
        } else if (checkedRadioId == R.id.rb_resolution_720) {
            resolution = RecordConfig.RESOLUTION_720;
        } else {
            resolution = RecordConfig.RESOLUTION_480;
        }
        return resolution;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // savedInstanceState is non-null only after recreation; the listener is a plain field that
        // recreation loses, so an OK press could not deliver a result.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    public void setListener(RecordSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen config only on an OK press with storage permission already granted.
     */
    public interface RecordSettingListener {
        void onSettingConfirmed(RecordConfig config);
    }
}
