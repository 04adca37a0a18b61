/*
 * A full-screen dialog where the user reports either a broadcast or a single chat message. The
 * Report given to newInstance travels as a Parcelable in the arguments and is read back in
 * onViewCreated. Report categories are fetched once from the server; when they arrive, the loader
 * calls itself again to fill the chat details and build one selectable row per category. Picking a
 * row stores selectedReportType and turns the reason box on or off. The report button stays
 * enabled only while canSubmit holds, and a successful submission closes the dialog.
 */
package com.naver.plug.cafe.ui.streaming;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.api.streaming.StreamingReportTypesResponse;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

public class StreamingReportFragment extends BaseDialogFragment {

    public static StreamingReportFragment newInstance(Report report) {
        StreamingReportFragment f = new StreamingReportFragment();
        Bundle bundle = new Bundle();
        // The same key is used to read the Report back in onViewCreated.
        bundle.putParcelable("com.naver.glink.ARG_STREAMING_REPORT", report);
        f.setArguments(bundle);
        return f;
    }

    private Report report;
    /**
     * Null until the fetch succeeds; loadReportTypes uses that to choose between fetching and
     * populating.
     */
    private StreamingReportTypesResponse reportTypes;
    /**
     * Null until a row is tapped, which keeps submission disabled.
     */
    private StreamingReportTypesResponse.ReportType selectedReportType;

    private TextView targetUserView;
    private TextView targetMessageView;
    private EditText reasonInput;
    private View reportButton;

