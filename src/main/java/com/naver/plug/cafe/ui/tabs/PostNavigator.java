/*
 * Routes the SDK's screen requests into the PlugFragmentManager. attach adds the tabs view, and
 * each open method picks a cafe or moot view through GlinkSdk and adds it on top of that tabs view
 * under a tag built by toChildTag. Most opens go through showChild into the tab content area,
 * where hold and release can defer them. The write and cafe-info screens are committed directly
 * into the glink contents area instead. Shared static state: the TabManager from setManager backs
 * the tab-list queries, and the held flag with its queue gates showChild; back navigation pops by
 * the child-prefixed names getChildNames finds.
 */
package com.naver.plug.cafe.ui.tabs;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.article.ArticleData;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.comment.model.PostedComment;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.CafeInfoFragmentView;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.ui.article.WebViewArticleFragmentView;
import com.naver.plug.cafe.ui.articles.ArticlesFragmentView;
import com.naver.plug.cafe.ui.articles.PopularArticlesFragment;
import com.naver.plug.cafe.ui.articles.SearchArticlesFragmentView;
import com.naver.plug.cafe.ui.media.AllMediaFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.ProfileMainFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileArticlesTabFragmentView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.write.WriteFragmentView;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.ui.articles.MootArticlesFragmentView;
import com.naver.plug.moot.ui.articles.MootSearchArticlesFragmentView;
import com.naver.plug.moot.ui.media.MootAllMediaFragmentView;
import com.naver.plug.moot.ui.profile.MootLoungeInfoFragmentView;
import com.naver.plug.moot.ui.profile.MootProfileMainFragmentView;
import com.naver.plug.moot.ui.write.MootWriteFragmentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 탭영역에서 메뉴클릭 시 성격에 따라 해당 화면을 띄움
 * 내부구성에 category 개념을 적용하여, 화면을 매칭함.
 */
public class PostNavigator {

    private static final String TAG = "TabsHelper";

    /**
     * Set by setManager; the tab list methods call it without a null check, so setManager must run
     * before any of them.
     */
    private static TabManager manager;

    /**
     * Set while the selected tab's view is deselected, cleared when a tab view is focused or
     * detached. While set, the child screens asked for wait in heldOpens; release opens them.
     */
    private static boolean held;

    /**
     * Opens deferred by showChild while held, kept in the order they were asked for; release
     * drains it.
     */
    private static final List<Runnable> heldOpens = new ArrayList<>();

    /**
     * The tag given here is the one getTabsView searches for, and every later screen is added
     * inside the view it returns, so attach must run before any open method.
     */
    public static void attach(Context context, View parentView, StartTo startTo) {
        TabsFragmentView tabsView = TabsFragmentView.newInstance(context, startTo);
        getFragmentManager().beginTransaction()
                .add(tabsView, "plug.sdk.tabs", (ViewGroup) parentView, R.id.glink)
                .commit();
    }

    public static TabsFragmentView getTabsView() {
        return (TabsFragmentView) getFragmentManager().findByTag("plug.sdk.tabs");
    }

    public static void setManager(TabManager tabManager) {
        manager = tabManager;
    }

    public static void hold() {
        held = true;
    }

    public static void release() {
        // Cleared before the queued opens run, otherwise showChild would queue each of them again.
        held = false;
        // Copy, then clear, before running: if hold is called during a run, the remaining opens
        // are queued for the next release instead of changing the list being iterated.
        List<Runnable> opens = new ArrayList<>(heldOpens);
        heldOpens.clear();
        for (Runnable open : opens) {
            open.run();
        }
    }

    /**
     * 탭 타입 목록 반환
     */
    public static List<Tab.Type> getTabTypes(boolean checkPost) {
        return manager.getTabTypes(checkPost);
    }

    /**
     * 탭 목록 반환
     */
    static List<Tab> getTabs() {
        return manager.getTabs();
    }

    public static List<Tab> getTabsOfTypes(List<Tab.Type> types) {
        return manager.getTabsOfTypes(types);
    }

