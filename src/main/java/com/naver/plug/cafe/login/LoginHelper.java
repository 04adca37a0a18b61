/*
 * Signs a member into the community in two steps. First the sign-in service returns a member id,
 * number and token. Then openSession posts them to /login, saves the session in LoginPreferences
 * and sets the request authorization. A Builder drives one attempt: start() reports success at
 * once when a token is already stored; otherwise it signs in directly, or shows a confirm dialog
 * first. The endings the code handles reach the caller's OnLoggedInListener through
 * notifyListener. logout clears the stored session and the authorization, then posts
 * LoginEvent(false).
 */
package com.naver.plug.cafe.login;

import android.content.Context;
import android.content.DialogInterface;

import com.naver.glink.android.sdk.Glink;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.util.event.EventBus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

import signin.CommunitySignIn;

/**
 * The community's sign-in: the sign-in service signs the member in, the community server opens a
 * session for them (POST /login) and its token goes with every later request. Each change posts
 * a {@link LoginEvent}.
 */
public class LoginHelper {
    /**
     * Created eagerly; Builder is an inner class, so each builder is tied to this instance and
     * calls its isLogin.
     */
    private static final LoginHelper INSTANCE = new LoginHelper();

    /** Posted on every sign-in and sign-out. */
    public static class LoginEvent {
        public final boolean isLoggedIn;

        public LoginEvent(boolean isLoggedIn) {
            this.isLoggedIn = isLoggedIn;
        }
    }

    /** The community server's session for a signed-in member. */
    public static class LoginResponse extends Response {
        public String token;
        public String userId;
        public int userNo;
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Signed in means a session token is stored. The login id alone does not count, since it reads
     * as "" when signed out.
     */
    public boolean isLogin(Context context) {
        return LoginPreferences.getToken(context) != null;
    }

    /**
     * Storage is cleared before the authorization is reset and the event is posted, so listeners
     * of the event already see isLogin as false.
     */
    public void logout(Context context) {
        LoginPreferences.clearSession(context);
        Request.setAuthorization(null);
        EventBus.post(new LoginEvent(false));
    }

    /**
     * Each call makes a new Builder carrying its own context, listener and dialog settings.
     */
    public Builder builder(Context context, Glink.OnLoggedInListener listener) {
        return new Builder(context, listener);
    }

    /** Signs in (asking first when a message is set) unless the member is signed in already. */
    public class Builder {
        private final Context context;
        private final Glink.OnLoggedInListener listener;
        private String message;
        private AlertDialogFragmentView.DialogListener dialogListener;
        /**
         * Defaults to true, so cancelling the question counts as a no unless setCancelable(false)
         * is called.
         */
        private boolean cancelable = true;

        Builder(Context context, Glink.OnLoggedInListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Asks this question before signing in; dialogListener also hears the answer. */
        public Builder setMessage(String message, AlertDialogFragmentView.DialogListener dialogListener) {
            this.message = message;
            this.dialogListener = dialogListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The stored-token check comes first, so a member who is already signed in is never asked
         * or sent to sign in again. Without a message, sign-in starts with no dialog.
         */
        public void start() {
            if (isLogin(context)) {
                notifyListener(true);
                return;
            }
            if (message == null) {
                signIn();
                return;
            }
            ask();
        }

        /** A cancel (back key, outside tap) answers no, or asks again while not cancelable. */
        private void ask() {
            // The caller's dialogListener is handed to the wrapper, and onCancel calls super
            // before deciding, so the base handling of a cancel still runs.
            AlertDialogFragmentView.confirm(context, message)
                    .setListener(new AlertDialogFragmentView.DialogListener(dialogListener) {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            signIn();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog, int which) {
                            notifyListener(false);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            super.onCancel(dialog);
                            if (cancelable) {
                                notifyListener(false);
                            } else {
                                // When not cancelable, the same question is shown again until the
                                // member picks yes or no.
                                ask();
                            }
                        }
                    })
                    .show();
        }

        private void signIn() {
            // Cancel and failure both end the attempt as not signed in; the failure text is not
            // passed on.
            CommunitySignIn.signIn(context, new CommunitySignIn.Callback() {
                @Override
                public void onSignedIn(String memberId, int memberNo, String token) {
                    openSession(memberId, memberNo, token);
                }

                @Override
                public void onCanceled() {
                    notifyListener(false);
                }

                @Override
                public void onFailed(String failure) {
                    notifyListener(false);
                }
            });
        }

        private void openSession(final String memberId, final int memberNo, final String signInToken) {
            Map<String, String> params = new HashMap<>();
            params.put("memberId", memberId);
            params.put("memberNo", String.valueOf(memberNo));
            params.put("token", signInToken);
            // Posts the member id, number and sign-in token to /login. Only a success stores
            // anything; a failure leaves the member signed out.
            new Request<>(Request.POST, "/login", params, LoginResponse.class)
                    .execute(context, new RequestListener<LoginResponse>() {
                        @Override
                        public void onSuccess(LoginResponse session) {
                            // Each field falls back to what sign-in returned when the server
                            // leaves it out: a null token or userId, or a userNo of 0. For
                            // example, userNo 0 with memberNo 1234 stores 1234.
                            String token = session.token != null ? session.token : signInToken;
                            String userId = session.userId != null ? session.userId : memberId;
                            LoginPreferences.saveSession(context, userId, session.userNo != 0 ? session.userNo : memberNo, token);
                            // The order is save, then authorization, then event, then listener.
                            // Anything reacting to the event or the callback can already send
                            // authorized requests and read the stored session.
                            Request.setAuthorization(token);
                            EventBus.post(new LoginEvent(true));
                            notifyListener(true);
                        }

                        @Override
                        public void onFailure(PlugError error) {
                            notifyListener(false);
                        }
                    });
        }

        /**
         * A null listener is allowed; the result is then dropped.
         */
        private void notifyListener(boolean loggedIn) {
            if (listener != null) {
                listener.onLoggedIn(loggedIn);
            }
        }
    }
}