    @Override
    public void onStart() {
        super.onStart();
        setFullScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streaming_report, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Report is assumed to be present, since newInstance always puts one in.
        report = getArguments().getParcelable("com.naver.glink.ARG_STREAMING_REPORT");

        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(report.getTitle());

        // The target views are assigned only for chat reports and stay null for broadcasts.
        // loadReportTypes touches them only under the same check.
        if (report.requestType == Report.RequestType.CHATTING) {
            view.findViewById(R.id.chatting_message_detail_layout).setVisibility(View.VISIBLE);

            targetUserView = (TextView) view.findViewById(R.id.target_user);
            targetMessageView = (TextView) view.findViewById(R.id.target_message);
        }

        reasonInput = (EditText) view.findViewById(R.id.report_reason);
        // Limits the typed reason to 20 characters.
        reasonInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(20)
        });
        reasonInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, because a category that needs a reason can be
                // submitted only with non-empty text.
                updateSubmitState();
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        reportButton = view.findViewById(R.id.report);
        reportButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitReport();
            }
        });

        // No category is chosen yet, so this leaves the report button disabled until the user
        // picks one.
        loadReportTypes(view);
        updateSubmitState();
    }

    /**
     * Two passes: the first call fetches, and onReportTypesLoaded stores the response and calls
     * back in. The second call then takes the else branch.
     */
    private void loadReportTypes(final View view) {
        if (reportTypes == null) {
            StreamingLoader.fetchReportTypes(report).execute(getActivity(), new RequestListener<StreamingReportTypesResponse>() {
                @Override
                public void onSuccess(StreamingReportTypesResponse response) {
                    onReportTypesLoaded(response);
                }

                public void onReportTypesLoaded(StreamingReportTypesResponse response) {
                    reportTypes = response;
                    loadReportTypes(view);
                }
            });
        } else {
            if (report.requestType == Report.RequestType.CHATTING) {
                // For example, nickname "Sam" and masked id "sa**" give "Sam(sa**)".
                String maskedUserId = report.chattingMessage.nickName + "(" + reportTypes.maskedUserId + ")";
                targetUserView.setText(getResources().getString(R.string.live_report_chatting_writer, maskedUserId));
                targetMessageView.setText(getResources().getString(R.string.live_report_chatting_message, report.chattingMessage.contents));
            }

            populateReportTypes(view);
        }
    }

    private void populateReportTypes(final View view) {
        final ViewGroup parent = (ViewGroup) view.findViewById(R.id.report_types);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Broadcast reports use reportTypes, chat reports use messageReportTypes.
        List<StreamingReportTypesResponse.ReportType> reportTypeList = report.requestType == Report.RequestType.STREAMING
                ? reportTypes.reportTypes
                : reportTypes.messageReportTypes;

        for(final StreamingReportTypesResponse.ReportType reportType : reportTypeList) {
            final TextView itemView = (TextView) inflater.inflate(R.layout.item_streaming_report, parent, false);
            itemView.setText(reportType.text);
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    selectedReportType = reportType;
                    setSelectedItem(parent, itemView);
                    if (reportType.reason) {
                        // Only categories flagged with reason enable the box, and the keyboard
                        // opens on it.
                        reasonInput.setEnabled(true);
                        KeyboardUtils.showSoftInput(getActivity(), reasonInput);
                    } else {
                        reasonInput.setEnabled(false);
                    }

                    updateSubmitState();
                }
            });

            parent.addView(itemView);
        }
    }

    /**
     * Exactly one row ends up activated: the tapped one is set true and every other child false.
     */
    private void setSelectedItem(ViewGroup parent, View itemView) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            v.setActivated(v == itemView);
        }
    }

    private void updateSubmitState() {
        reportButton.setEnabled(canSubmit());
    }

    /**
     * Submittable when a category is chosen and, if that category needs a reason, the box is not
     * empty.
     */
    private boolean canSubmit() {
        if (selectedReportType == null) return false;
        if (selectedReportType.reason && TextUtils.isEmpty(reasonInput.getText())) return false;

        return true;
    }

    private void submitReport() {
        // Checked again at click time so the request is only sent in a valid state.
        if (!canSubmit()) return;

        String reportType = selectedReportType.code;
        // The box text is sent whatever category is chosen.
        String reason = reasonInput.getText().toString();
        StreamingLoader.reportStreaming(report, reportType, reason)
                .execute(getActivity(), new RequestListener<Responses.AgreementResponse>() {

            @Override
            public void onSuccess(Responses.AgreementResponse response) {
                onSubmitted(response);
            }

            public void onSubmitted(Responses.AgreementResponse response) {
                Toast.makeText(getActivity(), R.string.report_completed, Toast.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void onFailure(PlugError error) {
                Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Parcelable report target: targetId is the streaming id for both kinds, and chattingMessage
     * is null for broadcast reports.
     */
    public static class Report extends BaseModel implements Parcelable {
        public enum RequestType { STREAMING, CHATTING }

        public final RequestType requestType;
        public final String targetId;
        public final ChattingMessage chattingMessage;

        private Report(RequestType requestType, String targetId, ChattingMessage message) {
            this.requestType = requestType;
            this.targetId = targetId;
            this.chattingMessage = message;
        }

        public static Report createStreamingReport(String streamingId) {
            return new Report(RequestType.STREAMING, streamingId, null);
        }

        public static Report createChattingReport(String streamingId, ChattingMessage message) {
            return new Report(RequestType.CHATTING, streamingId, message);
        }

        /**
         * Both enum values return inside the switch; the final return only satisfies the compiler.
         */
        String getTitle() {
            switch (requestType) {
                case STREAMING:
                    return GlinkSdk.getString(R.string.live_broadcast_report_message);
                case CHATTING:
                    return GlinkSdk.getString(R.string.live_chat_report_message);
            }

            return "";
        }

        public static final Creator<Report> CREATOR = new Creator<Report>() {
            @Override
            public Report createFromParcel(Parcel source) {
                return new Report(source);
            }

            @Override
            public Report[] newArray(int size) {
                return new Report[size];
            }
        };

        /**
         * Fields must be read in the order writeToParcel writes them: type, target id, then
         * message.
         */
        Report(Parcel in) {
            requestType = (RequestType) in.readSerializable();
            targetId = in.readString();
            chattingMessage = in.readParcelable(ChattingMessage.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(requestType);
            dest.writeString(targetId);
            // A null message, as in broadcast reports, is written as null and reads back as null.
            dest.writeParcelable(chattingMessage, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
