/*
 * Shows the streaming agreement page full screen in a WebView, and when the user taps agree it
 * sends an agreement request; on success it starts streaming and dismisses itself. The agreed flag
 * links that success path with onDismiss. Any dismissal without a successful agreement restores
 * the widget when the show-widget argument is true. A successful agreement sets the flag before
 * dismissing, so the widget is not restarted here. Links with the https scheme open in an external
 * viewer, and other links load inside the WebView.
 */
package com.naver.plug.cafe.ui.streaming.streamer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.ui.parent.dialog.BaseDialogFragment;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

public class AgreementDialogFragment extends BaseDialogFragment {
    /**
     * Set to true only after the agreement request succeeds, and reset to false whenever the view
     * is built; onDismiss reads it to decide whether to bring the widget back.
     */
    private boolean agreed;

    /**
     * Both values go into the arguments Bundle so they survive fragment recreation; agreementPath
     * later gets a leading "/" to form the page request, and showWidget is read both by
     * startStreaming and by onDismiss.
     */
    public static AgreementDialogFragment newInstance(String agreementPath, boolean showWidget) {
        AgreementDialogFragment fragment = new AgreementDialogFragment();
        Bundle args = new Bundle();
        args.putString("com.naver.glink.ARG_AGREEMENT_PATH", agreementPath);
        args.putBoolean("com.naver.glink.ARG_SHOW_WIDGET", showWidget);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setFullScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streamer_agree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String agreementUrl = getArguments().getString("com.naver.glink.ARG_AGREEMENT_PATH");
        agreed = false;

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // The page request supplies both the URL and its headers, and both are passed to loadUrl
        // so the page loads with those headers.
        Request<Response> request = UserRequests.pageRequest("/" + agreementUrl);
        webView.loadUrl(request.getUrl(), request.getHeaders());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // For an https link the method hands the URI to an ACTION_VIEW activity and
                // returns true, so the WebView does not load it; for any other scheme it returns
                // false and the page loads in place.
                if (uri.getScheme().equals("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    view.getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.agree).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitAgreement();
            }
        });
    }

    @Override
    public void onDialogBackPressed() {
        dismiss();
    }

    private void submitAgreement() {
        // Only onSuccess is overridden here, and it casts the generic response to
        // AgreementResponse before handling it.
        StreamingLoader.agreeRequest().execute(getActivity(), new RequestListener() {
            @Override
            public void onSuccess(Response response) {
                handleAgreement((Responses.AgreementResponse) response);
            }

            public void handleAgreement(Responses.AgreementResponse response) {
                // Closed (back) before the answer came: onDismiss has brought the widget back, so
                // nothing starts.
                if (!isAdded()) return;
                StreamingAvailability.startStreaming(getActivity(),
                        getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET"));
                // The flag is set before dismiss() because dismiss triggers onDismiss, which would
                // otherwise call Glink.startWidget even though streaming has just started.
                agreed = true;
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the dialog closes without agreement (back press or any other dismissal), the widget
        // is restored, but only if the fragment was created with showWidget set to true.
        if (!agreed && getArguments().getBoolean("com.naver.glink.ARG_SHOW_WIDGET"))  {
            Glink.startWidget(getActivity());
        }
    }
}
