/*
 * Finds the header views of the main window and wires its buttons to MainFragmentController,
 * PostNavigator and GlinkSdk. setUp sizes the header through DisplayConfig and fills the region
 * name: in cafe mode directly, otherwise after fetching the lounge list and picking the lounge
 * whose number matches the configured one.
 */
package com.naver.plug.cafe.ui.main;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.configure.DisplayConfig;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.lounge.Lounge;

/**
 * Header of the main window: the region (channel) name with the cafe badge, the cafe-info, collapse
 * and close buttons.
 */
public class MainHeaderView {
	final View headerView;
	final TextView regionText;
	final View cafeBadge;
	final View divider;

	public MainHeaderView(MainFragmentView mainView) {
		headerView = mainView.findViewById(R.id.main_header);
		regionText = (TextView) mainView.findViewById(R.id.region_text);
		cafeBadge = mainView.findViewById(R.id.cafe_badge);
		divider = mainView.findViewById(R.id.header_divider);

		// The click opens the channel picker only in moot mode; otherwise it does nothing.
		regionText.setOnClickListener(v -> {
			if (GlinkSdk.isMootMode()) {
				MainFragmentController.showChannelsDialog(v.getContext());
			}
		});
		mainView.findViewById(R.id.header_cafe_info).setOnClickListener(v -> PostNavigator.openCafeInfo());
		mainView.findViewById(R.id.header_collapse).setOnClickListener(v -> MainFragmentController.collapseMain());
		mainView.findViewById(R.id.header_close).setOnClickListener(v -> GlinkSdk.stop(v.getContext()));
	}

	/**
	 * Sizes the header and names the region: the cafe's, or the lounge the settings chose.
	 */
	public void setUp(Context context, DisplayConfig displayConfig) {
		displayConfig.setViewSize(headerView, -1, 40);
		// Hidden on every setUp, before either branch runs.
		cafeBadge.setVisibility(View.GONE);
		if (GlinkSdk.isCafe()) {
			MainFragmentController.updateRegionToKorean();
			return;
		}
		ApiRequests.forMootChannelsRequest.execute(context, new RequestListener<MootResponses.MootLoungesResponse>() {
			@Override
			public void onSuccess(MootResponses.MootLoungesResponse response) {
				// Every matching lounge updates the region in turn, so with duplicates the last
				// one wins; with no match the region is left as it was.
				for (Lounge lounge : response.data) {
					if (lounge.loungeNo == GlinkSdk.getConfig().getLoungeNo()) {
						MainFragmentController.updateRegion(lounge);
					}
				}
			}
		});
	}
}
