/*
 * Fills the post's header row from the ArticleData's post and sets its taps. The board name opens
 * the board's tab by menu id, the writer's name and picture open a tab by the writer's user
 * number, the more button opens the article menu, and the title asks the fragment view to refresh
 * the adapter. Views are looked up once in the constructor, and every bind replaces the handlers.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleData;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

/**
 * The post's head: board, title, writer, date and reads. The board opens its list, the writer
 * the profile, the more button the post's menu, the title its translation.
 */
public class ArticleHeaderViewHolder {
    private final TextView boardView;
    private final TextView titleView;
    private final ImageView profileImage;
    private final TextView nicknameView;
    private final ImageView staffIcon;
    private final TextView dateView;
    private final TextView readView;
    private final View moreView;

    public ArticleHeaderViewHolder(View view) {
        boardView = (TextView) view.findViewById(R.id.menu_name);
        titleView = (TextView) view.findViewById(R.id.title);
        profileImage = (ImageView) view.findViewById(R.id.writer_profile_image);
        nicknameView = (TextView) view.findViewById(R.id.writer_nickname);
        staffIcon = (ImageView) view.findViewById(R.id.icon);
        dateView = (TextView) view.findViewById(R.id.write_date);
        readView = (TextView) view.findViewById(R.id.view_count);
        moreView = view.findViewById(R.id.etc_items);
    }

    public void bind(final MootArticleFragmentView fragmentView, final ArticleData data) {
        Post post = data.getPost();
        boardView.setText(post.getBoardName());
        titleView.setText(post.getTitle());
        // The author is read without a null check, so any post bound here must have one.
        nicknameView.setText(post.getAuthor().getUserName());
        ImageLoader.loadCircleImage(profileImage, post.getAuthor().getProfileImageUrl());
        // The fragment view's static helper picks the icon resource from the staff type.
        MootArticleFragmentView.setStaffIconResource(staffIcon, post.getAuthor().getStaffType());
        dateView.setText(DateFormatter.format(post.getCreatedAt()));
        readView.setText(String.valueOf(post.getReadCount()));

        boardView.setOnClickListener(v -> fragmentView.openTab(data.getMenuId()));
        // The user number is passed as a string, with false as the second argument; the name and
        // the picture share this one handler.
        View.OnClickListener openProfile = v -> fragmentView.openTabByName(String.valueOf(post.getAuthor().getUserNo()), false);
        nicknameView.setOnClickListener(openProfile);
        profileImage.setOnClickListener(openProfile);
        // The method reference passes the tapped more button itself to showArticleMenu.
        moreView.setOnClickListener(fragmentView::showArticleMenu);
        titleView.setOnClickListener(v -> fragmentView.refreshAdapter());
    }
}
