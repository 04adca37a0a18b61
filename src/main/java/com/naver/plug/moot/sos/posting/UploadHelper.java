/*
 * Sets up the SOS upload library and sends video files through it, one asynchronous parallel
 * upload per file. The library is initialized on first use with an environment chosen from the SDK
 * mode, the cache path and the host app's version name. getVideoSize reads a video's dimensions
 * from a thumbnail, falling back to media metadata.
 */
package com.naver.plug.moot.sos.posting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import androidx.core.util.Pair;

import com.campmobile.core.sos.library.common.Environments;
import com.campmobile.core.sos.library.common.UploadWay;
import com.campmobile.core.sos.library.core.SOS;
import com.campmobile.core.sos.library.export.FileUploadListener;
import com.campmobile.core.sos.library.model.Environment;
import com.campmobile.core.sos.library.task.listener.UploadCancelListener;
import com.campmobile.core.sos.library.task.listener.VideoUploaderWrapper;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.cafe.util.storage.CacheStorage;
import com.naver.plug.cafe.util.storage.CacheStorageType;
import com.naver.plug.moot.sos.posting.video.VideoUploadCallback;

import java.io.IOException;
import java.util.ArrayList;

/**
 * S.O.S 동영상 업로드를 위한 UploadHelper
 */
public class UploadHelper {

    /**
     * HTTP 406 Not Acceptable status code.
     */
    public static final int NOT_ACCEPTABLE_CODE = 406;

    private static final Logger logger = Logger.getLogger("UploadHelper");

    public static class UploadItem {
        public int index;
        /**
         * Index of an item paired with a size point and a flag.
         */
        public Pair<Point, Boolean> sizeAndFlag;

        public UploadItem(int index) {
            this.index = index;
        }
    }

    private static Environment selectEnvironment() {

        // Release mode wins over stage mode; anything else uses the DEV environment.
        if (GlinkSdk.isReleaseMode()) {
            return Environments.RELEASE;
        }
        else if (GlinkSdk.isStageMode()) {
            return Environments.STAGE;
        }

        return Environments.DEV;
    }

    private static boolean initializeSos(String userId) {

        // Runs only until SOS reports itself initialized. The user id is set only on that call, so
        // later calls ignore userId.
        if (!SOS.isInitialized()) {
            try {
                Context context = GlinkSdk.getContext();
                // Without an SDK context SOS cannot start, so the caller skips the upload.
                if (context == null) {
                    return false;
                }

                // The null is cast to pick the CacheStorageType overload of getCachePath.
                String cachePath = CacheStorage.getInstance().getCachePath((CacheStorageType) null);
                String serviceId = "bang";
                // The host app's version name, which can throw
                // PackageManager.NameNotFoundException; the catch below turns any such failure
                // into false.
                String sosVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                SOS.initialize(context, selectEnvironment(), cachePath, serviceId, sosVersion);
            }
            catch (Exception ex) {
                return false;
            }

            SOS.setServiceUserId(userId);
        }

        return true;
    }



    /**
     * 비디오 사이즈를 얻어온다 using Thumbnail.
     * 썸네일을 얻지 못하면 MediaMetadataRetriever 로 얻어온다.
     *
     * @param videoUrl
     * @return Point
     */
    public static Point getVideoSize(String videoUrl) {
        // A full-screen thumbnail gives the dimensions directly and is usually the cheaper path.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        if (bitmap != null) {
            return new Point(bitmap.getWidth(), bitmap.getHeight());
        }

        Point size = retrieveVideoSize(videoUrl);
        if (size != null) {
            // Logged as an error only when the thumbnail failed but the metadata fallback still
            // found a size.
            logger.error("MediaHelper::getVideoSize error thumbnail is null, retriever[%s]", size);
        }

        return size;
    }

    private static Point retrieveVideoSize(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoUrl);

            // A missing key makes parseInt throw NumberFormatException, an
            // IllegalArgumentException, which the catch below turns into a null result.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Non-positive dimensions are treated as unreadable and give null.
            if (height <= 0 || width <= 0) {
                logger.error("MediaHelper::getVideoSize error negative value");
                return null;
            }
            return new Point(width, height);
        }
        catch (IllegalArgumentException ex) {
            logger.logException(ex, "MediaHelper::getVideoSize error");
        }
        catch (RuntimeException ex) {
            logger.logException(ex, "MediaHelper::getVideoSize error");
        }
        finally {
            try {
                // Always releases the retriever. On newer Android versions release declares
                // IOException, so it is caught here as well.
                retriever.release();
            }
            catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }




    static void uploadVideos(String userId, String userGroup, String channel, ArrayList<String> videoFiles,
                             VideoUploadCallback uploadListener, UploadCancelListener uploadCancelListener) {

        for (int i = 0; i < videoFiles.size(); i++) {
            // Each file gets a wrapper carrying its list index, so the shared callback can tell
            // which video a result belongs to.
            VideoUploaderWrapper wrapper = new VideoUploaderWrapper(i, uploadListener);

            uploadVideo(userId, userGroup, channel, videoFiles.get(i), wrapper, uploadCancelListener);
        }
    }

    /**
     * SOS 초기화 후 Video 를 비동기로 업로드한다.
     *
     * @param user              SOS 서비스 사용자 id
     * @param localPath         업로드할 전체경로
     * @param fileUplodListener 업로드 Listener
     */
    private static void uploadVideo(String user, String userGroup, String channel, String localPath, FileUploadListener fileUplodListener
            , UploadCancelListener uploadCancelListener) {

        // If SOS cannot be initialized, the file is skipped without notifying either listener.
        if (!initializeSos(user)) {
            return;
        }

        // Starts an asynchronous parallel upload and returns at once; progress and results go to
        // the listeners.
        SOS.doAsyncVideoUpload(userGroup, channel, localPath, UploadWay.PARALLEL, fileUplodListener, uploadCancelListener);
    }


}
