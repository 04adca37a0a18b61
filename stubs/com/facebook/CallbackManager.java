// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager: the stand-in login and share answer
// their callbacks directly, so no activity result is for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
