/*
 * Shows a cafe's profile screen with cover and icon images, name, managers, member, visitor and
 * article counts, a description, a link and a close button. The content starts hidden. loadData
 * fetches the profile info and, only on success, the cafe info; bindCafeInfo then fills each view
 * and reveals the content. A failure in either request goes to showError and the content stays
 * hidden. Layout sizes, default images and which counts appear depend on GlinkSdk.isPlug(),
 * isLargeScreen() and the profile's count setting.
 */
package com.naver.plug.cafe.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.PlugConstants;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.requests.UserRequests;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.UrlLauncher;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

public class CafeInfoFragmentView extends PlugFragmentView {
	public static final String DEFAULT_LOGO_URL = "https://static.example/static/m/plug/default/cafelogo_white.png";

	public CafeInfoFragmentView(Context context) {
		super(context);
	}

	/**
	 * The arguments Bundle is left empty; the screen gets all its data from loadData.
	 */
	public static CafeInfoFragmentView newInstance(Context context) {
		Bundle args = new Bundle();

		CafeInfoFragmentView cafeInfoFragmentView = new CafeInfoFragmentView(context);
		cafeInfoFragmentView.setArguments(args);
		return cafeInfoFragmentView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_cafe_info, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Hidden until bindCafeInfo has data, so the empty layout is never shown.
		view.findViewById(R.id.scroll_view).setVisibility(View.GONE);
		view.findViewById(R.id.close).setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				removeFromParent();
			}
		});
		loadData();
	}

	/**
	 * The view argument is the root searched for child views, and loadData passes this fragment
	 * view itself; profileInfo only decides whether the counts are shown.
	 */
	private void bindCafeInfo(final View view, final Responses.CafeInfo cafeInfo, Responses.ProfileInfo profileInfo) {
		ImageView naverImg = (ImageView) view.findViewById(R.id.copyright);

		ImageView bgImg = (ImageView) view.findViewById(R.id.cafe_background_img);
		View bgImgGradation = view.findViewById(R.id.cafe_background_gradation);
		View bgImgDimmedView = view.findViewById(R.id.cafe_background_img_dimmed);
		final ImageView iconImg = (ImageView) view.findViewById(R.id.cafe_icon_img);
		View cafeInfoLayout = view.findViewById(R.id.cafe_info_layout);
		View cafeInfoCountLayout = view.findViewById(R.id.cafe_count_layout);
		TextView cafeNameText = (TextView) view.findViewById(R.id.cafe_name);
		TextView cafeAdminText = (TextView) view.findViewById(R.id.member_name);
		TextView cafeMemberCount = (TextView) view.findViewById(R.id.cafe_member_count);
		TextView cafeTodayVisitorCount = (TextView) view.findViewById(R.id.today_visit_count);
		TextView cafeTotalArticleCount = (TextView) view.findViewById(R.id.total_article_count);
		View cafeInfoCountLine = view.findViewById(R.id.cafe_info_count_line);
		TextView cafeInfoNoCountTitle = (TextView) view.findViewById(R.id.cafe_info_no_count_title);
		TextView cafeDescText = (TextView) view.findViewById(R.id.cafe_info);
		TextView cafeLinkText = (TextView) view.findViewById(R.id.menu_link_text);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconImg.getLayoutParams();
		// The icon sits scale(72) from the top with a right margin of 15 dp on large screens or 24
		// dp otherwise; the info block gets a bottom margin of 15 or 18 dp.
		lp.setMargins(0, GlinkSdk.getDisplayConfig().scale(72), GlinkSdk.isLargeScreen() ? DisplayUtils.dpToPx(15) : DisplayUtils.dpToPx(24), 0);
		((RelativeLayout.LayoutParams) cafeInfoLayout.getLayoutParams()).setMargins(0, 0, 0, GlinkSdk.isLargeScreen() ? DisplayUtils.dpToPx(15) : DisplayUtils.dpToPx(18));

		GlinkSdk.getDisplayConfig().setViewSize(bgImg, RelativeLayout.LayoutParams.MATCH_PARENT, 144);
		GlinkSdk.getDisplayConfig().setViewSize(bgImgGradation, RelativeLayout.LayoutParams.MATCH_PARENT, 96);
		GlinkSdk.getDisplayConfig().setViewSize(bgImgDimmedView, RelativeLayout.LayoutParams.MATCH_PARENT, 144);
		GlinkSdk.getDisplayConfig().setViewSize(iconImg, 96, 96);
		GlinkSdk.getDisplayConfig().setViewSize(naverImg, GlinkSdk.isPlug() ? 56 : 86, GlinkSdk.isPlug() ? 14 : 18);

		//PLUG일때  -> naver img 로컬 리소스
		//CAFE일때 -> naver img URL
		Glide.with(getContext())
			.load(GlinkSdk.isPlug() ? Integer.valueOf(PlugConstants.COPYRIGHT_IMAGE_RES_ID) : DEFAULT_LOGO_URL)
			.into(naverImg);

		BitmapImageViewTarget iconImageViewTarget = new BitmapImageViewTarget(iconImg) {
			@Override
			protected void setResource(Bitmap resource) {
				// Glide may deliver the bitmap after this screen has left the window; returning
				// then skips building a drawable for a detached screen.
				if (!isAttachedToWindow()) {
					return;
				}

				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
				// Corners are rounded to a scaled radius of 19 before the icon is set.
				drawable.setCornerRadius(GlinkSdk.getDisplayConfig().scale(19));
				this.setDrawable(drawable);
			}
		};
		// Plug and cafe modes each have their own empty-thumbnail drawable, used as the icon when
		// there is no URL and as the placeholder while a URL loads.
		int defaultIconDrawableId = R.drawable.pl_img_thumb_none;
		if (!GlinkSdk.isPlug()) {
			defaultIconDrawableId = R.drawable.cf_img_thumb_none;
		}
		RequestManager requestManager = Glide.with(getContext());
		if (TextUtils.isEmpty(cafeInfo.iconImageUrl)) {
			requestManager.load(defaultIconDrawableId).asBitmap().fitCenter().into(iconImageViewTarget);
		} else {
			requestManager.load(cafeInfo.iconImageUrl).asBitmap().placeholder(defaultIconDrawableId).fitCenter().into(iconImageViewTarget);
		}

		// With no cover URL the previous bitmap is cleared and a translucent black background
		// fills the area instead.
		if (TextUtils.isEmpty(cafeInfo.topCoverImageUrl)) {
			bgImg.setImageBitmap(null);
			bgImg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black2_opacity_20));
		} else {
			Glide.with(getContext()).load(cafeInfo.topCoverImageUrl).asBitmap().into(bgImg);
		}
		cafeNameText.setText(cafeInfo.cafeName);
		// Example: with three managers the text is the first nickname followed by
		// cafe_manager_count filled with 2; a null or empty list leaves the admin text as the
		// layout set it.
		if (cafeInfo.managers != null && cafeInfo.managers.size() > 0) {
			StringBuilder adminNames = new StringBuilder();
			adminNames.append(cafeInfo.managers.get(0).nickname);
			if (cafeInfo.managers.size() > 1) {
				adminNames.append(String.format(getStringById(R.string.cafe_manager_count), cafeInfo.managers.size() - 1));
			}

			cafeAdminText.setText(adminNames.toString());
		}
		cafeMemberCount.setText(getStringWithArgs(R.string.count_format, cafeInfo.memberCount));

		// Today's visit count is filled only outside plug mode, the same condition under which its
		// layout is shown below.
		if (!GlinkSdk.isPlug()) {
			cafeTodayVisitorCount.setText(getStringWithArgs(R.string.count_format, cafeInfo.todayVisitCount));
		}

		cafeTotalArticleCount.setText(getStringWithArgs(R.string.count_format, cafeInfo.articleCount));
		cafeDescText.setText(cafeInfo.desc);

		cafeLinkText.setOnClickListener(new SafeClickListener() {
			@Override
			public void onSafeClick(View v) {
				// An empty URL makes the tap do nothing, though the text below still shows
				// whatever cafeUrl holds.
				if (!TextUtils.isEmpty(cafeInfo.cafeUrl)) {
					UrlLauncher.open(getContext(), cafeInfo.cafeUrl, -1);
				}
			}
		});
		cafeLinkText.setText(cafeInfo.cafeUrl);

		View todayVisitLayout = view.findViewById(R.id.today_visit_layout);
		View todayVisitDivider = view.findViewById(R.id.today_visit_divider);
		if (GlinkSdk.isPlug()) {
			todayVisitLayout.setVisibility(View.GONE);
			todayVisitDivider.setVisibility(View.GONE);
		} else {
			todayVisitLayout.setVisibility(View.VISIBLE);
			todayVisitDivider.setVisibility(View.VISIBLE);
		}

		// Content is revealed only after every field above has been set.
		view.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
		// When the profile hides counts, the counts row and its line are removed and a no-count
		// title takes their place.
		if (profileInfo.isCountHidden()) {
			cafeInfoCountLayout.setVisibility(View.GONE);
			cafeInfoCountLine.setVisibility(View.GONE);
			cafeInfoNoCountTitle.setVisibility(View.VISIBLE);
		} else {
			cafeInfoCountLayout.setVisibility(View.VISIBLE);
			cafeInfoCountLine.setVisibility(View.VISIBLE);
			cafeInfoNoCountTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadData() {
		// The requests run in sequence: the cafe info request starts only after the profile
		// request succeeds, so both results are available when binding, and each failure path ends
		// in showError.
		ApiRequests.requestProfileInfo(getContext(), new RequestListener<Response>() {
			@Override
			public void onSuccess(final Response response1) {
				UserRequests.newRequest()
					.showProgress(true)
					.execute(getContext(), new RequestListener<Response>() {
						@Override
						public void onSuccess(Response response2) {
							// The response is cast to CafeInfo here and response1 to ProfileInfo
							// below; a response of any other type throws ClassCastException.
							onCafeInfo((Responses.CafeInfo) response2);
						}

						public void onCafeInfo(Responses.CafeInfo cafeInfo) {
							bindCafeInfo(CafeInfoFragmentView.this, cafeInfo, (Responses.ProfileInfo) response1);
						}

						@Override
						public void onFailure(PlugError error) {
							showError(error);
						}
					});
			}

			@Override
			public void onFailure(PlugError error) {
				showError(error);
			}
		});

	}
}
