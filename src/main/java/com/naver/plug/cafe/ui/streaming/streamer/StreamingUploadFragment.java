/*
 * Shows the broadcast's title from the StreamerSettings given to newInstance, together with a
 * publish choice. Ok sends uploadStreaming with the streaming id, the publish flag and the trimmed
 * title. On success the dialog locks its inputs and shows the view and like counts from the reply,
 * and the next tap on ok closes it. On failure the button comes back and the server's message is
 * shown as a toast.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

/**
 * After a broadcast that ran long enough: publish the recording or not, under a title; the
 * server's answer gives the broadcast's views and likes.
 */
public class StreamingUploadFragment extends BaseDialogFragment {
    private StreamerSettings settings;
    /**
     * Set only on success; it turns ok from sending into closing.
     */
    private boolean uploaded;

    public static StreamingUploadFragment newInstance(StreamerSettings settings) {
        StreamingUploadFragment fragment = new StreamingUploadFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMER_SETTINGS", settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getArguments().getParcelable("com.naver.glink.ARG_STREAMER_SETTINGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_upload, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView counts = (TextView) view.findViewById(R.id.streaming_upload_counts);
        final EditText title = (EditText) view.findViewById(R.id.streaming_upload_title);
        title.setText(settings.title);
        final CheckBox publish = (CheckBox) view.findViewById(R.id.streaming_upload_publish);
        final View ok = view.findViewById(R.id.streaming_upload_ok);
        ok.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Once uploaded, the dialog shows the broadcast's counts until it is closed.
                if (uploaded) {
                    dismiss();
                    return;
                }
                // Disabled while the request is out so a second tap cannot send it twice; both
                // outcomes enable it again.
                ok.setEnabled(false);
                StreamingLoader.uploadStreaming(settings.streamingId, publish.isChecked(), title.getText().toString().trim())
                        .showProgress(true)
                        .execute(getActivity(), new RequestListener<StreamingLoader.StreamingCountResponse>() {
                            @Override
                            public void onSuccess(StreamingLoader.StreamingCountResponse response) {
                                uploaded = true;
                                // The counts string takes the view count first and the like count
                                // second.
                                counts.setText(getString(R.string.streaming_upload_counts, response.viewCount, response.likeCount));
                                // The inputs are frozen because their values have already been
                                // sent.
                                title.setEnabled(false);
                                publish.setEnabled(false);
                                ok.setEnabled(true);
                            }

                            @Override
                            public void onFailure(PlugError error) {
                                ok.setEnabled(true);
                                // The server's error message is shown as it arrives, and the form
                                // stays editable for another try.
                                Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }
}
