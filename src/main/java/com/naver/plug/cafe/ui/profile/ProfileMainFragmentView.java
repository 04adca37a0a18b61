/*
 * Shows a member's profile tab: a header with avatar, nickname, grade and visit count, plus entry
 * rows that open lists of the member's posts, comments, likes and streams. On view creation, on
 * tab selection and on swipe refresh, refreshData or loadData asks ApiRequests for profile info,
 * then requestProfile fetches either the signed-in member's profile or the profile id from the
 * arguments. The result goes through bindProfile into the header, counts and live section. Login,
 * join and terms failures replace the content with a CafeInfoView or CafeJoinView overlay added to
 * the root layout, and removeCafeViews clears it before a reload.
 */
package com.naver.plug.cafe.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkCallbacks;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.PlugConstants;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.ProfileRequests;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.streaming.StreamingAvailability;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.tabs.Tab;
import com.naver.plug.cafe.ui.viewer.ImageViewer;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.RecentBoardStore;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.core.network.NetworkUtils;
import com.squareup.otto.Subscribe;

public class ProfileMainFragmentView extends PlugFragmentView {

    /**
     * Used by the avatar click handler when the profile has no image of its own, so the viewer
     * always gets some URL.
     */
    public static final String DEFAULT_PROFILE_IMAGE_URL = "https://static.example/static/m/cafe/plug/default/gl_desktop_profile_dimg.png";
    /**
     * If a profile image URL contains this marker, the viewer URL gets ORIGINAL_SIZE_PARAM;
     * otherwise it gets THUMBNAIL_SIZE_PARAM.
     */
    public static final String THUMBNAIL_HOST_MARKER = "mcafethumb-phinf";
    public static final String ORIGINAL_SIZE_PARAM = "type=wa1280";
    /**
     * <b>type=ff{w}_{h}_q{quality}</b>
     */
    public static final String THUMBNAIL_SIZE_PARAM = "type=ff960_960_q50";

    // arguments 로 전달된 param
    private boolean isOtherProfile;
    /**
     * Only read when isOtherProfile is true. create passes "-1" with isOtherProfile false, so that
     * value never reaches a request.
     */
    private String otherProfileId;
    /**
     * Separate from isOtherProfile. It drives the like and live section layout in
     * updateLiveVisibility and is passed on to the article list screens.
     */
    private boolean isMyProfile;

    /**
     * Null until the first successful bindProfile. The avatar handler checks for null, and the
     * nickname dialog and article rows read it after a load.
     */
    private Responses.MemberProfile profileData;

    // layout for normal
    private TextView nicknameView;
    /**
     * The header views below are looked up once in onViewCreated and written by bindHeader on each
     * successful load.
     */
    private TextView gradeView;
    private View visitTextView;
    private TextView visitCountView;
    private ImageView profileImageView;

    /**
     * The count views stay hidden until bindCounts decides, from the cafe's count-hidden flag,
     * whether to show them.
     */
    private TextView articleCountView;
    private TextView commentCountView;
    private TextView likeCountView;
    private TextView liveCountView;

    /**
     * updateLiveVisibility may clear the click listeners of these two rows. They are not restored
     * until the view is created again.
     */
    private View likeArticlesLayout;
    private View liveArticlesLayout;
    /**
     * The inflated root. The cafe info and join overlays are added to it and removed from it. It
     * is null until onViewCreated, which addCafeInfoView and addCafeJoinView check for.
     */
    private ViewGroup rootLayout;

    // layout for no cafe info
    @Nullable
    private CafeInfoView cafeInfoView;
    /**
     * At most one of each overlay exists at a time. Each add method returns early if its view is
     * already present.
     */
    @Nullable
    private CafeJoinView cafeJoinView;

    /**
     * These three views are package-visible and are toggled together when switching between
     * profile content and an overlay.
     */
    View profileInfoLayout;
    View profileArticlesLayout;
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Opens the signed-in member's own profile: not another member's profile, and marked as the
     * member's own.
     */
    public static ProfileMainFragmentView create(Context context) {
        return newInstance(context, false, "-1", true);
    }

