package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A post with its photos, keyed by an id of the photo in this task; the new ones (local files)
 * are uploaded before the post is sent.
 */
public class PhotoPostStepData extends PostingStepData {
    private final Map<String, Post.Content.Photo> photos = new LinkedHashMap<>();

    public PhotoPostStepData(Post post) {
        super(post);
        for (Post.Content content : post.getContents()) {
            if (content.getContent() instanceof Post.Content.Photo) {
                // The key is the map size before the put, so keys stay consecutive from zero as
                // long as nothing is removed.
                photos.put(String.valueOf(photos.size()), (Post.Content.Photo) content.getContent());
            }
        }
    }

    public Map<String, Post.Content.Photo> getPhotos() {
        return photos;
    }
}
