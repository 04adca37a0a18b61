/*
 * Shows a lounge member's profile screen for either the signed-in user or another member given by
 * id: nickname, level and title, post, comment and like counts, and the profile image. After the
 * view is built, a profile-info request runs, and on success checkLoginState does one of two
 * things: it covers a signed-out own profile with a cafe info view, or it requests the member
 * record. Each member fetch starts a second fetch for the counts and image, which are written into
 * the views and into the shared ProfileStats. onLoungeError routes failures to a retry message, a
 * join or terms overlay, or a sign-in overlay, and removeCafeViews clears those overlays before a
 * reload. The arguments read in onCreate and the setup in onViewCreated fill isOtherProfile,
 * otherUserId and userNo, which every later request reads, so both must run before loadData.
 */
package com.naver.plug.moot.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugConstants;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.CafeInfoView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.util.LogoutNotifier;
import com.naver.plug.cafe.util.ProfileStats;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.MootLoginManager;
import com.naver.plug.moot.ui.viewer.MediaViewerLauncher;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;
import com.squareup.otto.Subscribe;

public class MootProfileMainFragmentView extends PlugFragmentView {

    /**
     * True when showing someone else's profile, but onViewCreated resets it to false when the
     * given id matches the signed-in user, so it means "not mine" after setup.
     */
    private boolean isOtherProfile;
    /**
     * Decimal member number as text, read only when isOtherProfile was set in the arguments;
     * Integer.valueOf parses it, so it must hold a valid int.
     */
    private String otherUserId;

    private ViewGroup rootContainer;
    private View profileInfoLayout;
    private View articlesLayout;
    SwipeRefreshLayout refreshLayout;
    private View liveLayout;
    private CafeInfoView cafeInfoView;
    private CafeJoinView cafeJoinView;

    ImageView profileImageView;
    private TextView nicknameView;
    private TextView visitCountView;
    TextView articleCountView;
    TextView commentCountView;
    TextView likeCountView;

    /**
     * Nickname from the latest member fetch, handed to the nickname editor; null until the first
     * fetch succeeds.
     */
    String userName;
    /**
     * Raw image URL from the stats fetch, kept unsized for the editor and the full-screen viewer;
     * null until stats arrive.
     */
    String imageUrl;
    /**
     * Member number sent with the profile request; for the own profile requestProfile refreshes it
     * from MootLoginManager on every load.
     */
    private int userNo;

    public static MootProfileMainFragmentView create(Context context) {
        // Own profile: isOther false, so the "-1" id is never parsed.
        return newInstance(context, false, "-1", true);
    }

    public static MootProfileMainFragmentView newInstance(Context context, boolean isOther, String targetUserId, boolean isMyProfile) {
        final MootProfileMainFragmentView view = new MootProfileMainFragmentView(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("com.naver.glink.OTHERPROFILE", isOther);
        bundle.putString("com.naver.glink.OTHERPROFILE_ID", targetUserId);
        bundle.putBoolean("com.naver.glink.IS_MY_PROFILE", isMyProfile);
        view.setArguments(bundle);
        return view;
    }

    public MootProfileMainFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
        }
        // otherUserId stays null for the own profile, which is why every parse of it is guarded by
        // isOtherProfile.
        if (isOtherProfile && getArguments() != null) {
            otherUserId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_profile_main, null, false);
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        rootContainer = (ViewGroup) root;

        // 프로파일 및 기사 정보 뷰
        profileInfoLayout = root.findViewById(R.id.profile_info_layout);
        // Both sections stay hidden until bindProfileInfo has real data, so the screen never shows
        // empty labels.
        profileInfoLayout.setVisibility(View.GONE);
        articlesLayout = root.findViewById(R.id.profile_articles_layout);
        articlesLayout.setVisibility(View.GONE);

        // 새로고침
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        refreshLayout.setOnRefreshListener(MainRefreshListener.create(this));

