/*
 * A dialog for one chat message that shows the sender's profile image and nickname, with actions
 * chosen by ownership: own messages offer delete, other messages offer report. The stream and the
 * message arrive as Parcelable arguments from newInstance and are read in onViewCreated. Deleting
 * calls the streaming API and, on success, posts ChattingMessageDeleteEvent on the event bus,
 * which ChattingFragment turns into a deleted row. Reporting checks the stream's report authority
 * before opening a StreamingReportFragment. Outside taps and the cancel button only dismiss.
 */
package com.naver.plug.cafe.ui.streaming.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.api.streaming.StreamingResponse;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingReportFragment;
import com.naver.plug.cafe.ui.streaming.viewer.WatchingStreaming;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.request.RequestListener;

public class ChattingMessageDetailFragment extends BaseDialogFragment {
    private WatchingStreaming streaming;
    private ChattingMessage message;

    public static ChattingMessageDetailFragment newInstance(WatchingStreaming streaming, ChattingMessage message) {
        ChattingMessageDetailFragment fragment = new ChattingMessageDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("com.naver.glink.ARG_STREAMING", streaming);
        args.putParcelable("com.naver.glink.ARG_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chatting_message_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both values come from the arguments, so they are restored with the fragment after
        // re-creation. Both are needed: message is read right below, and streaming is read in the
        // delete and report paths.
        streaming = getArguments().getParcelable("com.naver.glink.ARG_STREAMING");
        message = getArguments().getParcelable("com.naver.glink.ARG_MESSAGE");

        ImageView image = (ImageView) view.findViewById(R.id.chatting_message_detail_profile);
        // Glide shows the default profile drawable until the image URL loads.
        Glide.with(getActivity())
                .load(message.profileImageUrl).placeholder(R.drawable.cf_img_pfdefault).into(image);

        TextView nickname = (TextView) view.findViewById(R.id.chatting_message_detail_nickname);
        nickname.setText(message.nickName);

        View reportLayout = view.findViewById(R.id.chatting_message_detail_report_layout);
        View deleteLayout = view.findViewById(R.id.chatting_message_detail_delete_layout);

        // Exactly one of the two action layouts stays visible, chosen by message.own.
        if (message.own) {
            // 신고 기능 없음.
            reportLayout.setVisibility(View.GONE);

            View delete = view.findViewById(R.id.chatting_message_detail_delete);
            // The dialog is dismissed as soon as the request is started, without waiting for its
            // result. The request listener still posts the delete event when the call succeeds.
            delete.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    deleteMessage();
                    dismiss();
                }
            });
        } else {
            // 삭제 기능 없음.
            deleteLayout.setVisibility(View.GONE);

            View report = view.findViewById(R.id.chatting_message_detail_report);
            report.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    reportMessage();
                }
            });
        }

        View outside = view.findViewById(R.id.chatting_message_detail_outside);
        outside.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        View cancel = view.findViewById(R.id.chatting_message_detail_cancel);
        cancel.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setFullScreen();
    }

    private void deleteMessage() {
        // Sends the stream id and the message's streamingMessageId. Only onSuccess is handled, so
        // a failed delete posts no event and leaves the chat row as it was.
        StreamingApi.deleteChattingMessage(
                streaming.streamingId, message.streamingMessageId)
                .execute(getActivity(), new RequestListener<Responses.AgreementResponse>() {
                    @Override
                    public void onSuccess(Responses.AgreementResponse response) {
                        handleDeleted(response);
                    }

                    public void handleDeleted(Responses.AgreementResponse deleteResponse) {
                        EventBus.post(new ChattingMessageDeleteEvent(message));
                        dismiss();
                    }
                });
    }

    /**
     * Posted after a successful delete. Its private constructor means only this dialog creates it,
     * and ChattingFragment passes message on to ChattingAdapter.markDeleted.
     */
    public static class ChattingMessageDeleteEvent {
        public final ChattingMessage message;

        private ChattingMessageDeleteEvent(ChattingMessage message) {
            this.message = message;
        }
    }

    private void reportMessage() {
        // When the stream's report authority is not able, its errorMessage is shown as a long
        // toast and the dialog stays open. Otherwise a report for this stream and message is
        // shown, and this dialog closes.
        StreamingResponse.Authority report = streaming.authority.report;
        if (!report.able) {
            Toast.makeText(getActivity(), report.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        StreamingReportFragment reportFragment = StreamingReportFragment.newInstance(
                StreamingReportFragment.Report.createChattingReport(streaming.streamingId, message));
        reportFragment.show(getFragmentManager(), null);

        dismiss();
    }
}
