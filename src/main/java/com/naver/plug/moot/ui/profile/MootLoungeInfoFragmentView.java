/*
 * Shows a lounge's profile inside the cafe info layout: icon, cover image, name, description and
 * share link. onViewCreated hides the scroll view and wires the close button, then loadData
 * requests the lounge; onLoungeLoaded binds the response and reveals the scroll view. Nothing is
 * shown until a response arrives, and a failed load leaves the content hidden. Sizes are unit
 * constants, scaled through the SDK display config or DisplayUtils, and the margins depend on
 * orientation.
 */
package com.naver.plug.moot.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugConstants;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.ImageLoader;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.UrlLauncher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MediaRequestSender;
import com.naver.plug.moot.api.response.MootResponses.MootLoungeResponse;
import com.naver.plug.moot.util.MediaUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class MootLoungeInfoFragmentView extends PlugFragmentView {

    /**
     * In landscape this single margin serves as both the icon's end margin and the info block's
     * bottom margin.
     */
    public static final int LANDSCAPE_MARGIN = 15;
    public static final int PORTRAIT_ICON_END_MARGIN = 24;
    public static final int PORTRAIT_INFO_BOTTOM_MARGIN = 18;
    public static final int BACKGROUND_GRADATION_HEIGHT = 96;
    public static final int BACKGROUND_HEIGHT = 144;
    /**
     * The dimmed overlay uses the full background height, so it covers the whole cover image.
     */
    public static final int DIMMED_BACKGROUND_HEIGHT = BACKGROUND_HEIGHT;
    public static final int ICON_TOP_MARGIN = 72;
    public static final int ICON_WIDTH = 96;
    public static final int ICON_HEIGHT = 96;
    /**
     * Scaled at use, so the rounded corners grow with the display scale.
     */
    public static final int ICON_CORNER_RADIUS = 19;
    public static final int COPYRIGHT_WIDTH = 56;
    public static final int COPYRIGHT_HEIGHT = 14;

    public static final int SPACING_SMALL = 15;

    public MootLoungeInfoFragmentView(Context context) {
        super(context);
    }

    public static MootLoungeInfoFragmentView newInstance(Context context) {
        // The arguments bundle stays empty; all shown data comes from the lounge request.
        Bundle args = new Bundle();
        MootLoungeInfoFragmentView fragment = new MootLoungeInfoFragmentView(context);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // Inflated with no root, so the layout root's own layout params are not resolved here.
        return inflater.inflate(R.layout.fragment_cafe_info, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept hidden until bindLounge fills it, so an unloaded or failed lounge never shows empty
        // fields.
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                removeFromParent();
            }
        });

        // Hidden here before loading and again in bindLounge.
        view.findViewById(R.id.cafe_count_layout).setVisibility(View.GONE);

        // A request is sent every time the view is created; binding happens later, when the
        // response arrives.
        loadData();
    }

    /**
     * The view argument is the root in which ids are looked up; onLoungeLoaded passes the fragment
     * view itself.
     */
    private void bindLounge(View view, final MootLoungeResponse response) {
        ImageView copyrightImage = (ImageView) view.findViewById(R.id.copyright);
        ImageView cafeBackgroundImage = (ImageView) view.findViewById(R.id.cafe_background_img);
        View cafeBackgroundGradationImage = view.findViewById(R.id.cafe_background_gradation);
        View cafeBackgroundDimmedImage = view.findViewById(R.id.cafe_background_img_dimmed);
        ImageView cafeIconImage = (ImageView) view.findViewById(R.id.cafe_icon_img);
        View cafeInfoLayout = view.findViewById(R.id.cafe_info_layout);
        View cafeCountLayout = view.findViewById(R.id.cafe_count_layout);
        TextView cafeNameText = (TextView) view.findViewById(R.id.cafe_name);
        TextView cafeGradeText = (TextView) view.findViewById(R.id.member_grade);
        TextView cafeMemberNameText = (TextView) view.findViewById(R.id.member_name);
        TextView cafeMemberCountText = (TextView) view.findViewById(R.id.cafe_member_count);
        TextView cafeInfoText = (TextView) view.findViewById(R.id.cafe_info);
        TextView cafeLinkText = (TextView) view.findViewById(R.id.menu_link_text);

        RelativeLayout.LayoutParams lioconParam = (RelativeLayout.LayoutParams) cafeIconImage.getLayoutParams();
        // setMargins takes left, top, right, bottom. The top margin of 72 is scaled by the display
        // config, while the end margin is dpToPx of 15 in landscape or 24 in portrait.
        lioconParam.setMargins(0, GlinkSdk.getDisplayConfig().scale(ICON_TOP_MARGIN), GlinkSdk.isLandscape()? DisplayUtils.dpToPx(LANDSCAPE_MARGIN) : DisplayUtils.dpToPx(PORTRAIT_ICON_END_MARGIN), 0);
        RelativeLayout.LayoutParams liinfoParam = (RelativeLayout.LayoutParams) cafeInfoLayout.getLayoutParams();
        // Only the bottom margin is set: 15 dp in landscape or 18 dp in portrait.
        liinfoParam.setMargins(0, 0, 0, GlinkSdk.isLandscape()? DisplayUtils.dpToPx(LANDSCAPE_MARGIN) : DisplayUtils.dpToPx(PORTRAIT_INFO_BOTTOM_MARGIN));

        GlinkSdk.getDisplayConfig().setViewSize(cafeBackgroundImage, ViewGroup.LayoutParams.MATCH_PARENT, BACKGROUND_HEIGHT);
        // The gradient covers 96 of the 144 units of background height, while the dimmed layer
        // below covers all 144.
        GlinkSdk.getDisplayConfig().setViewSize(cafeBackgroundGradationImage, ViewGroup.LayoutParams.MATCH_PARENT, BACKGROUND_GRADATION_HEIGHT);
        GlinkSdk.getDisplayConfig().setViewSize(cafeBackgroundDimmedImage, ViewGroup.LayoutParams.MATCH_PARENT, DIMMED_BACKGROUND_HEIGHT);
        GlinkSdk.getDisplayConfig().setViewSize(cafeIconImage, ICON_WIDTH, ICON_HEIGHT);
        GlinkSdk.getDisplayConfig().setViewSize(copyrightImage, COPYRIGHT_WIDTH, COPYRIGHT_HEIGHT);

        Glide.with(getContext()).load(PlugConstants.COPYRIGHT_IMAGE_RES_ID).into(copyrightImage);

        BitmapImageViewTarget cafeIconImageTarget = new BitmapImageViewTarget(cafeIconImage) {
            @Override
            protected void setResource(Bitmap resource) {
                // Drops the loaded bitmap when isAttachedToWindow reports false, so a late result
                // leaves the icon unchanged.
                if(!isAttachedToWindow()) {
                    return;
                }

                // Wraps the bitmap so the icon is drawn with corners of the scaled 19-unit radius
                // instead of square ones.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCornerRadius(GlinkSdk.getDisplayConfig().scale(ICON_CORNER_RADIUS));
                setDrawable(circularBitmapDrawable);
            }
        };

        // Plug and cafe modes use different fallback thumbnails. The same id is the whole image
        // when no icon URL exists and the placeholder while a remote icon loads.
        int errorDrawableId;
        if(GlinkSdk.isPlug()) {
            errorDrawableId = R.drawable.pl_img_thumb_none;
        } else {
            errorDrawableId = R.drawable.cf_img_thumb_none;
        }

        // TextUtils.isEmpty treats null and empty alike, so either one shows the fallback
        // thumbnail.
        if (TextUtils.isEmpty(response.data.iconUrl)) {
            Glide.with(getContext()).load(errorDrawableId)
                    .asBitmap()
                    .fitCenter()
                    .into(cafeIconImageTarget);
        } else {
            // The URL is built from the icon URL plus an orientation-specific MootAccount unit, so
            // landscape and portrait request different variants.
            MootAccount unit = GlinkSdk.isLandscape() ? MootAccount.COMMUNITY_INFO_LANDSCAPE_ICON : MootAccount.COMMUNITY_INFO_PORTRAIT_ICON;
            String url = MediaUrlBuilder.build(response.data.iconUrl, unit);
            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .placeholder(errorDrawableId)
                    .fitCenter()
                    .into(cafeIconImageTarget);
        }

        if (TextUtils.isEmpty(response.data.coverUrl)) {
            // Clears any earlier bitmap and sets a translucent color instead, so rebinding without
            // a cover does not keep the old image.
            cafeBackgroundImage.setImageBitmap(null);
            cafeBackgroundImage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
        } else {
            // ImageLoader is given the raw cover URL; the image actually shown comes from the
            // Glide call below, which uses the orientation-specific URL.
            ImageLoader.getInstance().load(response.data.coverUrl);
            MootAccount unit = GlinkSdk.isLandscape() ? MootAccount.COMMUNITY_INFO_LANDSCAPE_BG : MootAccount.COMMUNITY_INFO_PORTRAIT_BG;
            String url = MediaUrlBuilder.build(response.data.coverUrl, unit);
            Glide.with(getContext())
                    .load(url)
                    .asBitmap()
                    .into(cafeBackgroundImage);
        }

        cafeNameText.setText(response.data.loungeName);

        // None of the cafe member fields are bound from the lounge response, so they stay hidden.
        cafeCountLayout.setVisibility(View.GONE);
        cafeGradeText.setVisibility(View.GONE);
        cafeMemberNameText.setVisibility(View.GONE);
        cafeMemberCountText.setVisibility(View.GONE);
        cafeInfoText.setText(response.data.loungeDescription);
        // shareUrl is checked at click time, and the click does nothing when it is null or empty.
        cafeLinkText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if(!TextUtils.isEmpty(response.data.shareUrl)) {
                    UrlLauncher.open(getContext(), response.data.shareUrl, -1);
                }
            }
        });
        cafeLinkText.setText(response.data.shareUrl);

        View todayVisitLayout = view.findViewById(R.id.today_visit_layout);
        View todayVisitDivider = view.findViewById(R.id.today_visit_divider);

        // The visit layout and its divider show only outside Plug mode.
        if (GlinkSdk.isPlug()) {
            todayVisitLayout.setVisibility(View.GONE);
            todayVisitDivider.setVisibility(View.GONE);
        } else {
            todayVisitLayout.setVisibility(View.VISIBLE);
            todayVisitDivider.setVisibility(View.VISIBLE);
        }

        // Revealed last, after every field has been set, so a half-bound screen is never visible.
        view.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
    }

    /**
     * Static entry point used on a successful load; it binds the response into the fragment's own
     * root view.
     */
    static void onLoungeLoaded(MootLoungeInfoFragmentView view, MootLoungeResponse response) {
        view.bindLounge(view, response);
    }

    @Override
    public void loadData() {
        // Each call sends a new request, with a response listener bound to this view and a shared
        // error listener instance.
        MediaRequestSender.requestLounge(GlinkSdk.getConfig().getLoungeNo(),
                LoungeResponseListener.create(this),
                LoungeErrorListener.getInstance());
    }

    // Load errors are ignored.
    static void onLoungeLoadFailed(PlugError error) {
    }
}