        // 헤더 뷰 설정
        View backBtn = root.findViewById(R.id.back);
        // Only another member's profile can be left with back; only the own profile shows the
        // nickname settings and accepts taps on the name row.
        backBtn.setVisibility(isOtherProfile ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(v -> PostNavigator.popLastChild());
        View memberModify = root.findViewById(R.id.header_nickname_setting);
        memberModify.setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);
        View memNameLayout = root.findViewById(R.id.header_mem_name_layout);
        memNameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openNicknameEditor();
            }
        });
        memNameLayout.setClickable(!isOtherProfile);
        memNameLayout.setEnabled(!isOtherProfile);
        nicknameView = (TextView) root.findViewById(R.id.header_nickname);

        TextView visitCountTextView = (TextView) root.findViewById(R.id.header_visit_text);
        visitCountView = (TextView) root.findViewById(R.id.header_visit_count);
        visitCountTextView.setVisibility(View.GONE);

        // 프로파일 이미지, 카피라이트
        profileImageView = (ImageView) root.findViewById(R.id.profile_image);
        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                MainProfileClickListener.getInstance().onClick(v);
            }
        });
        ImageView copyright = (ImageView) root.findViewById(R.id.copyright);
        Glide.with(getContext())
                .load(PlugConstants.COPYRIGHT_IMAGE_RES_ID)
                .asBitmap()
                .fitCenter()
                .into(copyright);

        // 내가 쓴 글
        View postBtn = root.findViewById(R.id.profile_articles_post_layout);
        // 내 댓글
        View commentBtn = root.findViewById(R.id.profile_articles_comment_layout);
        // 좋아요 게시글
        View likeBtn = root.findViewById(R.id.profile_articles_like_layout);
        if (isOtherProfile) {
            // Unboxes and compares numerically, so an id such as "00123" still matches user 123;
            // on a match the screen becomes the own profile and keeps the like list.
            if (Integer.valueOf(otherUserId) == LoginPreferences.getUserNo(getContext())) {
                isOtherProfile = false;
                likeBtn.setVisibility(View.VISIBLE);
            } else {
                // For other members, the blank placeholder replaces the like list, and its
                // listener is cleared, although the generic listener below is set again on the
                // hidden view.
                root.findViewById(R.id.profile_articles_blank).setVisibility(View.VISIBLE);
                likeBtn.setOnClickListener(null);
                likeBtn.setVisibility(View.GONE);
            }
            // Both branches fix userNo here, so requestProfile can use it for another member
            // without parsing again.
            userNo = Integer.valueOf(otherUserId);
        } else {
            userNo = LoginPreferences.getUserNo(getContext());
        }
        liveLayout = root.findViewById(R.id.profile_articles_live_layout);

        postBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The ownership flag is read at click time, so a switch made above is applied. The
                // user number always comes from MootLoginManager.
                PostNavigator.openProfileArticles(String.valueOf(MootLoginManager.getUserNo()), !isOtherProfile, ProfileTab.Type.WRITE);
            }
        });
        commentBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PostNavigator.openProfileArticles(String.valueOf(MootLoginManager.getUserNo()), !isOtherProfile, ProfileTab.Type.COMMENT);
            }
        });
        likeBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PostNavigator.openProfileArticles(String.valueOf(MootLoginManager.getUserNo()), !isOtherProfile, ProfileTab.Type.LIKE);
            }
        });

        // Tints the four "go" arrow icons with the SDK theme so they match the primary color used
        // by the refresh spinner.
        GlinkSdk.getTheme().applyTint(root.findViewById(R.id.icon_post_go));
        GlinkSdk.getTheme().applyTint(root.findViewById(R.id.icon_comment_go));
        GlinkSdk.getTheme().applyTint(root.findViewById(R.id.icon_like_go));
        GlinkSdk.getTheme().applyTint(root.findViewById(R.id.icon_live_go));

        // 내가 쓴 글
        articleCountView = (TextView) root.findViewById(R.id.article_count);
        // 내 댓글
        commentCountView = (TextView) root.findViewById(R.id.written_comment_count);
        // 좋아요 게시글
        likeCountView = (TextView) root.findViewById(R.id.like_article_count);

        // Sizing runs after profileImageView is assigned, since setViewScale sizes that field
        // directly.
        setViewScale(root);

        // 요청 성공 시 로그인 상태 확인
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                checkLoginState();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    private void setViewScale(View root) {
        // Sizes go through the SDK display config, so the numbers are base units that it scales,
        // not raw pixels.
        View profileImageLayout = root.findViewById(R.id.profile_image_layout);
        View profileImageStroke = root.findViewById(R.id.profile_image_stroke);
        View copyright = root.findViewById(R.id.copyright);

        // 프로파일 이미지
        GlinkSdk.getDisplayConfig().setViewSize(profileImageView, 70, 70);
        GlinkSdk.getDisplayConfig().setViewSize(profileImageLayout, 70, 70);
        GlinkSdk.getDisplayConfig().setViewSize(profileImageStroke, 70, 70);
        // 카피라이트
        GlinkSdk.getDisplayConfig().setViewSize(copyright, !GlinkSdk.isLargeScreen() ? 56 : 86, !GlinkSdk.isLargeScreen() ? 14 : 18);
    }

    /**
     * 비로그인 사용자용 카페 정보 뷰를 추가
     */
    final void createCafeInfoView() {
        // Creates at most one info view; removeCafeViews nulls the field so that a later sign-out
        // can add a fresh one.
        if (rootContainer != null && cafeInfoView == null) {
            cafeInfoView = new CafeInfoView(this.getContext());
            // -1 is MATCH_PARENT, so the overlay covers the whole root container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            layoutParams.width = -1;
            layoutParams.height = -1;
            cafeInfoView.setLayoutParams(layoutParams);
            // 잠시 후 카페 뷰를 정리하고 다시 불러옴
            cafeInfoView.setOnCafeInfoListener(CafeInfoListener.create(this));
            // Added last, so it draws above the profile content it covers.
            rootContainer.addView(cafeInfoView);
        }
    }

    private void showJoinView(PlugError error) {
        // 가입 필요 또는 약관 동의 필요 시 가입 뷰 표시
        if (rootContainer != null && cafeJoinView == null) {
            cafeJoinView = new CafeJoinView(getContext());
            cafeJoinView.bindError(getContext(), error);
            cafeJoinView.bindCafeInfo(getContext(), cafeJoinView, ApiRequests.getCafeInfo(), isAttachedToWindow());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            layoutParams.width = -1;
            layoutParams.height = -1;
            cafeJoinView.setLayoutParams(layoutParams);
            cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
                @Override
                public void onJoinSuccess(Response response) {
                    // Order matters: the content is made visible and the reload is started before
                    // the overlay is removed, so the screen is not left empty.
                    refreshLayout.setVisibility(View.VISIBLE);
                    loadData();
                    removeCafeViews();
                    com.naver.glink.android.sdk.GlinkCallbacks.notifyJoined();
                }

                @Override
                public void onJoinFailure(PlugError error) {
                    AlertDialogFragmentView.message(getContext(), error.errorMessage).show();
                }

                @Override
                public void onLogoutRequested() {
                    AlertDialogFragmentView.confirm(getContext(), getStringById(R.string.logout_confirm_message))
                            .setListener(new AlertDialogFragmentView.DialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog, int which) {
                                    // 로그아웃 처리
                                    LoginHelper.getInstance().logout(getContext());
                                    // Clearing the stored id makes isLoginEmpty true on the next
                                    // tab selection, so this screen then shows the cafe info view.
                                    LoginPreferences.setLoginId(getContext(), "");
                                    PostNavigator.selectTab(Tab.Type.BANNERS);
                                    Toast.makeText(getContext(), getStringById(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();

                                    removeCafeViews();
                                    LogoutNotifier.notifyLogout();
                                }
                            }).show();
                }
            });

            rootContainer.addView(cafeJoinView);
        }
    }

    /**
     * 카페 정보 뷰와 가입 뷰를 제거.
     */
    public void removeCafeViews() {
        // 상태 초기화: 기존 카페 정보
        if (cafeInfoView != null) {
            // Each view is removed from the container and its field nulled, so the create methods'
            // null checks allow a new overlay later; calling this with none present does nothing.
            rootContainer.removeView(cafeInfoView);
            cafeInfoView = null;
        }
        // 가입신청 / 가입해제 뷰가 이미 생성되었으면 정리함
        if (cafeJoinView != null) {
            rootContainer.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    @Override
    public void loadData() {
        requestProfile();
    }

    private void requestProfile() {
        if (!isOtherProfile) {
            // MootLoginManager returns a wider number that is narrowed to int here.
            userNo = (int) MootLoginManager.getUserNo();
        }

        // 회원 정보 요청
        MediaRequestSender.requestLoungeUser(userNo, LoungeUserFetchListener.create(this), MainErrorListener.create(this));
    }

    void onLoungeUserFetched(MootResponses.MootLoungeUserResponse response) {
        // The nickname is cached before binding so that the editor opened from the name row starts
        // with the current value.
        userName = response.data.currentUserName;
        applyProfile(response);
    }

    void onLoungeError(PlugError error) {
        // Stops the pull-to-refresh spinner first, because every branch below ends the load.
        refreshLayout.setRefreshing(false);
        // Checks run in this order: pending join gives a waiting message; a login error signs out
        // and shows the info view; need-join or terms shows the join view; anything else shows the
        // server message with retry.
        if (error.isPendingJoinError()) {
            PostNavigator.resumeTabs();
            showRetryError(getStringById(R.string.waiting_join_apply_message));
        } else if (!error.isNeedJoinError() && !error.isAgreeTermsError()) {
            if (error.isLoginError()) {
                LoginHelper.getInstance().logout(getContext());
                PostNavigator.resumeTabs();
                refreshLayout.setVisibility(View.GONE);
                createCafeInfoView();
            } else {
                showRetryError(error.errorMessage);
            }
        } else {
            // 가입 또는 약관 동의가 필요한 경우
            PostNavigator.resumeTabs();
            refreshLayout.setVisibility(View.GONE);
            showJoinView(error);
        }
    }

    private void showLiveBlank() {
        // Each successful load shows the live placeholder and turns off the live row's tap.
        articlesLayout.findViewById(R.id.profile_articles_live_blank).setVisibility(View.VISIBLE);
        liveLayout.setOnClickListener(null);
    }

    @Override
    public void onTabSelected() {
        if (isAttachedToWindow()) {
            checkLoginState();
        }
    }

    private void applyProfile(MootResponses.MootLoungeUserResponse response) {
        // Clears any retry message from an earlier failed load before the content is shown again.
        hideError();

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        showLiveBlank();
        // 닉네임, 등급 설정
        bindProfileInfo(response);
        // 회원 통계 설정 - 글쓰기, 댓글 작성, 좋아요
        bindStats(response);
    }

    private void bindProfileInfo(MootResponses.MootLoungeUserResponse response) {
        if (response == null) {
            // 정보 없음
            profileInfoLayout.setVisibility(View.GONE);
            return;
        }

        profileInfoLayout.setVisibility(View.VISIBLE);
        articlesLayout.setVisibility(View.VISIBLE);

        // 닉네임
        nicknameView.setText(response.data.currentUserName);

        // 등급
        if (response.data.displayLevel) {
            // With levels shown, level 3 and title "Rookie" read as "Lv3 Rookie"; otherwise only
            // "Rookie".
            visitCountView.setText("Lv" + response.data.level + " " + response.data.userTitle);
        } else {
            visitCountView.setText(response.data.userTitle);
        }
    }

    private void bindStats(MootResponses.MootLoungeUserResponse response) {
        if (response == null) {
            articlesLayout.setVisibility(View.GONE);
        }
        if (response != null) {
            // 글쓰기, 댓글, 좋아요
            MediaRequestSender.requestLoungeUser(isOtherProfile ? Integer.valueOf(otherUserId) : LoginPreferences.getUserNo(getContext()),
                    LoungeUserUpdateListener.create(this), ProfileErrorListener.getInstance());
        }
    }

    void onLoungeUserUpdated(MootResponses.MootLoungeUserResponse statsResponse) {
        // Kept unchanged so the viewer and the editor get the original URL, not the resized one
        // built below.
        imageUrl = statsResponse.data.currentImageUrl;
        articleCountView.setText(String.valueOf(statsResponse.data.postCount));
        commentCountView.setText(String.valueOf(statsResponse.data.commentPostCount));
        likeCountView.setText(String.valueOf(statsResponse.data.likePostCount));
        // Also writes the numbers into the shared ProfileStats instance so other screens read the
        // same values without fetching.
        ProfileStats.getInstance().setUserNo(statsResponse.data.userNo);
        ProfileStats.getInstance().setPostCount(statsResponse.data.postCount);
        ProfileStats.getInstance().setCommentCount(statsResponse.data.commentPostCount);
        ProfileStats.getInstance().setLikeCount(statsResponse.data.likePostCount);
        // 프로파일 이미지 로딩
        if (ImageLoader.isCafeImageUrl(imageUrl)) {
            // Cafe-hosted images are sized by the "?type=sa150" query; other paths become full
            // URLs through MediaUrlBuilder with the profile account type.
            ImageLoader.loadThumbnail(profileImageView, imageUrl + "?type=sa150");
        } else {
            String url = MediaUrlBuilder.build(imageUrl, MootAccount.USER_PROFILE);
            ImageLoader.loadImage(profileImageView, url);
        }
        // onProfileClick reads this tag; before the first stats response it is unset, so the
        // viewer receives null.
        profileImageView.setTag(R.id.glide_image_url_tag, imageUrl);
    }

    /** A stats load failure leaves the counts as they were. */
    static void onProfileError(PlugError error) {
    }

    /** The profile image opens full screen. */
    static void onProfileClick(View view) {
        MediaViewerLauncher.launchProfile((String) view.getTag(R.id.glide_image_url_tag));
    }

    /** The visitor signed in from the info view: a moment later the profile loads again. */
    void onCafeInfoUpdated() {
        // Runs on the main looper 300 ms later, so DismissRunnable can touch views from any
        // calling thread.
        new Handler(Looper.getMainLooper()).postDelayed(DismissRunnable.create(this), 300L);
    }

    void dismissView() {
        // Overlays go first, then the reload starts, and its result restores the normal content.
        removeCafeViews();
        loadData();
    }

    /** The editor closed; the profile reloads only when it reports a change. */
    void onModifyResult(boolean modified) {
        if (modified) {
            loadData();
        }
    }

    private void checkLoginState() {
            // 로그인 정보가 없으면 로그아웃 후 카페 정보 뷰 표시
            if (isLoginEmpty() && !isOtherProfile) {
                LoginHelper.getInstance().logout(getContext());
                PostNavigator.resumeTabs();
                refreshLayout.setVisibility(View.GONE);
                createCafeInfoView();
            } else {
                // Removing stale overlays before the request stops an old join or info view from
                // covering fresh data.
                removeCafeViews();
                requestProfile();
            }
    }

    private boolean isLoginEmpty() {
        // Reads the shared SDK context, so it works even when this view is detached; an empty id
        // means signed out.
        return LoginPreferences.getLoginId(GlinkSdk.getContext()).equals("");
    }

    /**
     * 닉네임 변경화면 진입
     */
    private void openNicknameEditor() {
        // 이미 열려 있으면 무시
        if (PlugFragmentManager.getInstance().findByTag("nickName") != null) {
            return;
        }
        // mootProfileModifyDialogFragmentView 호출
        PlugFragmentManager.getInstance().beginTransaction()
                .add(MootProfileModifyDialogFragmentView.newInstance(getContext(), userName, imageUrl,
                        MainModifyResultListener.create(this)), "nickName")
                .addToBackStack(MootProfileModifyDialogFragmentView.class.getName() + System.currentTimeMillis())
                .commit();
    }

    @Subscribe
    public void onLoginEvent(LoginHelper.LoginEvent loginEvent) {
        // Otto delivers this event; the null check on refreshLayout covers sign-outs that arrive
        // before onViewCreated has run.
        if (loginEvent != null && !loginEvent.isLoggedIn) {
            if (refreshLayout != null)
                refreshLayout.setVisibility(View.GONE);
        }
    }
}
