package signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the community's sign-in service (the member account provider behind LoginHelper),
 * which can't be reached here. It signs in a local stand-in member whose id, number and token it
 * makes at run time, answering on the main thread like the real service's callback. A test may
 * make the next sign-in cancel or fail.
 */
public class CommunitySignIn {
    public enum Result {
        SIGNED_IN, CANCELED, FAILED
    }

    public interface Callback {
        void onSignedIn(String memberId, int memberNo, String token);

        void onCanceled();

        void onFailed(String message);
    }

    private static final AtomicInteger NEXT_MEMBER_NO = new AtomicInteger(1000);
    private static Result nextResult = Result.SIGNED_IN;

    /** Makes the next sign-in end this way (tests only); later ones sign in again. */
    public static void setNextResult(Result result) {
        nextResult = result;
    }

    public static void signIn(Context context, final Callback callback) {
        final Result result = nextResult;
        nextResult = Result.SIGNED_IN;
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (result) {
                case CANCELED:
                    callback.onCanceled();
                    break;
                case FAILED:
                    callback.onFailed("sign-in failed");
                    break;
                default:
                    int memberNo = NEXT_MEMBER_NO.incrementAndGet();
                    callback.onSignedIn("member" + memberNo, memberNo, UUID.randomUUID().toString());
            }
        });
    }
}
