/*
 * Parses the answer to VideoUrlRequest: under "videos", a list of renditions, each with its
 * encoding option, a playable source URL and whether it is the default one.
 */
package com.naver.plug.moot.model.video;

import com.google.gson.annotations.SerializedName;
import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * The playable renditions of a lounge video, one source URL per encoding.
 */
public class VideoUrl extends Response {

    /**
     * Null when the answer has no "videos" key, since Gson leaves absent fields unset.
     */
    private Video videos;

    public Video getVideos() {
        return videos;
    }

    public static class Video {
        private List<Info> list;

        public List<Info> getList() {
            return list;
        }

        public static class Info {
            private EncodingOption encodingOption;
            private String source;
            /**
             * "default" is a Java keyword, so the JSON key is mapped onto defaultQuality by this
             * annotation.
             */
            @SerializedName("default")
            private boolean defaultQuality;

            public EncodingOption getEncodingOption() {
                return encodingOption;
            }

            public String getSource() {
                return source;
            }

            public boolean isDefault() {
                return defaultQuality;
            }
        }

        public static class EncodingOption {
            private String name;
            private boolean encodingComplete;

            public String getName() {
                return name;
            }

            public boolean isEncodingComplete() {
                return encodingComplete;
            }
        }
    }
}