    /**
     * Packs the flags into the fragment's arguments rather than setting fields, so onCreate reads
     * them back the same way each time the fragment is created.
     */
    public static ProfileMainFragmentView newInstance(Context context, boolean isOtherProfile, String otherProfileId, boolean isMyProfile) {
        ProfileMainFragmentView fragment = new ProfileMainFragmentView(context);
        Bundle args = new Bundle();
        args.putBoolean("com.naver.glink.OTHERPROFILE", isOtherProfile);
        args.putString("com.naver.glink.OTHERPROFILE_ID", otherProfileId);
        args.putBoolean("com.naver.glink.IS_MY_PROFILE", isMyProfile);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileMainFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, all three fields keep their defaults: false, null and false.
        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
            otherProfileId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            isMyProfile = getArguments().getBoolean("com.naver.glink.IS_MY_PROFILE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated without a parent. The host attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_profile_main, null, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = (ViewGroup) view;
        profileInfoLayout = view.findViewById(R.id.profile_info_layout);
        // Both content sections start hidden and only appear when bindHeader receives a non-null
        // profile, so no empty header shows while loading.
        profileInfoLayout.setVisibility(View.GONE);
        profileArticlesLayout = view.findViewById(R.id.profile_articles_layout);
        profileArticlesLayout.setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // A pull to refresh calls loadData. Success or failure of the profile request clears the
        // spinner again.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());

        View backButton = view.findViewById(R.id.back);
        // The back button only matters when this screen was pushed for another member. The
        // own-profile tab has nothing to pop.
        backButton.setVisibility(isOtherProfile ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(v -> PostNavigator.popLastChild());

        // Nickname editing is offered only on the own profile. The click area is also made
        // unclickable and disabled for other members' profiles.
        view.findViewById(R.id.header_nickname_setting).setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);
        View memberNameLayout = view.findViewById(R.id.header_mem_name_layout);
        memberNameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                showNicknameDialog();
            }
        });
        memberNameLayout.setClickable(!isOtherProfile);
        memberNameLayout.setEnabled(!isOtherProfile);

        nicknameView = (TextView) view.findViewById(R.id.header_nickname);
        gradeView = (TextView) view.findViewById(R.id.header_grade);
        visitTextView = view.findViewById(R.id.header_visit_text);
        visitCountView = (TextView) view.findViewById(R.id.header_visit_count);
        profileImageView = (ImageView) view.findViewById(R.id.profile_image);

        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The avatar can be tapped before any profile has loaded, so a null profile makes
                // the tap do nothing.
                if (profileData == null)
                    return;
                StringBuilder url = new StringBuilder();
                if (TextUtils.isEmpty(profileData.profileImage)) {
                    url.append(DEFAULT_PROFILE_IMAGE_URL);
                } else {
                    // The URL is cut at the first occurrence of "type" and a size parameter is
                    // appended. For example, "img.jpg?type=f100" becomes "img.jpg?" plus
                    // ORIGINAL_SIZE_PARAM or THUMBNAIL_SIZE_PARAM, depending on the host marker. A
                    // URL without "type" is used unchanged.
                    if (!profileData.profileImage.contains("type")) {
                        url.append(profileData.profileImage);
                    }else {
                        int index = profileData.profileImage.indexOf("type");
                        url.append(profileData.profileImage, 0, index);
                        if (profileData.profileImage.contains(THUMBNAIL_HOST_MARKER)) {
                            url.append(ORIGINAL_SIZE_PARAM);
                        }else {
                            url.append(THUMBNAIL_SIZE_PARAM);
                        }
                    }
                }
                ImageViewer.open(url.toString());
            }
        });


        ImageView copyright = (ImageView) view.findViewById(R.id.copyright);
        Glide.with(getContext())
                .load(GlinkSdk.isPlug() ? Integer.valueOf(PlugConstants.COPYRIGHT_IMAGE_RES_ID) : "https://static.example/static/m/plug/default/cafelogo_gray.png")
                .asBitmap()
                .fitCenter()
                .into(copyright);

        View postLayout = view.findViewById(R.id.profile_articles_post_layout);
        View commentLayout = view.findViewById(R.id.profile_articles_comment_layout);
        likeArticlesLayout = view.findViewById(R.id.profile_articles_like_layout);
        liveArticlesLayout = view.findViewById(R.id.profile_articles_live_layout);

        postLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The four rows differ only in tab type. Each uses the argument id for another
                // member's profile and the loaded memberId for the own profile, so on the own
                // profile they depend on profileData being set.
                PostNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profileData.memberId, isMyProfile, ProfileTab.Type.WRITE);
            }
        });
        commentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PostNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profileData.memberId, isMyProfile, ProfileTab.Type.COMMENT);
            }
        });
        likeArticlesLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                PostNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profileData.memberId, isMyProfile, ProfileTab.Type.LIKE);
            }
        });
        liveArticlesLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PostNavigator.openProfileArticles(isOtherProfile ? otherProfileId : profileData.memberId, isMyProfile, ProfileTab.Type.STREAMING);
            }
        });
        GlinkSdk.getTheme().applyTint(view.findViewById(R.id.icon_post_go));
        GlinkSdk.getTheme().applyTint(view.findViewById(R.id.icon_comment_go));
        GlinkSdk.getTheme().applyTint(view.findViewById(R.id.icon_like_go));
        GlinkSdk.getTheme().applyTint(view.findViewById(R.id.icon_live_go));

        articleCountView = (TextView) view.findViewById(R.id.article_count);
        commentCountView = (TextView) view.findViewById(R.id.written_comment_count);
        likeCountView = (TextView) view.findViewById(R.id.like_article_count);
        liveCountView = (TextView) view.findViewById(R.id.live_article_count);

        // The live count is not hidden here. Its row's visibility is decided separately by
        // updateLiveVisibility.
        articleCountView.setVisibility(View.GONE);
        commentCountView.setVisibility(View.GONE);
        likeCountView.setVisibility(View.GONE);

        setViewScale(view);

        // The first load goes through refreshData, which checks login before loading. A failure
        // here shows the error without touching the spinner, since no refresh was started.
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                refreshData();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-enter event on each resume. onTabSelected logs it too when the tab is
        // chosen again.
        trackScreenEnter();
    }

    private void setViewScale(View view) {
        View profileImageLayout = view.findViewById(R.id.profile_image_layout);
        View profileImageStroke = view.findViewById(R.id.profile_image_stroke);
        View copyright = view.findViewById(R.id.copyright);

        // header
        GlinkSdk.getDisplayConfig().setViewSize(profileImageView, 70, 70);
        GlinkSdk.getDisplayConfig().setViewSize(profileImageLayout, 70, 70);
        GlinkSdk.getDisplayConfig().setViewSize(profileImageStroke, 70, 70);
        GlinkSdk.getDisplayConfig().setViewSize(copyright, GlinkSdk.isPlug() ? 56 : 86, GlinkSdk.isPlug() ? 14 : 18);
    }

    final void addCafeInfoView() {
        // Returns early before onViewCreated, while rootLayout is null, and when the overlay
        // already exists, so repeated login errors do not stack overlays.
        if (rootLayout == null || cafeInfoView != null)
            return;

        cafeInfoView = new CafeInfoView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cafeInfoView.setLayoutParams(lp);
        // After the user acts on the info overlay, the swipe layout is restored, both content
        // sections are hidden until new data binds, and the overlay is removed before reloading.
        cafeInfoView.setOnCafeInfoListener(() -> {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            profileInfoLayout.setVisibility(View.GONE);
            profileArticlesLayout.setVisibility(View.GONE);
            removeCafeViews();
            loadData();
        });
        rootLayout.addView(cafeInfoView);
    }

    private void addCafeJoinView(@NonNull PlugError error) {
        if (rootLayout == null || cafeJoinView != null)
            return;

        cafeJoinView = new CafeJoinView(getContext());
        // The overlay is filled from the error and from the cafe info ApiRequests currently holds.
        // The attach state is passed on to bindCafeInfo.
        cafeJoinView.bindError(getContext(), error);
        cafeJoinView.bindCafeInfo(getContext(), cafeJoinView, ApiRequests.getCafeInfo(), isAttachedToWindow());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cafeJoinView.setLayoutParams(lp);
        cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
            @Override
            public void onJoinSuccess(Response response) {
                // After joining, the content is shown again and reloaded, the overlay is removed,
                // and the SDK callbacks are told a join happened.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                loadData();
                removeCafeViews();
                GlinkCallbacks.notifyJoined();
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
                                // On a confirmed logout, the session is ended, the banners tab is
                                // selected, a toast confirms it, and the overlay is dropped.
                                LoginHelper.getInstance().logout(getContext());
                                PostNavigator.selectTab(Tab.Type.BANNERS);
                                Toast.makeText(getContext(), getStringById(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                                removeCafeViews();
                            }
                        }).show();
            }
        });
        rootLayout.addView(cafeJoinView);
    }

    /**
     * rootLayout is not null-checked. An overlay field is only non-null after it was added to a
     * non-null rootLayout, so each removal has a parent.
     */
    public void removeCafeViews() {
        if (cafeInfoView != null) {
            rootLayout.removeView(cafeInfoView);
            cafeInfoView = null;
        }
        if (cafeJoinView != null) {
            rootLayout.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    @Override
    public void loadData() {
        // Fetches the cafe profile info first, because requestProfile needs it for the
        // count-hidden flag. Any other response type stops the chain without binding.
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.ProfileInfo) {
                    requestProfile(((Responses.ProfileInfo) response));
                }
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
                // Only the failure path clears the spinner here. On success, requestProfile's
                // onFinally clears it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void requestProfile(Responses.ProfileInfo cafeInfo) {
        // Routes the profile response. onSuccess binds it, onFailure picks a recovery screen, and
        // onFinally resumes the tabs and stops the spinner.
        RequestListener<Responses.MemberProfile> listener = new RequestListener<Responses.MemberProfile>() {
            public void onProfileLoaded(Responses.MemberProfile q) {
                // Stores the loaded member id before binding, so other screens can read it from
                // RecentBoardStore.
                RecentBoardStore.saveMemberId(getContext(), q.memberId);
                bindProfile(q, cafeInfo);
            }

            @Override
            public void onFailure(PlugError error) {
                // Failures are checked in order. A pending join shows a retry message. Needing to
                // join or agree to terms shows the join overlay. A login error logs out and shows
                // the info overlay. Anything else shows the server's message with retry.
                if (error.isPendingJoinError()) {
                    PostNavigator.resumeTabs();
                    showRetryError(getStringById(R.string.waiting_join_apply_message));
                } else if (error.isNeedJoinError() || error.isAgreeTermsError()) {
                    PostNavigator.resumeTabs();
                    swipeRefreshLayout.setVisibility(View.GONE);
                    addCafeJoinView(error);
                } else if (error.isLoginError()) {
                    LoginHelper.getInstance().logout(getContext());
                    PostNavigator.resumeTabs();
                    swipeRefreshLayout.setVisibility(View.GONE);
                    addCafeInfoView();
                } else {
                    showRetryError(error.errorMessage);
                }
            }

            @Override
            public void onSuccess(Responses.MemberProfile response) {
                onProfileLoaded(response);
            }

            @Override
            public void onFinally(Responses.MemberProfile response, PlugError error) {
                onProfileFinished(response, error);
            }

            public void onProfileFinished(Responses.MemberProfile response, PlugError error) {
                PostNavigator.resumeTabs();
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // The endpoint depends on the SDK mode: UserRequests in domestic mode, with the WRITE tab
        // type, and ProfileRequests in plug mode. If neither mode is set, no request is sent.
        if (isOtherProfile) {
            if (GlinkSdk.isDomestic()) {
                UserRequests.getMemberProfile(ProfileTab.Type.WRITE.getTypeName(), otherProfileId).execute(getContext(), listener);
            } else if(GlinkSdk.isPlug()) {
                ProfileRequests.getMemberProfile(otherProfileId).execute(getContext(), listener);
            }
        } else {
            if (GlinkSdk.isDomestic()) {
                UserRequests.getMyProfile(ProfileTab.Type.WRITE.getTypeName()).execute(getContext(), listener);
            } else if(GlinkSdk.isPlug()){
                ProfileRequests.getMyProfile().execute(getContext(), listener);
            }
        }
    }

    private void updateLiveVisibility(Responses.MemberProfile profile) {
        if (profile == null) {
            return;
        }

        // The live section counts as available only when the profile reports live and streaming is
        // available on the device.
        boolean showLiveTab = profile.live && StreamingAvailability.isAvailable();
        View liveLayout = profileArticlesLayout.findViewById(R.id.profile_articles_blank);
        View liveInfoLayout = profileArticlesLayout.findViewById(R.id.profile_articles_live_blank);

        // On the own profile, the like row stays usable. The live row is clickable when live is
        // shown; otherwise its blank placeholder appears and its click listener is removed. On
        // another member's profile, the like row is hidden and unhooked and the blank layout shows
        // instead. The live row follows the same rule as on the own profile.
        if (isMyProfile && showLiveTab) {
            liveLayout.setVisibility(View.GONE);
            likeArticlesLayout.setClickable(true);
            liveInfoLayout.setVisibility(View.GONE);
            liveArticlesLayout.setClickable(true);
        } else if (isMyProfile) {
            liveLayout.setVisibility(View.GONE);
            likeArticlesLayout.setClickable(true);
            liveInfoLayout.setVisibility(View.VISIBLE);
            liveArticlesLayout.setOnClickListener(null);
        } else if (showLiveTab) {
            liveLayout.setVisibility(View.VISIBLE);
            likeArticlesLayout.setOnClickListener(null);
            likeArticlesLayout.setVisibility(View.GONE);
            liveInfoLayout.setVisibility(View.GONE);
            liveArticlesLayout.setClickable(true);
        } else {
            liveLayout.setVisibility(View.VISIBLE);
            likeArticlesLayout.setOnClickListener(null);
            likeArticlesLayout.setVisibility(View.GONE);
            liveInfoLayout.setVisibility(View.VISIBLE);
            liveArticlesLayout.setOnClickListener(null);
        }
    }

    @Override
    public void onTabSelected() {
        // A tab selection that arrives while the view is detached is ignored, so no request starts
        // for a screen that is not shown.
        if (!isAttachedToWindow()) {
            return;
        }
        refreshData();
        trackScreenEnter();
    }

    private void trackScreenEnter() {
        // Logged-in and logged-out visits are logged as different scene events.
        if (LoginHelper.getInstance().isLogin(getContext())) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.PROFILE_USER);
        } else {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.PROFILE_LOGIN);
        }
    }

    private void bindProfile(Responses.MemberProfile response, Responses.ProfileInfo cafeInfo) {
        // The order matters: profileData is set before the sections bind, so the click handlers
        // see the new profile as soon as the views update.
        hideError();
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        profileData = response;
        updateLiveVisibility(response);
        bindHeader(response, cafeInfo);
        bindCounts(response, cafeInfo);
    }

    private void bindHeader(Responses.MemberProfile response, Responses.ProfileInfo cafeInfo) {
        // A null profile hides the header and skips image loading, which would otherwise read
        // fields of null.
        if (response == null) {
            profileInfoLayout.setVisibility(View.GONE);
            return;
        }

        profileInfoLayout.setVisibility(View.VISIBLE);
        profileArticlesLayout.setVisibility(View.VISIBLE);

        Glide.with(getContext())
                .load(response.profileImage)
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .centerCrop()
                .into(new BitmapImageViewTarget(profileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Glide can deliver the bitmap after the fragment has lost its context.
                        // Returning early avoids calling getResources in that state.
                        if (getContext() == null) {
                            return;
                        }

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        // Makes the avatar circular instead of showing the square crop.
                        circularBitmapDrawable.setCircular(true);
                        setDrawable(circularBitmapDrawable);
                    }
                });

        nicknameView.setText(response.nickname);
        gradeView.setText(response.memberLevelName);

        // When the cafe hides counts, the visit label and number are removed. Otherwise the count
        // is formatted with grouping separators, for example 12345 becomes "12,345" in an English
        // locale.
        if (cafeInfo.isCountHidden()) {
            visitTextView.setVisibility(View.GONE);
            visitCountView.setVisibility(View.GONE);
        } else {
            visitCountView.setText(String.format("%,d", response.visitCount));
        }
    }

    private void bindCounts(Responses.MemberProfile response, Responses.ProfileInfo cafeInfo) {
        // This hides the article rows but does not return, so the count-visibility block still
        // runs and only the text updates are skipped.
        if (response == null) {
            profileArticlesLayout.setVisibility(View.GONE);
        }
        if (cafeInfo.isCountHidden()) {
            articleCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        } else {
            articleCountView.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);
        }

        if (response != null) {
            articleCountView.setText("" + String.format("%,d", response.count.write));
            commentCountView.setText("" + String.format("%,d", response.count.comment));
            likeCountView.setText("" + String.format("%,d", response.count.like));
            // The live count is only written for profiles with live enabled, so other profiles
            // keep the text the view already had.
            if (response.live) {
                liveCountView.setText("" + String.format("%,d", response.count.live));
            }
        }
    }

    private void refreshData() {
        ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.ProfileInfo) {
                    // When no session exists, a non-cancelable login flow starts. Its callback
                    // either reloads after a successful login or, when online, shows the info
                    // overlay in place of the profile.
                    if (!LoginHelper.getInstance().isLogin(getContext())) {
                        // after the login flow: reload on success, otherwise show the cafe info view
                        LoginHelper.getInstance().builder(getContext(), loggedIn -> {
                            if (loggedIn) {
                                removeCafeViews();
                                loadData();
                            } else {
                                // Being offline is reported as a network error with retry, instead
                                // of the info overlay, so a failed login caused by a lost
                                // connection does not look like a logged-out state.
                                if (!NetworkUtils.isConnected(getContext())) {
                                    showRetryErrorResource(R.string.network_error);
                                    return;
                                }
                                swipeRefreshLayout.setVisibility(View.GONE);
                                addCafeInfoView();
                            }
                        }).setCancelable(false).start();
                    } else {
                        // When already logged in, the overlays are cleared before reloading, so an
                        // old join or info screen does not cover fresh data.
                        if (!NetworkUtils.isConnected(getContext())) {
                            showRetryErrorResource(R.string.network_error);
                        } else {
                            removeCafeViews();
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    private void showNicknameDialog() {
        // The tag check blocks a second nickname dialog when the header is tapped again while one
        // is still open.
        if (PlugFragmentManager.getInstance().findByTag("nickName") != null) {
            return;
        }

        // The back stack name adds the current time, so each opened dialog gets its own entry. The
        // callback reloads the profile only when the dialog reports a change.
        PlugFragmentManager.getInstance().beginTransaction()
                .add(ProfileModifyDialogFragmentView.create(getContext(), profileData,
                        modified -> {
                            if (modified) {
                                loadData();
                            }
                        }),
                        "nickName")
                .addToBackStack(ProfileModifyDialogFragmentView.class.getName() + System.currentTimeMillis())
                .commit();
    }

    /**
     * Receives login events from the Otto bus. Only logout is handled: the profile content is
     * hidden.
     */
    @Subscribe
    public void onLoginEvent(LoginHelper.LoginEvent loginEvent) {
        if (loginEvent != null) {
            if (!loginEvent.isLoggedIn) {
                // The event can arrive before onViewCreated has set the swipe layout, so the null
                // check prevents a crash.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