    /**
     * 뒤로가기 스택 태그 (Child Tag)
     */
    private static String toChildTag(String category) {
        // For example "write" gives plug.sdk.child.write; showChild may append a time suffix, but
        // the prefix is what isChildTag tests.
        return "plug.sdk.child." + category;
    }

    /**
     * tag 로 Child 여부 확인
     */
    private static boolean isChildTag(String tag) {
        // Null and empty tags are not children, and the tabs view's own tag fails the prefix test
        // too, so the pop methods never pick it.
        return !TextUtils.isEmpty(tag) && tag.startsWith("plug.sdk.child.");
    }

    public static void openArticle(int articleId) {
        // Cafe mode shows the web view article, other modes the moot article; addBackStack true
        // lets several articles stack, each under its own suffixed tag.
        showChild(
                GlinkSdk.isCafe()
                        ? WebViewArticleFragmentView.newInstance(GlinkSdk.getContext(), articleId)
                        : MootArticleFragmentView.newInstance(GlinkSdk.getContext(), articleId),
                toChildTag("article"), true);
    }

    public static void openArticleAt(int menuId, int clubId, int articleId) {
        showChild(
                GlinkSdk.isCafe()
                        ? WebViewArticleFragmentView.newInstance(GlinkSdk.getContext(), articleId)
                        : MootArticleFragmentView.newInstance(GlinkSdk.getContext(), articleId),
                toChildTag("article"), true);
    }

    public static void openLinkArticle(int articleId) {
        // Always the web view article, with addBackStack false, so at most one screen is kept
        // under plug.sdk.child.link.article.
        showChild(
                WebViewArticleFragmentView.newInstance(GlinkSdk.getContext(), articleId),
                toChildTag("link.article"), false);
    }

    public static void openArticles(int menuId, boolean isSearching, boolean showArticleWrite) {
        FragmentView v;
        if (GlinkSdk.isMootMode())
            v = MootArticlesFragmentView.newInstance(GlinkSdk.getContext(), menuId, isSearching);
        else
            v = ArticlesFragmentView.newInstance(GlinkSdk.getContext(), menuId, isSearching);
        // showArticleWrite goes to showChild as addBackStack: true stacks a new list under a
        // suffixed tag, false keeps a single list under the plain articles tag.
        showChild(v, toChildTag("articles"), showArticleWrite);
    }

    public static void openPopularArticles(boolean updateActionbarTitle) {
        // The flag is passed as addBackStack, and this screen shares the articles tag with
        // openArticles, so with false it pops an unsuffixed list opened there before adding
        // itself.
        showChild(PopularArticlesFragment.newInstance(GlinkSdk.getContext()), toChildTag("articles"), updateActionbarTitle);
    }

    public static void openAllMedia(Menu menu) {
        String tag = toChildTag("allMedia");

        FragmentView v = GlinkSdk.isCafe()
                ? AllMediaFragmentView.newInstance(GlinkSdk.getContext(), menu)
                : MootAllMediaFragmentView.newInstance(GlinkSdk.getContext(), menu);

        showChild(v, tag, false);
    }

    public static void openSearch(Menu menu) {
        showChild(GlinkSdk.isMootMode()
                ? MootSearchArticlesFragmentView.newInstance(GlinkSdk.getContext(), menu)
                : SearchArticlesFragmentView.newInstance(GlinkSdk.getContext(), menu), toChildTag("search"), true);
    }

    public static void openProfile(String cuid, boolean isLogin) {
        // The moot profile always gets false where the cafe profile gets isLogin.
        FragmentView fragmentView
                = GlinkSdk.isMootMode()
                ? MootProfileMainFragmentView.newInstance(GlinkSdk.getContext(), true, cuid, false)
                : ProfileMainFragmentView.newInstance(GlinkSdk.getContext(), true, cuid, isLogin);
        showChild(fragmentView, toChildTag("profile"), false);
    }

