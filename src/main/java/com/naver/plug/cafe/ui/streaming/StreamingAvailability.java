/*
 * Decides whether live streaming can be offered on this device and walks a streamer through
 * start-up, then opens and closes the broadcast's fragments by fixed tags. startStreaming loads
 * the native publisher library, asks for login when needed, then sends an authorize request. Its
 * response leads to a permission toast, the agreement fragment or the settings dialog. Each show
 * method looks up its tag first, so only one fragment per tag is added, and
 * dismissAllStreamingFragments tears the set down together. Fragment managers come only from an
 * Activity context; any other context yields null, and the methods that take a context then do
 * nothing.
 */
package com.naver.plug.cafe.ui.streaming;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingLoader;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.streaming.camera.SelfCameraDialog;
import com.naver.plug.cafe.ui.streaming.streamer.AgreementDialogFragment;
import com.naver.plug.cafe.ui.streaming.streamer.ChattingDialogFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerWidgetFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingSettingsFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingUploadFragment;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

public class StreamingAvailability {

    /**
     * Streaming needs API level 21 (Lollipop) or newer.
     */
    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isRtmpAvailable() {
        boolean value = false;
        try {
            // Referring to the class literals makes the runtime resolve both classes. If either
            // library is not in the app, the NoClassDefFoundError is caught and value stays false.
            RTMPPublisher.class.getClass();
            KaleidoManager.class.getClass();
            value = true;
        } catch (NoClassDefFoundError e) {
            // ignore.
        } catch (Exception e) {
            // ignore.
        }
        // True only when both classes resolved without throwing.
        return value;
    }

    /**
     * Streaming can be offered here: the OS supports it and the publisher and realtime classes are
     * present.
     */
    public static boolean isAvailable() {
        return isSdkSupported() && isRtmpAvailable();
    }

    /**
     * As isAvailable, for a community whose live is on (the flag GlinkSdk.setLive keeps).
     */
    public static boolean isAvailable(Context context) {
        return isAvailable() && GlinkSdk.isLive(context);
    }

    /**
     * What loadRtmpSupport found; message is for the user when there is one.
     */
    static class RtmpCheckResult {
        /**
         * True when the OS level, the classes and the native library all checked out.
         */
        final boolean supported;
        /**
         * Null when the failure has no user text, which is the case for the OS-level and class
         * checks.
         */
        final String message;

        private RtmpCheckResult(boolean supported, String message) {
            this.supported = supported;
            this.message = message;
        }

        static RtmpCheckResult success() {
            return new RtmpCheckResult(true, null);
        }

        static RtmpCheckResult failure(String message) {
            return new RtmpCheckResult(false, message);
        }
    }

    /**
     * Cheap checks run first and fail with no message; only then is the native library loaded. An
     * UnsatisfiedLinkError becomes a failure carrying the not-supported-ABI string.
     */
    private static RtmpCheckResult loadRtmpSupport() {
        if (!isSdkSupported() || !isRtmpAvailable()) {
            return RtmpCheckResult.failure(null);
        }

        try {
            // System.loadLibrary ignores a library that is already loaded, so repeated starts are
            // harmless here.
            System.loadLibrary("rtmp-publisher-lib");
        } catch (UnsatisfiedLinkError e) {
            return RtmpCheckResult.failure(GlinkSdk.getString(R.string.not_supported_rtmp_abi));
        }

        // SUCCESS!
        return RtmpCheckResult.success();
    }

