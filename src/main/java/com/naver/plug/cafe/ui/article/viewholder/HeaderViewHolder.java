/*
 * Fills the article header from the CommentListManager's article. When a fragment view is given,
 * it also wires the menu name, the writer and the menu button back to it. ArticleFragmentView
 * picks the staff icon from the member level; every other field comes straight from ArticleData.
 */
package com.naver.plug.cafe.ui.article.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.CommentListManager;
import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.SafeClickListener;

/**
 * The article's header row: menu, subject, writer, date, reads and the article's menu button.
 */
public class HeaderViewHolder {
    private final TextView menuName;
    private final TextView subject;
    private final ImageView writerImage;
    private final TextView writerNickname;
    private final ImageView staffIcon;
    private final TextView writeDate;
    private final TextView readCount;
    private final View more;

    public HeaderViewHolder(View view) {
        menuName = (TextView) view.findViewById(R.id.menu_name);
        subject = (TextView) view.findViewById(R.id.title);
        writerImage = (ImageView) view.findViewById(R.id.writer_profile_image);
        writerNickname = (TextView) view.findViewById(R.id.writer_nickname);
        staffIcon = (ImageView) view.findViewById(R.id.icon);
        writeDate = (TextView) view.findViewById(R.id.write_date);
        readCount = (TextView) view.findViewById(R.id.view_count);
        more = view.findViewById(R.id.etc_items);
    }

    public void bind(final ArticleFragmentView fragmentView, CommentListManager manager) {
        // Declared final so the click handlers below read the same article that was bound.
        final ArticleData article = manager.getArticle();
        menuName.setText(article.menuName);
        subject.setText(article.subject);
        writerNickname.setText(article.writerNickname);
        // The date goes through String.valueOf because DateFormatter.format is given a string.
        writeDate.setText(DateFormatter.format(String.valueOf(article.writeDate)));
        readCount.setText(String.valueOf(article.readCount));
        Glide.with(writerImage.getContext()).load(article.writerProfileImage).placeholder(R.drawable.cf_img_pfdefault).into(writerImage);
        ArticleFragmentView.setStaffIconResource(staffIcon, article.cafeMemberLevel);
        if (fragmentView == null) {
            return;
        }
        // A click on the menu name opens that menu's tab by its id.
        menuName.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.openTab(article.menuId);
            }
        });
        // Shared by the picture and the nickname. Whether this is the member's own profile is
        // decided when clicked, from the stored login id, and a null writerId never counts as the
        // member's own.
        View.OnClickListener openWriter = new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                boolean myProfile = article.writerId != null
                        && article.writerId.equals(LoginPreferences.getLoginId(v.getContext()));
                fragmentView.openProfile(article.writerId, myProfile);
            }
        };
        writerImage.setOnClickListener(openWriter);
        writerNickname.setOnClickListener(openWriter);
        // The clicked view itself is passed to showArticleMenu.
        more.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.showArticleMenu(v);
            }
        });
    }
}
