/*
 * Builds the media list for the full-screen viewer and opens it as a dialog on the SDK's current
 * activity. A profile launch wraps one image URL. An article launch walks the article's contents,
 * turning photos, memes and GIPHY items into image entries and videos into video entries, and
 * takes its start index from the tapped image URL. createMediaData fills only the postImage branch
 * of an entry.
 */
package com.naver.plug.moot.ui.viewer;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleData;
import com.naver.plug.moot.ui.viewer.datasource.MediaItemList;

import java.util.ArrayList;
import java.util.List;

public class MediaViewerLauncher {

	public static void launch(MootMediaViewerDialog.From from, List<MootResponses.MootMediaResponse.Data> items, int startIndex) {
		MediaItemList mediaItemList = new MediaItemList(items);

		MootMediaViewerDialog mootMediaViewerDialog = MootMediaViewerDialog.create(
				GlinkSdk.getActivity(), from, mediaItemList, startIndex);

		show(mootMediaViewerDialog);
	}

	public static void show(MootMediaViewerDialog mootMediaViewerDialog) {
		// Every viewer dialog is shown under the same fixed tag, whichever launch path created it.
		mootMediaViewerDialog.show("com.naver.glink.image-viewer");
	}

	/**
	 * Builds a single-entry list, so the viewer opens at index 0.
	 */
	public static void launchProfile(String url) {
		List<MootResponses.MootMediaResponse.Data> list = new ArrayList<MootResponses.MootMediaResponse.Data>();
		MootResponses.MootMediaResponse.Data data = createMediaData(url);
		list.add(data);

		launch(MootMediaViewerDialog.From.PROFILE, list, 0);
	}

	public static void launchArticle(ArticleData data, String imageUrl) {
		MootMediaViewerDialog.From from = MootMediaViewerDialog.From.ARTICLE;
		List<MootResponses.MootMediaResponse.Data> items = new ArrayList<MootResponses.MootMediaResponse.Data>();
		// index counts only the entries added to items, so position is always an index into that
		// list; position stays 0 when nothing matches.
		int position = 0, index = 0;
		for (Post.Content content : data.getContents()) {
			switch (content.getContentType()) {
				case PHOTO:
					Post.Content.Photo photo = (Post.Content.Photo) content.getContent();
					items.add(createMediaData(photo.getImageUrl()));
					// A match is tested with contains, and a later match overwrites an earlier
					// one; e.g. with imageUrl "x/a.jpg?w=600" and photos "x/b.jpg" then "x/a.jpg",
					// position becomes 1.
					if (imageUrl.contains(photo.getImageUrl())) {
						position = index;
					}
					break;
				case MEME:
					Post.Content.Meme meme = (Post.Content.Meme) content.getContent();
					items.add(createMediaData(meme.getImageUrl()));
					if (imageUrl.contains(meme.getImageUrl())) {
						position = index;
					}
					break;
				case GIPHY:
					Post.Content.Giphy giphy = (Post.Content.Giphy) content.getContent();
					items.add(createMediaData(giphy.getImageUrl()));
					if (imageUrl.contains(giphy.getImageUrl())) {
						position = index;
					}
					break;
				case VIDEO:
					// Videos need a postVideo entry that carries both the thumbnail URL and the
					// video id, so they are built here instead of through createMediaData.
					MootResponses.MootMediaResponse.Data dataWrapper = new MootResponses.MootMediaResponse.Data();
					MootResponses.MootMediaResponse.PostVideo postVideo = new MootResponses.MootMediaResponse.PostVideo();
					MootResponses.MootMediaResponse.Content postContent = new MootResponses.MootMediaResponse.Content();
					Post.Content.Video video = (Post.Content.Video) content.getContent();
					postContent.imageUrl = video.getImageUrl();
					postContent.videoId = video.getVideoId();
					postVideo.content = postContent;
					dataWrapper.postVideo = postVideo;
					if (imageUrl.contains(video.getImageUrl())) {
						position = index;
					}

					items.add(dataWrapper);
					break;
				default:
					// Other content types are skipped with continue, which also skips the index
					// increment.
					continue;
			}
			++index;
		}
		MediaViewerLauncher.launch(from, items, position);
	}

	private static MootResponses.MootMediaResponse.Data createMediaData(String url) {
		MootResponses.MootMediaResponse.Data dataWrapper = new MootResponses.MootMediaResponse.Data();
		MootResponses.MootMediaResponse.PostImage postImage = new MootResponses.MootMediaResponse.PostImage();
		MootResponses.MootMediaResponse.Content postContent = new MootResponses.MootMediaResponse.Content();
		postContent.imageUrl = url;
		postImage.content = postContent;
		dataWrapper.postImage = postImage;
		return dataWrapper;
	}
}
