/*
 * Fills a form from the StreamerSettings and resume flag given to newInstance, adding one radio
 * button for each VideoResolution. Start writes the form back into that same settings object,
 * makes sure a streamer fragment is attached and calls createStream with it. Cancel dismisses the
 * form and reports the agreement result together with the resume flag.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The form before going live: title, resolution, camera and microphone. Start hands the settings
 * to the streamer fragment, which asks for the stream key; cancel ends the flow.
 */
public class StreamingSettingsFragment extends BaseDialogFragment {
    private StreamerSettings settings;
    /**
     * Used only by cancel, which passes it to notifyAgreementResult.
     */
    private boolean resume;

    public static StreamingSettingsFragment newInstance(StreamerSettings settings, boolean resume) {
        StreamingSettingsFragment fragment = new StreamingSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        args.putBoolean("com.naver.glink.ARG_RESUME", resume);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");
        resume = getArguments().getBoolean("com.naver.glink.ARG_RESUME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText title = (EditText) view.findViewById(R.id.streaming_title);
        title.setText(settings.title);

        final RadioGroup resolutions = (RadioGroup) view.findViewById(R.id.streaming_resolution);
        for (StreamerSettings.VideoResolution resolution : StreamerSettings.VideoResolution.values()) {
            RadioButton button = new RadioButton(getActivity());
            // Buttons built in code have no id, and the RadioGroup can only check, and later
            // report, a button that has one.
            button.setId(View.generateViewId());
            button.setText(resolution.displayName);
            button.setTag(resolution);
            resolutions.addView(button);
            // The resolution already in the settings is the one preselected.
            if (resolution == settings.resolution) {
                resolutions.check(button.getId());
            }
        }

        // The camera is offered only to members the server allows a self camera.
        final CheckBox camera = (CheckBox) view.findViewById(R.id.streaming_camera);
        camera.setVisibility(settings.selfCamera ? View.VISIBLE : View.GONE);
        camera.setChecked(settings.cameraOn);
        final CheckBox audio = (CheckBox) view.findViewById(R.id.streaming_audio);
        audio.setChecked(settings.audioEnabled);

        view.findViewById(R.id.streaming_start).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The title is trimmed before it is stored.
                settings.title = title.getText().toString().trim();
                // The checked button's tag is the VideoResolution it was created for.
                settings.resolution = (StreamerSettings.VideoResolution)
                        resolutions.findViewById(resolutions.getCheckedRadioButtonId()).getTag();
                // A camera box checked earlier counts only when a self camera is allowed, so
                // cameraOn stays false otherwise.
                settings.cameraOn = settings.selfCamera && camera.isChecked();
                settings.audioEnabled = audio.isChecked();
                // Reuses the streamer fragment when one exists, otherwise adds one.
                StreamingFragment streamer = StreamingAvailability.getOrAddStreamerFragment(getFragmentManager());
                // The streamer fragment must be attached before it asks for the key.
                getFragmentManager().executePendingTransactions();
                streamer.createStream(settings);
            }
        });
        view.findViewById(R.id.streaming_cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
                // The resume flag goes on unchanged so the caller can continue where the flow
                // began.
                StreamingAvailability.notifyAgreementResult(resume);
            }
        });
    }
}