    /**
     * The resume flag is threaded unchanged through login, authorization, the agreement and
     * settings fragments and notifyAgreementResult.
     */
    public static void startStreaming(final Context context, final boolean resume) {
        // Load librtmp to prepare for publishing.
        RtmpCheckResult result = loadRtmpSupport();
        if (!result.supported) {
            // The message can be null when the SDK-level or class check failed.
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
            return;
        }

        if (!LoginHelper.getInstance().isLogin(context)) {
            // Nothing else runs until login is decided. The login listener is built from the same
            // context and resume flag.
            LoginHelper.getInstance().builder(context, StreamingLoginListener.create(context, resume))
                    .setMessage(context.getResources().getString(R.string.require_login_message), new AlertDialogFragmentView.DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -2 is DialogInterface.BUTTON_NEGATIVE; declining, like dismissing
                            // the dialog, ends the flow through notifyAgreementResult.
                            if (which == -2) {
                                notifyAgreementResult(resume);
                            }
                        }

                        @Override
                        public void dispatchDismiss(DialogInterface dialog) {
                            notifyAgreementResult(resume);
                        }
                    }).start();
            // Without this return the authorize request would be sent for a logged-out user.
            return;
        }

        // The authorize response picks one of three outcomes: no authority, agreement still
        // needed, or ready to configure the stream.
        StreamingLoader.authorizeRequest().showProgress(true).execute(context, new RequestListener<AuthorizeResponse>() {
            @Override
            public void onSuccess(AuthorizeResponse response) {
                onAuthorized(response);
            }

            public void onAuthorized(AuthorizeResponse response) {
                // Without authority the flow stops at a toast and notifyAgreementResult is not
                // called.
                if (!response.authority) {
                    Toast.makeText(context, R.string.no_permissions_live, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!response.agree) {
                    // The terms page URL comes from the response, and resume is handed on to the
                    // agreement fragment.
                    showAgreementDialog(context, response.agreementUrl, resume);
                    return;
                }

                // Settings are derived from the same authorize response, so no further request is
                // made before the settings dialog.
                StreamerSettings settings = new StreamerSettings(response);
                showStreamingSettings(context, settings, resume);
            }

            @Override
            public void onFailure(PlugError error) {
                Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                // A failed request shows the server's message and then ends the flow like a
                // declined login.
                notifyAgreementResult(resume);
            }
        });
    }

    /**
     * A successful login restarts the whole flow, so the library check runs again before the
     * authorize request.
     */
    static void onLoginResult(Context context, boolean resume, boolean loggedIn) {
        if (loggedIn) {
            startStreaming(context, resume);
        } else {
            notifyAgreementResult(resume);
        }
    }

    private static void showAgreementDialog(Context context, String url, boolean resume) {
        FragmentManager fragmentManager = getFragmentManager(context);
        // A non-Activity context gives a null manager. An agreement fragment already present means
        // a second one is not added.
        if (fragmentManager == null || fragmentManager.findFragmentByTag("streamer-agree-fragment") != null) {
            return;
        }

        AgreementDialogFragment fragment = AgreementDialogFragment.newInstance(url, resume);
        fragmentManager.beginTransaction().add(fragment, "streamer-agree-fragment").commit();
    }

    public static void showStreamingSettings(Context context, StreamerSettings settings, boolean resume) {
        // Public entry point, so class availability is checked again here rather than relying on
        // startStreaming.
        if (!isRtmpAvailable()) return;

        FragmentManager fragmentManager = getFragmentManager(context);
        // Null settings also make this a no-op.
        if (fragmentManager == null || settings == null || fragmentManager.findFragmentByTag("streaming-setting-fragment") != null) {
            return;
        }

        StreamingSettingsFragment fragment = StreamingSettingsFragment.newInstance(settings, resume);
        fragment.show(fragmentManager, "streaming-setting-fragment");
    }

    /**
     * fm must be non-null; there is no null check here.
     */
    public static void dismissStreamingSettings(FragmentManager fm) {
        StreamingSettingsFragment fragment = (StreamingSettingsFragment) fm.findFragmentByTag("streaming-setting-fragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * fragmentManager must be non-null. The check for an existing widget keeps it to one instance.
     */
    public static void showStreamerWidget(FragmentManager fragmentManager, String streamingId) {
        if (!isRtmpAvailable()) return;

        if (fragmentManager.findFragmentByTag("streamer-widget-fragment") != null) {
            return;
        }

        StreamerWidgetFragment fragment = StreamerWidgetFragment.newInstance(streamingId);
        fragment.show(fragmentManager, "streamer-widget-fragment");
    }

    /**
     * Only reached through dismissAllStreamingFragments.
     */
    private static void dismissStreamerWidget(FragmentManager fragmentManager) {
        StreamerWidgetFragment fragment = (StreamerWidgetFragment) fragmentManager.findFragmentByTag("streamer-widget-fragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public static void showSelfCamera(FragmentManager manager) {
        if (manager.findFragmentByTag("self-camera-fragment") != null) {
            return;
        }

        SelfCameraDialog dialog = SelfCameraDialog.newInstance();
        dialog.show(manager, "self-camera-fragment");
    }

    public static void dismissSelfCamera(FragmentManager manager) {
        SelfCameraDialog dialog = (SelfCameraDialog) manager.findFragmentByTag("self-camera-fragment");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void showStreamingUpload(Context context, StreamerSettings settings) {
        FragmentManager fragmentManager = getFragmentManager(context);
        if (fragmentManager == null) return;

        if (fragmentManager.findFragmentByTag("streaming-upload-fragment") != null) {
            return;
        }

        StreamingUploadFragment fragment = StreamingUploadFragment.newInstance(settings);
        fragment.show(fragmentManager, "streaming-upload-fragment");
    }

    public static void showStreamingChatting(FragmentManager manager, String streamingId) {
        if (manager.findFragmentByTag("streaming-chatting-fragment") != null) {
            return;
        }

        ChattingDialogFragment fragment = ChattingDialogFragment.newInstance(streamingId);
        fragment.show(manager, "streaming-chatting-fragment");
    }

    private static void dismissStreamingChatting(FragmentManager manager) {
        ChattingDialogFragment fragment = (ChattingDialogFragment) manager.findFragmentByTag("streaming-chatting-fragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * Returns false for a non-Activity context, since findStreamerFragment accepts a null manager.
     */
    public static boolean isStreamerActive(Context context) {
        FragmentManager fragmentManager = getFragmentManager(context);
        return findStreamerFragment(fragmentManager) != null;
    }

    public static StreamingFragment findStreamerFragment(FragmentManager fm) {
        if (fm == null) return null;
        return (StreamingFragment) fm.findFragmentByTag("streamer-fragment");
    }

    public static StreamerSettings getStreamerSettings(FragmentManager fm) {
        StreamingFragment fragment = findStreamerFragment(fm);
        return fragment != null ? fragment.getStreamerSettings() : null;
    }

    /**
     * commit() only schedules the add, so the tag lookup finds the new fragment once the
     * transaction has run.
     */
    public static StreamingFragment getOrAddStreamerFragment(FragmentManager manager) {
        StreamingFragment fragment = findStreamerFragment(manager);
        if (fragment == null) {
            fragment = StreamingFragment.newInstance();
            manager.beginTransaction().add(fragment, "streamer-fragment").commit();
        }
        return fragment;
    }

    /**
     * Removes the streamer fragment and dismisses each dialog that is present; missing ones are
     * skipped. fm must be non-null for the dismiss calls even though findStreamerFragment
     * tolerates null.
     */
    public static void dismissAllStreamingFragments(FragmentManager fm) {
        StreamingFragment fragment = findStreamerFragment(fm);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }

        dismissSelfCamera(fm);
        dismissStreamingChatting(fm);
        dismissStreamerWidget(fm);
        dismissStreamingSettings(fm);
    }

    /**
     * Returns the framework FragmentManager of the Activity.
     */
    public static FragmentManager getFragmentManager(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getFragmentManager();
        }
        return null;
    }

    /**
     * When resume is true, passes the current user number back into GlinkSdk.userNo; when false it
     * does nothing.
     */
    public static void notifyAgreementResult(boolean resume) {
        if (resume) {
            GlinkSdk.userNo(GlinkSdk.getUserNo());
        }
    }
}