    public static void openProfileArticles(String cuid, boolean isMyProfile, ProfileTab.Type targetTabType) {
        ProfileArticlesTabFragmentView f = ProfileArticlesTabFragmentView.newInstance(GlinkSdk.getContext(), isMyProfile, targetTabType, cuid);
        showChild(f, toChildTag("profileArticles"), false);
    }

    public static void openReplies(int articleId, ArticleData articleInfo, PostedComment focusedReply, boolean keyboardUp) {
        ArticleFragmentView articleView = ArticleFragmentView.newInstance(GlinkSdk.getContext(), articleId, articleInfo, focusedReply, keyboardUp);
        // Cafe and moot replies both use the replies tag and stack, each call under a new suffixed
        // tag.
        showChild(articleView, toChildTag("replies"), true);
    }

    public static void openMootReplies(int clubId, int articleId, MootResponses.MootBoardPostResponse post, Comment focusedComment, boolean keyboardUp) {
        MootArticleFragmentView fragmentView = MootArticleFragmentView.newReplyInstance(GlinkSdk.getContext(), clubId, articleId, focusedComment, keyboardUp);
        showChild(fragmentView, toChildTag("replies"), true);
    }

    public static void openWrite(final WritingArticle article) {
        openWriteWithOptions(article, false, false);
    }

