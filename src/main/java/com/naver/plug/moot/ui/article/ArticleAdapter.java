/*
 * Feeds a ListView with an article screen: post rows built by ArticleData, then a comments header
 * and comment rows, then one synthesized trailing row. bindPost must run first, because it creates
 * the item list and resets loadedCount. After that, bindComments either inserts pages below the
 * header (comment mode) or appends comments directly (flat mode), and loadedCount/totalCount drive
 * the "more" link and the empty-comments row. Post and comment translation go through
 * MediaRequestSender, whose static callbacks update ArticleData or a row's TranslationState and
 * refresh the list.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.ArticleCommentViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleDeletedCommentViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleFooterViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleHeaderViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleImageViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleSnippetViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleVideoViewHolder;
import com.naver.plug.moot.ui.article.holder.ArticleVoteViewHolder;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

	/**
	 * Per-comment translation data kept in ListItem.extra; translateComment flips expanded once
	 * translatedText is non-empty, and the comment holder receives the state on bind.
	 */
	public static class TranslationState {
		public boolean expanded;
		public String  translatedText;
	}

	private final Context context;
	private       boolean liked;
	/**
	 * Stays -1 until bindPost sets it to 0; it then counts comments received in comment mode and
	 * is decremented on deletion.
	 */
	private       int              loadedCount = -1;
	/**
	 * -1 means unknown; hasEmptyComments treats -1 as comments not fetched yet, and trimComments
	 * resets it to -1.
	 */
	private       int              totalCount  = -1;
	private       int              likeCount   = -1;
	/**
	 * Rows in display order; getCount reports one more row than this list holds.
	 */
	List<ListItem>                       items;
	ArticleData                          articleData;
	/**
	 * Non-null while a post translation request is in flight, so translatePost ignores further
	 * calls until a callback clears it.
	 */
	MootRequest<MootResponses.MootTranslatePost> translateRequest;
	/**
	 * Held weakly, so get() may return null once the fragment view is gone.
	 */
	final WeakReference<MootArticleFragmentView> viewRef;
	private final boolean commentMode;
	/**
	 * Always the inverse of commentMode; read only to indent the divider of profile comment rows.
	 */
	private final boolean flatMode;

	static final int TYPE_HEADER            = 0;
	static final int TYPE_TEXT              = 1;
	static final int TYPE_IMAGE             = 2;
	static final int TYPE_VIDEO             = 3;
	/**
	 * Shares value 3 with TYPE_VIDEO, so media rows render through the video case in getView.
	 */
	public static final int TYPE_MEDIA             = 3;
	static final int TYPE_FOOTER            = 4;
	private static final int TYPE_COMMENTS_HEADER   = 5;
	private static final int TYPE_COMMENT            = 6;
	private static final int TYPE_DELETED_COMMENT    = 7;
	private static final int TYPE_COMMENT_WITH_PROFILE    = 8;
	/**
	 * This type and TYPE_EMPTY_SPACE are what getItemAt builds for the trailing row past the end
	 * of items.
	 */
	private static final int TYPE_EMPTY_COMMENTS    = 9;
	private static final int TYPE_EMPTY_SPACE    = 10;
	static final int TYPE_VOTE                 = 11;
	static final int TYPE_SNIPPET                 = 12;
	static final int TYPE_NOT_SUPPORTED                 = 13;
	private static final int TYPE_LOADING                 = 14;

	/**
	 * One list row; type is not final so markCommentDeleted can switch a row to the deleted layout
	 * in place.
	 */
	public static class ListItem {

		public int    type;
		public final Object data;
		/**
		 * Holds a TranslationState for comment rows and null for rows built with the (type, data)
		 * constructor.
		 */
		final        Object extra;

		ListItem(final int type, final Object data) {
			this.type = type;
			this.data = data;
			this.extra = null;
		}

		ListItem(final Comment comment) {
			this.type = resolveItemType(comment);
			this.data = comment;
			this.extra = new TranslationState();
		}

		/**
		 * A null extra still yields a new TranslationState, so comment rows are never without one.
		 */
		ListItem(final Comment comment, final TranslationState extra) {
			this.type = resolveItemType(comment);
			this.data = comment;
			this.extra = (extra != null ? extra : new TranslationState());
		}

		/**
		 * Any of the three deletion flags selects the deleted layout; TYPE_COMMENT_WITH_PROFILE is
		 * never produced here.
		 */
		private int resolveItemType(Comment comment) {
			if (comment.isDeleted() || comment.isForcedDeletion() || comment.isUserDeletion()) {
				return TYPE_DELETED_COMMENT;
			}

			return TYPE_COMMENT;
		}

	}

	ArticleAdapter(final Context context, final MootArticleFragmentView parent, final boolean commentMode) {
		this.context = context;
		this.viewRef = new WeakReference<>(parent);
		this.commentMode = commentMode;
		flatMode = !commentMode;
	}

	/**
	 * Rebuilds the whole list from the post response, dropping earlier comment rows, and resets
	 * loadedCount so later comment pages count from zero. liked keeps its old value when there is
	 * no viewer.
	 */
	void bindPost(MootResponses.MootBoardPostResponse response) {
		articleData = new ArticleData(response);
		items = articleData.buildItems();
		loadedCount = 0;

		if (response.data != null) {
			if (response.data.getViewer() != null) {
				liked = response.data.getViewer().getEmotion() == Post.Viewer.EMOTION.LIKE;
			}

			likeCount = response.data.getLikeCount();
		}

		notifyDataSetChanged();
	}

	ArticleData getArticleData() {
		return articleData;
	}

	/**
	 * The first call fetches; once ArticleData holds a translation, later calls only toggle its
	 * display without a request.
	 */
	void translatePost(int objectId) {
		if (translateRequest != null) {
			return;
		}

		if (articleData.hasTranslation()) {
			articleData.showTranslation(items, !articleData.isTranslationShown());
			notifyDataSetChanged();
		} else {
			translateRequest = MediaRequestSender.translatePost(objectId, TranslatePostListener.create(this), TranslatePostErrorListener.create(this));
		}
	}

	/**
	 * Clearing translateRequest first lets the next translatePost call through; a fresh
	 * translation is shown at once.
	 */
	static void onPostTranslated(ArticleAdapter adapter, MootResponses.MootTranslatePost post) {
		adapter.translateRequest = null;
		adapter.articleData.setTranslation(post);
		adapter.articleData.showTranslation(adapter.items, true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only releases the pending-request guard, so the user can try again.
	 */
	static void onPostTranslateError(ArticleAdapter adapter, PlugError error) {
		adapter.translateRequest = null;
	}

	/**
	 * findCommentIndex skips deleted rows, so those are ignored. An empty translatedText triggers
	 * a fetch behind the loading indicator; otherwise only expanded is flipped.
	 */
	void translateComment(Comment comment) {
		int position = findCommentIndex(comment.getCommentNo());

		if (position == -1) {
			return;
		}

		TranslationState state = (TranslationState) getItemState(position);

		if (TextUtils.isEmpty(state.translatedText)) {
			showProgress();
			MediaRequestSender.translateText(comment.getText(), TranslateCommentListener.create(this, state), TranslateCommentErrorListener.create(this));
		} else {
			state.expanded ^= true;
			notifyDataSetChanged();
		}
	}

	/**
	 * The state was captured when the request was sent, so the result lands on that row even if
	 * positions shifted. A null data gives "", and TextUtils.isEmpty("") makes the next
	 * translateComment fetch again.
	 */
	static void onCommentTranslated(ArticleAdapter adapter, TranslationState state, MootResponses.MootTranslateText text) {
		adapter.hideProgress();
		state.expanded = true;
		state.translatedText = text.data == null ? "" : text.data;
		adapter.notifyDataSetChanged();
	}

	static void onCommentTranslateError(ArticleAdapter adapter, PlugError error) {
		adapter.hideProgress();
	}

	private void showProgress() {
		MootArticleFragmentView view = viewRef.get();

		if (view != null) {
			view.showLoading();
		}
	}

	final void hideProgress() {
		MootArticleFragmentView view = viewRef.get();

		if (view != null) {
			view.hideLoading();
		}
	}

	/**
	 * Adjusts the count locally: unliking at 3 gives 2, at 0 stays 0; liking before bindPost turns
	 * -1 into 0.
	 */
	void setLiked(boolean liked) {
		this.liked = liked;

		if (liked) {
			likeCount++;
		} else if (likeCount > 0) {
			likeCount--;
		}

		notifyDataSetChanged();
	}

	boolean isLiked() {
		return liked;
	}

	/**
	 * totalCount is used only in comment mode; flat mode ignores it.
	 */
	void bindComments(final MootResponses.MootBoardPostCommentsResponse response, final int totalCount) {
		if (commentMode) {
			appendComments(response, totalCount);
		} else {
			setComments(response);
		}

		notifyDataSetChanged();
	}

	/**
	 * A new page goes right after the header, ahead of rows already loaded. Example: header at 5
	 * with comments at 6–8; a 3-comment page takes 6–8 and the old rows move to 9–11. Without a
	 * header, one is added at the end before the page.
	 */
	private void appendComments(final MootResponses.MootBoardPostCommentsResponse response, final int totalCount) {
		if (response == null) {
			return;
		}

		int position = findCommentsHeaderIndex();

		if (position == -1) {
			items.add(new ListItem(TYPE_COMMENTS_HEADER, null));
			items.addAll(toListItems(response));
		} else {
			items.addAll(position + 1, toListItems(response));
		}

		this.totalCount = totalCount;
		// Counts only comments received, so comparing with totalCount decides whether the more
		// link shows.
		this.loadedCount += response.data.size();
	}

	/**
	 * Flat mode has no header or counters; comments simply go to the end of the list.
	 */
	private void setComments(MootResponses.MootBoardPostCommentsResponse response) {
		if (items == null) {
			items = new ArrayList<>();
		}

		items.addAll(toListItems(response));
	}

	/**
	 * Comment mode keeps the post rows and cuts the header with every comment after it; flat mode
	 * empties the list. loadedCount is left as it is.
	 */
	void trimComments() {
		if (commentMode) {
			int position = findCommentsHeaderIndex();

			if (position != -1) {
				items = items.subList(0, position);
			}
		} else {
			if (items != null && items.size() > 0) {
				items.clear();
			}
		}
		totalCount = -1;
	}

	/**
	 * Wraps each comment in a ListItem with its own new TranslationState.
	 */
	private List<ListItem> toListItems(final MootResponses.MootBoardPostCommentsResponse response) {
		List<Comment> comments = response.data;
		List<ListItem> items = new ArrayList<>();

		for (Comment comment : comments) {
			items.add(new ListItem(comment));
		}

		return items;
	}

	/**
	 * The row stays but switches to the deleted layout, so positions don't shift. Both counters
	 * drop even if the row isn't found, floored at 0: loaded 10 and total 25 become 9 and 24,
	 * keeping the remaining count at 15.
	 */
	void markCommentDeleted(Comment comment) {
		int position = findCommentIndex(comment.getCommentNo());

		if (position != -1) {
			ListItem item = items.get(position);
			item.type = TYPE_DELETED_COMMENT;
			((Comment) item.data).setUserDeletion(true);
		}

		if (loadedCount > 0) {
			loadedCount--;
		}

		if (totalCount > 0) {
			totalCount--;
		}

		notifyDataSetChanged();
	}

	/**
	 * newTranslationState returns null, so the constructor gives the replacement a fresh state and
	 * any earlier translation of that comment is dropped.
	 */
	void replaceComment(Comment comment) {
		int position = findCommentIndex(comment.getCommentNo());

		if (position != -1) {
			TranslationState state = newTranslationState();
			items.remove(position);
			items.add(position, new ListItem(comment, state));
			notifyDataSetChanged();
		}
	}

	void refresh() {
		notifyDataSetChanged();
	}

	final MootArticleFragmentView getFragmentView() {
		return viewRef.get();
	}

	private int findCommentsHeaderIndex() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).type == TYPE_COMMENTS_HEADER) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * True when no entry of items follows the comment; the synthesized trailing row is not in
	 * items and does not count.
	 */
	private boolean isLastComment(long commentNo) {
		int position = findCommentIndex(commentNo);
		return position >= items.size() - 1;
	}

	/**
	 * Matches only live comment types, so deleted rows are invisible to translating, replacing and
	 * deleting.
	 */
	private int findCommentIndex(long commentNo) {
		for (int i = 0; i < items.size(); i++) {
			ListItem item = items.get(i);
			int type = item.type;

			if ((type == TYPE_COMMENT || type == TYPE_COMMENT_WITH_PROFILE) && (commentNo == ((Comment) item.data).getCommentNo())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Also true with loaded 0 and total -1, which hides the more link before any count is known.
	 */
	private boolean isAllCommentsLoaded() {
		return loadedCount >= totalCount;
	}

	/**
	 * Example: total 25, loaded 10 gives 15, the number shown in the more link.
	 */
	private int remainingCommentCount() {
		return totalCount - loadedCount;
	}

	/**
	 * Toggles the subject in the poll's own vote record, moves its count by one in the same
	 * direction, then notifies the listener with the fragment view, which may be null.
	 */
	void applyPollVote(final ArticleVoteViewHolder.VoteListener pollListener, boolean voted, final long postNo, final Post.Content.Poll poll, final Post.Content.Poll.Subject subject) {
		poll.toggleMyVote(subject.getSubjectNo());

		if (voted) {
			subject.setVoteCount(subject.getVoteCount() + 1);
		} else {
			subject.setVoteCount(subject.getVoteCount() - 1);
		}

		pollListener.onVoteChanged(getFragmentView(), postNo,poll, subject);
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type value 14, since ListView keeps recycled views per type
		// index.
		return 15;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemAt(position).type;
	}

	@Override
	public int getCount() {
		// The +1 is the trailing row from getItemAt; 0 while no post or comments are bound.
		return items == null ? 0 : items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position).data;
	}

	private Object getItemState(int position) {
		return getItemAt(position).extra;
	}

	/**
	 * True in comment mode after a comment page with no comments: loaded 0, total known and header
	 * present.
	 */
	private boolean hasEmptyComments() {
		return loadedCount == 0 && totalCount != -1 && findCommentsHeaderIndex() != -1;
	}

	/**
	 * Position items.size() gets a new synthetic row on every call; getView relies on it.
	 */
	private ListItem getItemAt(int position) {
		// 마지막 position 에는 댓글 없음 또는 빈 공간 항목을 반환.
		if (items.size() == position) {
			// The empty-comments row appears only in comment mode; otherwise a blank spacer ends
			// the list.
			int type = hasEmptyComments() & commentMode ? TYPE_EMPTY_COMMENTS : TYPE_EMPTY_SPACE;
			return new ListItem(type, null);
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when rows are inserted or removed.
		return position;
	}

	/**
	 * ListView hands back convertView only from the same view type, so each case inflates only
	 * when it is null and reuses the holder stored in the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);

		switch (type) {
			case TYPE_HEADER:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false);
				}

				ArticleHeaderViewHolder holder = (ArticleHeaderViewHolder) convertView.getTag();
				if (holder == null) {
					holder = new ArticleHeaderViewHolder(convertView);
					convertView.setTag(holder);
				}

				holder.bind(getFragmentView(), articleData);
				break;

			case TYPE_TEXT:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false);
				}

				// Text rows keep no holder; the TextView is looked up on every bind.
				MootText textBlock = ((MootText) getItem(position));
				((TextView) convertView.findViewById(R.id.text)).setText(textBlock.getStyledCharSequence());
				break;
			case TYPE_IMAGE:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_image_moot, parent, false);
				}

				ArticleImageViewHolder imageHolder = (ArticleImageViewHolder) convertView.getTag();

				if (imageHolder == null) {
					imageHolder = new ArticleImageViewHolder(convertView);
					convertView.setTag(imageHolder);
				}

				// Image rows carry a photo, giphy or meme, each exposing a Post.Content.Photo; any
				// other data leaves photo null and the row unbound.
				boolean isMeme = false;
				Post.Content.Photo photo = null;

				if(getItem(position) instanceof MootPhoto) {
					photo = ((MootPhoto) getItem(position)).photoObject.getContent();
				} else if(getItem(position) instanceof MootGiphy){
					photo = ((MootGiphy) getItem(position)).giphyContent.getContent();
				} else if(getItem(position) instanceof MootMeme){
					isMeme = true;
					photo = ((MootMeme) getItem(position)).memeContent.getContent();
				}

				if(photo != null) {
					imageHolder.bind(getFragmentView(), photo, articleData, isMeme);
				}

				break;
			case TYPE_VIDEO:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_video_moot, parent, false);
				}

				VideoAttachment videoObject = (VideoAttachment) getItem(position);
				ArticleVideoViewHolder videoHolder = (ArticleVideoViewHolder) convertView.getTag();

				if (videoHolder == null) {
					videoHolder = new ArticleVideoViewHolder(convertView);
					convertView.setTag(videoHolder);
				}

				videoHolder.bind(getFragmentView(), videoObject, articleData);
				break;

			case TYPE_FOOTER:

				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false);
				}

				ArticleFooterViewHolder viewHolder = (ArticleFooterViewHolder) convertView.getTag();

				if (viewHolder == null) {
					viewHolder = new ArticleFooterViewHolder(convertView);
					convertView.setTag(viewHolder);
				}

				viewHolder.bind(getFragmentView(), articleData, liked, likeCount, null);

				break;
			case TYPE_COMMENTS_HEADER:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false);
				}

				// Title shows only in comment mode; the more link hides once loaded reaches total;
				// the divider shows only when everything is loaded in comment mode.
				convertView.findViewById(R.id.comments_text).setVisibility(commentMode ? View.VISIBLE : View.GONE);
				final TextView more = (TextView) convertView.findViewById(R.id.comments_more);
				more.setVisibility(isAllCommentsLoaded() ? View.GONE : View.VISIBLE);
				more.setText(GlinkSdk.getString(R.string.comments_more_view, new Object[]{remainingCommentCount()}));
				more.setOnClickListener(CommentsMoreClickListener.create(this));
				final View divider = convertView.findViewById(R.id.comments_header_divider);
				divider.setVisibility(commentMode && isAllCommentsLoaded() ? View.VISIBLE : View.GONE);
				break;

			case TYPE_COMMENT:
			case TYPE_COMMENT_WITH_PROFILE:

				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment_moot, parent, false);

					// Styling is applied only on inflate; recycled views keep it because reuse is
					// per type, so profile rows always get profile-sized views.
					convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
					convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));

					if(type == TYPE_COMMENT_WITH_PROFILE){

						View profileImageView = convertView.findViewById(R.id.writer_profile_image);
						DisplayUtils.setSize(profileImageView, DisplayUtils.dpToPx(30.0F), DisplayUtils.dpToPx(30.0F));

						View profileStrokeImageView = convertView.findViewById(R.id.writer_profile_image_stroke);
						DisplayUtils.setSize(profileStrokeImageView, DisplayUtils.dpToPx(30.0F), DisplayUtils.dpToPx(30.0F));

						// In flat mode the divider of profile rows is indented by 48dp.
						if (flatMode) {
							final View commentDivider = convertView.findViewById(R.id.comment_divider);
							DisplayUtils.setPadding(commentDivider, DisplayUtils.dpToPx(48.0F),DisplayUtils.dpToPx(12.0F),-1,-1);
						}
					}
				}

				ArticleCommentViewHolder commentHolder = (ArticleCommentViewHolder) convertView.getTag();
				if (commentHolder == null) {
					commentHolder = new ArticleCommentViewHolder(convertView);
					convertView.setTag(commentHolder);
				}

				Comment comment = (Comment) getItem(position);
				// Tells the holder whether this row ends the list.
				boolean last = isLastComment(comment.getCommentNo());
				final TranslationState commentState = (TranslationState) getItemState(position);
				commentHolder.bind(getFragmentView(), comment, last, commentMode, commentState);
				break;
			case TYPE_DELETED_COMMENT:

				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment_deleted_moot, parent, false);
					convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
				}

				ArticleDeletedCommentViewHolder commentDeletedHolder = (ArticleDeletedCommentViewHolder) convertView.getTag();

				if (commentDeletedHolder == null) {
					commentDeletedHolder = new ArticleDeletedCommentViewHolder(convertView);
					convertView.setTag(commentDeletedHolder);
				}

				Comment deletedComment = (Comment) getItem(position);
				last = isLastComment(deletedComment.getCommentNo());
				commentDeletedHolder.bind(getFragmentView(), deletedComment, last);
				break;

			case TYPE_EMPTY_SPACE:
			case TYPE_EMPTY_COMMENTS:
				if (convertView == null) {
					if(TYPE_EMPTY_COMMENTS == type){
						convertView = LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false);
					} else {
						convertView = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
					}
				}
				break;

			case TYPE_VOTE:
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_vote, parent, false);
				}

				MootPoll poll = (MootPoll) getItem(position);
				ArticleVoteViewHolder voteViewHolder = (ArticleVoteViewHolder) convertView.getTag();

				if(voteViewHolder == null) {
					voteViewHolder = new ArticleVoteViewHolder(convertView);
					convertView.setTag(voteViewHolder);
				}

				voteViewHolder.bind(getFragmentView(), poll, articleData, getFragmentView());
				break;

			case TYPE_SNIPPET:
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_snippet_small, parent, false);
				}

				MootSnippet snippet = (MootSnippet) getItem(position);
				ArticleSnippetViewHolder snippetViewHolder = (ArticleSnippetViewHolder) convertView.getTag();

				if (snippetViewHolder == null) {
					snippetViewHolder = new ArticleSnippetViewHolder(convertView);
					convertView.setTag(snippetViewHolder);
				}

				snippetViewHolder.bind(snippet.getSnippet(), getFragmentView());
				break;

			case TYPE_NOT_SUPPORTED:
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_article_not_support_moot, parent, false);
				}

				// The listener is reattached each time the row is bound.
				convertView.setOnClickListener(NotSupportedClickListener.create(this));

				break;
			default:
				// Any type without a case here throws.
				throw new IllegalStateException("지원하지 않는 view type 입니다.");
		}

		return convertView;
	}

	/**
	 * Paging is left to the fragment view; the click is ignored once that view is gone.
	 */
	static void onCommentsMoreClick(ArticleAdapter adapter, View view) {
		if (adapter.getFragmentView() == null) {
			return;
		}

		adapter.getFragmentView().loadPreviousPage();
	}

	static void onNotSupportedClick(ArticleAdapter adapter, View view) {
		MootArticleFragmentView fragmentView = adapter.viewRef.get();

		if (fragmentView != null) {
			fragmentView.onNotSupportedContentClick();
		}
	}

	/**
	 * Walks adapter positions from..to and child index i in step, releasing the holder of each
	 * image row; it stops at the first missing child view.
	 */
	void releaseImageViews(ViewGroup container, int from, int to) {
		if (container == null) {
			return;
		}

		// i is the child index and pos the adapter position; both advance together, so child i is
		// row from + i.
		for (int i = 0, pos = from; pos <= to; pos++) {
			// Non-image rows still take a child slot, so i must advance for them too.
			if (getItemViewType(pos) != TYPE_IMAGE) {
				i++;
				continue;
			}

			View v = container.getChildAt(i);

			// Fewer children than the range covers ends the walk.
			if (v == null) {
				return;
			}

			ArticleImageViewHolder holder = (ArticleImageViewHolder) v.getTag();

			if (holder != null) {
				holder.release();
			}

			i++;
		}
	}

	/**
	 * Returns null, which the ListItem constructor replaces with a new state.
	 */
	private TranslationState newTranslationState() {
		return null;
	}
}
