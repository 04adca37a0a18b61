/*
 * Holds shared video playback state and device-support checks. Static methods decide support from
 * the build model and SDK level, and getInstance hands out the single stored loader. Callers track
 * the current video by a VideoKey whose equality rests only on a stored hash. Nested types carry a
 * video source, a quality rendition and a load-result callback.
 */
package com.naver.plug.moot.api.request.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VideoLoader {

    /**
     * Each entry is matched as a substring of "MANUFACTURER MODEL".
     */
    private static final String[] blockedModels = new String[]{"Xiaomi 2013022"};
    /**
     * Empty, so isForcedModel returns false as the list stands.
     */
    private static final String[] forcedModels = new String[]{};

    private static VideoLoader instance;

    public static final String VIDEO_KEY_PARAM = "param_video_key";
    public static final String VIDEO_STEEL_SHOT_PARAM = "param_video_steel_shot";

    private Class targetClass;
    private VideoLoadListener loadListener;

    private Context context;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicReference<VideoKey> currentKey = new AtomicReference<>();

    private AtomicBoolean paused = new AtomicBoolean(false);

    private boolean autoPlay = true;

    private boolean autoRelease = true;

    private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    public static boolean isForcedModel() {
        // The model string is built as, for example, "Xiaomi 2013022-ABC". It contains "Xiaomi
        // 2013022", so it would match that entry by substring.
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        if(forcedModels != null && forcedModels.length > 0) {
            for (String forcedModel : forcedModels) {
                if(model.contains(forcedModel)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isBlockedDevice() {
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        if(blockedModels != null && blockedModels.length > 0) {
            for (String blockedModel : blockedModels) {
                if(model.contains(blockedModel)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isJellyBeanOrLater() {
        // API level 16 is Jelly Bean.
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isLollipopOrLater() {
        // API level 21 is Lollipop.
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isVideoSupported() {
        // Supported only when the device is not on the blocked list and runs API 16 or newer.
        // Forced models play no part here.
        return !isBlockedDevice() && isJellyBeanOrLater();
    }

    public static VideoLoader getInstance() {
        // Never creates the instance; if none has been stored yet, it throws instead of returning
        // null.
        if(instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("VideoLoader need to initModule");
        }
    }

    public void setLoadListener(VideoLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void clearLoadListener() {
        this.loadListener = null;
    }

    public void pause() {
        // Atomic flag, so pause and resume can be called from any thread.
        this.paused.set(true);
    }

    public void resume() {
        this.paused.set(false);
    }

    public void clearCurrentKey() {
        currentKey.set(null);
    }

    public void setCurrentKey(VideoKey key) {
        // Equality is hash-based, so a key with the same hash as the current one leaves the stored
        // object unchanged.
        if(!key.equals(currentKey.get())) {
            currentKey.set(key);
        }
    }

    public boolean isDifferentKey(VideoKey key) {
        // With no current key, nothing counts as different, so the first key set never reports a
        // change.
        if(currentKey.get() == null) {
            return false;
        }
        return !key.equals(currentKey.get());
    }

    /**
     * Describes one playable video. The local path is filled in later through setLocalPath; getUrl
     * and getSourceUrl both return the same url.
     */
    public static class VideoSource {

        String url;
        boolean cached = false;
        String localPath;
        String title;

        public VideoSource(String url, String title, boolean cached) {
            this.url = url;
            this.title = title;
            this.cached = cached;
        }

        public String getUrl() {
            return url;
        }

        public String getLocalPath() {
            return this.localPath;
        }

        public boolean isCached() {
            return cached;
        }

        public String getSourceUrl() {
            return url;
        }

        public void setLocalPath(String cacheClientUrl) {
            this.localPath = cacheClientUrl;
        }

        public boolean hasLocalPath() {
            // False for both null and empty paths.
            return (this.localPath != null && !this.localPath.isEmpty());
        }
    }

    /**
     * Identifies a video by a combined key string, its hashCode and the parts it was built from.
     * The hash is what equals compares.
     */
    public static class VideoKey implements Parcelable {
        private String[] keys;
        private String key;
        private int hash;

        public static final Creator<VideoKey> CREATOR = new Creator<VideoKey>() {
            public VideoKey createFromParcel(Parcel in) {
                return new VideoKey(in);
            }

            public VideoKey[] newArray(int size) {
                return new VideoKey[size];
            }
        };

        public VideoKey(String key) {
            // A single string is used as-is with no prefix, so new VideoKey("abc") has key "abc".
            this.key = key;
            this.hash = key.hashCode();
            this.keys = new String[]{ key };
        }

        public VideoKey(String... keys) {
            // Parts are copied so later changes to the caller's array do not alter the key. For
            // ("a","b") the loop below builds "v-a-b".
            this.keys = Arrays.copyOf(keys, keys.length);
            StringBuilder sb = new StringBuilder("v");
            for (String str : keys) {
                sb.append("-").append(str);
            }
            this.key = sb.toString();
            this.hash = this.key.hashCode();
        }

        public String getKey() {
            return this.key;
        }

        public int getHash() {
            return this.hash;
        }

        public String[] getKeys() {
            return this.keys;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int flags) {
            // Write order is key, hash, length, array. The Parcel constructor must read in exactly
            // this order.
            parcel.writeString(key);
            parcel.writeInt(hash);
            parcel.writeInt(keys.length);
            parcel.writeStringArray(keys);
        }

        protected VideoKey(Parcel parcel) {
            key = parcel.readString();
            hash = parcel.readInt();
            // The length is read first so the array can be allocated before readStringArray fills
            // it.
            int length = parcel.readInt();
            keys = new String[length];
            parcel.readStringArray(keys);
        }

        @Override
        public boolean equals(Object obj) {
            // Only the hashes are compared, so new VideoKey("v-a-b") equals new VideoKey("a","b")
            // because both keys are the same string.
            return obj instanceof VideoKey && hash == ((VideoKey) obj).getHash();
        }
    }

    /**
     * One playable rendition of a video: its encoding name, the label shown for it, and its
     * source URL.
     */
    public static class VideoQuality {
        /**
         * Encoding name; label is the text shown for it, and isDefault marks the preferred
         * rendition.
         */
        final String name;
        final String label;
        final boolean isDefault;
        /**
         * Filled in after construction through setSource.
         */
        String source;

        public VideoQuality(String name, String label, boolean isDefault) {
            this.name = name;
            this.label = label;
            this.isDefault = isDefault;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    public interface VideoLoadListener {
        /**
         * Reports whether a load succeeded, along with an error code.
         */
        void onLoadResult(boolean success, int errorCode);
    }
}