    public static void openWriteWithOptions(final WritingArticle article, final boolean shouldLoadQuotedArticle, boolean selectingTemplate) {
        // A null article opens nothing.
        if (article == null) {
            return;
        }
        // The tag stays unsuffixed and the screen is added outside showChild, so getWriteFragment
        // and getMootWriteFragment find it by this exact tag, and hold does not defer it.
        final String tag = toChildTag("write");
        if (GlinkSdk.isCafe()) {
            WriteFragmentView writeView = WriteFragmentView.newInstance(GlinkSdk.getContext(), article, shouldLoadQuotedArticle, selectingTemplate);

            // Added into R.id.glink_contents of the tabs view, not the tab content area that
            // showChild uses.
            getFragmentManager().beginTransaction()
                    .add(writeView, tag, getTabsView(), R.id.glink_contents)
                    .addToBackStack(tag)
                    .commit();
        } else {
            // 클럽게시판 정보 받아오기
            ApiRequests.requestCommunityInfo(GlinkSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
                    // The moot write screen opens only when the boards pass checkBoardsValidation;
                    // otherwise, as on a failed request, nothing is shown.
                    if (info.checkBoardsValidation()) {
                        // Stored on the article before the view is built from it.
                        article.setCommunityInfo(info);

                        MootWriteFragmentView writeView = MootWriteFragmentView.newInstance(GlinkSdk.getContext(), article, shouldLoadQuotedArticle, selectingTemplate);
                        getFragmentManager().beginTransaction()
                                .add(writeView, tag, getTabsView(), R.id.glink_contents)
                                .addToBackStack(tag)
                                .commit();
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                }
            });
        }
    }

    public static void openCafeInfo() {
        String tag = toChildTag("cafeInfo");
        PlugFragmentView view = GlinkSdk.isCafe()
                ? CafeInfoFragmentView.newInstance(GlinkSdk.getContext())
                : MootLoungeInfoFragmentView.newInstance(GlinkSdk.getContext());
        // Like the write screen, committed directly into R.id.glink_contents under its exact tag,
        // so it is neither deferred by hold nor suffixed.
        getFragmentManager().beginTransaction()
                .add(view, tag, getTabsView(), R.id.glink_contents)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Both lookups use the same write tag and cast, so call the one matching the mode:
     * WriteFragmentView when GlinkSdk.isCafe(), MootWriteFragmentView otherwise.
     */
    public static WriteFragmentView getWriteFragment() {
        return (WriteFragmentView) getFragmentManager().findByTag(toChildTag("write"));
    }

    public static MootWriteFragmentView getMootWriteFragment() {
        return (MootWriteFragmentView) getFragmentManager().findByTag(toChildTag("write"));
    }

    /**
     * 스택 하위화면 없애기 (관련 태그를 가진 화면들)
     */
    static void popFirstChild() {
        // Only child-prefixed names count; with none, nothing is popped.
        List<String> children = getChildNames();
        if (children.isEmpty()) {
            return;
        }

        // Takes the first name in the order getBackStackNames returns them; popLastChild takes the
        // last.
        String name = children.get(0);
        popChild(name);
    }

    public static void popLastChild() {
        List<String> children = getChildNames();
        if (children.isEmpty()) {
            return;
        }

        String last = children.get(children.size() - 1);
        popChild(last);
    }

    private static void popChild(String tag) {
        getFragmentManager().popBackStack(tag);
    }

    /**
     * With addBackStack true the tag gets a time suffix, so each call stacks a new screen. With
     * false, the entry holding the exact tag is popped first, so at most one such screen is kept.
     * Both cases add to the back stack, in R.id.tab_contents. While held, the open waits until
     * release.
     */
    private static void showChild(FragmentView view, String tag, boolean addBackStack) {
        // The deferred closure reruns showChild on release, so the suffix or pop below happens at
        // release time, not now.
        if (held) {
            // tag is reassigned below and so is not effectively final; this copy is what the
            // lambda can capture.
            String askedTag = tag;
            heldOpens.add(() -> showChild(view, askedTag, addBackStack));
            return;
        }
        if (addBackStack) {
            // For example plug.sdk.child.article becomes that text followed by the current time in
            // milliseconds.
            tag = uniqueTag(tag);
        } else {
            popChild(tag);
        }
        // The back stack entry gets the same tag as the fragment, which is what popChild later
        // pops by.
        getFragmentManager().beginTransaction()
                .add(view, tag, getTabsView(), R.id.tab_contents)
                .addToBackStack(tag)
                .commit();
    }

    private static String uniqueTag(String tag) {
        return tag + System.currentTimeMillis();
    }

    private static PlugFragmentManager getFragmentManager() {
        return PlugFragmentManager.getInstance();
    }

    private static List<String> getChildNames() {
        List<String> all = getAllChildBackStackNames(PlugFragmentManager.getInstance());

        List<String> children = new ArrayList<String>();

        for (String tag : all) {
            if (isChildTag(tag)) {
                children.add(tag);
            }
        }
        return children;
    }

    /**
     * 보유한 모든 태그를 다 가져옴. (Child가 아닌 경우도)
     */
    private static List<String> getAllChildBackStackNames(PlugFragmentManager fm) {
        // A null manager gives an empty list, so the pop methods then do nothing.
        if (fm == null) {
            return Collections.emptyList();
        }

        return fm.getBackStackNames();
    }

    /**
     * 탭 선택
     */
    public static void selectTab(Tab.Type tabType) {
        // Selection, progress and refresh calls are dropped quietly while no tabs view is found.
        TabsFragmentView tabsView = getTabsView();
        if (tabsView == null) {
            return;
        }

        tabsView.selectTabType(tabType);
    }

    public static Tab.Type getSelectedTabType() {
        TabsFragmentView tabsView = getTabsView();
        if (tabsView == null) {
            return null;
        }

        return tabsView.getSelectedTabType();
    }

    /**
     * Only shows the tabs view's progress indicator; resumeTabs hides it and onResponse passes new
     * data to the tabs view.
     */
    public static void refreshTabs() {
        TabsFragmentView tabsView = getTabsView();
        if (tabsView == null) {
            return;
        }

        tabsView.showProgress();
    }

    public static void resumeTabs() {
        TabsFragmentView tabsView = getTabsView();
        if (tabsView == null) {
            return;
        }

        tabsView.hideProgress();
    }

    /**
     * 응답으로 탭 갱신
     */
    public static void onResponse(Response response) {
        TabsFragmentView tabsView = getTabsView();
        if (tabsView == null) {
            return;
        }

        tabsView.refreshTabs(response);
    }

    /**
     * 뒤로가기 스택 확인
     */
    public static void logChildBackStack() {
        // Logs only the child-prefixed names, not the tabs view or other entries.
        Log.d(TAG, "getAllChildBackStackNames: " + getChildNames());
    }
}
