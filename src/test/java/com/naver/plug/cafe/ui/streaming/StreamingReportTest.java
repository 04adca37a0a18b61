/*
 * Robolectric tests that drive the report dialog against the community server. Before each test a
 * new activity is built, the SDK is initialised with it and any member is logged out. show() opens
 * the dialog for a Report made from either a stream or a chat message, and returns its view once
 * the three report-type rows exist. The stream test logs in first and sends a report that needs a
 * typed reason. The chat test stays a guest and is refused.
 */
package com.naver.plug.cafe.ui.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.AgainstCommunityServer;
import com.naver.plug.cafe.api.streaming.ChattingMessage;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.login.LoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Report a stream or a chat message through the report dialog. */
public class StreamingReportTest extends AgainstCommunityServer {
    /**
     * Hosts the dialog; it is rebuilt before every test, so no fragment carries over between
     * tests.
     */
    private Activity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlinkSdk.init(activity);
        // Each test starts as a guest; a test that needs a member logs in on its own.
        LoginHelper.getInstance().logout(activity);
    }

    /** Shows the report dialog and waits for its report types. */
    private View show(StreamingReportFragment.Report report) {
        StreamingReportFragment fragment = StreamingReportFragment.newInstance(report);
        fragment.show(activity.getFragmentManager(), "report");
        // The report types arrive asynchronously, so the test waits for the view and all three
        // rows; before that, getChildAt(2) could return null.
        waitFor(() -> fragment.getView() != null
                && ((ViewGroup) fragment.getView().findViewById(R.id.report_types)).getChildCount() == 3);
        return fragment.getView();
    }

    @Test
    public void aStreamIsReportedWithTheReasonItsTypeAsksFor() {
        List<Boolean> login = new ArrayList<>();
        // The callback adds the login result to the list, so a non-empty list means the login has
        // finished.
        LoginHelper.getInstance().builder(activity, login::add).start();
        waitFor(() -> !login.isEmpty());
        View dialog = show(StreamingReportFragment.Report.createStreamingReport("s101"));
        assertEquals("Report this broadcast", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        View report = dialog.findViewById(R.id.report);
        // With no type chosen yet, the report button starts disabled.
        assertFalse(report.isEnabled());

        // Index 2 is the third type. Choosing it alone leaves the button disabled; only typing a
        // reason enables it.
        View other = ((ViewGroup) dialog.findViewById(R.id.report_types)).getChildAt(2);
        other.performClick();
        assertTrue(other.isActivated());
        assertFalse(report.isEnabled());
        ((EditText) dialog.findViewById(R.id.report_reason)).setText("shouting");
        assertTrue(report.isEnabled());

        report.performClick();
        // A sent report shows the confirmation toast and then removes the fragment tagged
        // "report".
        waitFor(() -> "Your report has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("report") == null);
    }

    @Test
    public void aChatReportShowsTheMaskedWriterAndAGuestIsRefused() {
        // Takes the second message from the stream's chat list as the report target.
        ChattingMessage message = success(StreamingApi.getChattingMessages("s101", null)).messages.get(1);
        View dialog = show(StreamingReportFragment.Report.createChattingReport("s101", message));
        // The writer's id is shown masked, with only its first letters kept.
        assertEquals("Writer: Wanderer(vi***)", ((TextView) dialog.findViewById(R.id.target_user)).getText().toString());
        assertEquals("Message: Hello from the harbour!", ((TextView) dialog.findViewById(R.id.target_message)).getText().toString());

        ((ViewGroup) dialog.findViewById(R.id.report_types)).getChildAt(0).performClick();
        dialog.findViewById(R.id.report).performClick();
        waitFor(() -> "Please log in.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused report leaves the dialog added, so nothing the user entered is lost.
        assertTrue(activity.getFragmentManager().findFragmentByTag("report").isAdded());
    }
}
