/*
 * Shows the home banners, fetching them again each time the view resumes and arranging them in one
 * of two forms picked by the response's layout code. loadData hides both containers and then calls
 * loadBanners. In moot mode, loadBanners first requests the moot channel for the configured lounge
 * and fetches moot banners only if that succeeds; otherwise it runs the regular banners request.
 * Either success ends in updateView. The last response is kept in bannersResponse, which the pager
 * adapter, list setup, scene tracking and click logging all read. Banner views post click events
 * on the otto bus, and each click is routed by media type and then logged by layout and view type.
 */
package com.naver.plug.cafe.ui.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.naver.glink.android.sdk.AppSchemeLauncher;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.ApiRequests;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.parent.PlugFragmentView;
import com.naver.plug.cafe.ui.tabs.PostNavigator;
import com.naver.plug.cafe.ui.viewer.MediaViewerDialog;
import com.naver.plug.cafe.ui.viewer.MediaViewerLauncher;
import com.naver.plug.cafe.ui.widget.viewpagerindicator.CirclePageIndicator;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MootMediaViewerDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannersFragmentView extends PlugFragmentView {

    private static final Logger logger = Logger.getLogger(BannersFragmentView.class.getSimpleName());

    /**
     * These view types are shared by the list adapter and click logging. As 0 and 1 they also
     * serve directly as ListView view type indices, which must stay below getViewTypeCount's 2.
     */
    public static final int VIEW_TYPE_MAIN = 0;
    public static final int VIEW_TYPE_SUB = 1;

    /**
     * Holds the latest response from either request path and is null until the first success,
     * which trackSceneEnter and sendClickLog check for. The adapters read this field rather than a
     * copy, so it must be set before they are attached.
     */
    private Responses.BannersResponse bannersResponse;
    private ViewGroup fullBannersLayout;
    private ViewGroup mainAndBannersLayout;

    public static BannersFragmentView newInstance(Context context) {
        BannersFragmentView bannersFragmentView = new BannersFragmentView(context);
        bannersFragmentView.setArguments(new Bundle());
        return bannersFragmentView;
    }

    public BannersFragmentView(Context context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_banners, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both containers are looked up once here, and loadData and updateView assume they are
        // non-null, so onViewCreated must run before onResume.
        fullBannersLayout = (ViewGroup) view.findViewById(R.id.full_banners_layout);
        mainAndBannersLayout = (ViewGroup) view.findViewById(R.id.main_and_banners_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen fetches banners again and logs the
        // scene enter again.
        loadData();
    }

    @Override
    public void loadData() {
        logger.debug("reloadData");
        // Both containers are hidden while loading so old banners are not shown. They stay hidden
        // if the request fails, leaving only the error state.
        fullBannersLayout.setVisibility(View.GONE);
        mainAndBannersLayout.setVisibility(View.GONE);
        loadBanners();
    }

    private void loadBanners() {
        logger.debug("loadHomeResponse");
        if (GlinkSdk.isMootMode()) {
            loadUserBanners();
        } else {
            // On failure the error is shown and bannersResponse keeps its previous value.
            ApiRequests.bannersRequest.execute(getContext(), true, new RequestListener<Responses.BannersResponse>() {
                @Override
                public void onSuccess(Responses.BannersResponse response) {
                    hideError();
                    updateView(response);
                }

                @Override
                public void onFailure(PlugError error) {
                    showError(error);
                }
            });
        }
    }

    private void loadUserBanners() {
        // The channel response itself is not read; it only gates the banner fetch. A channel
        // failure skips the banner request entirely and shows that error instead.
        ApiRequests.requestMootChannel(GlinkSdk.getConfig().getLoungeNo(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                loadMootBanners();
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    private void loadMootBanners() {
        ApiRequests.mootBannersRequest.execute(getContext(), new RequestListener<MootResponses.MootBannerResponse>() {
            @Override
            public void onSuccess(MootResponses.MootBannerResponse response) {
                hideError();
                // The moot response wraps the same BannersResponse type in data, so both paths
                // share updateView.
                updateView(response.data);
            }

            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }
        });
    }

    private void updateView(Responses.BannersResponse response) {
        logger.debug("updateView");
        // Stored before the layout switch because setupBannerPager and setupBannerList read the
        // field, not the parameter.
        bannersResponse = response;
        // Layouts 1 and 101 page through full banners; 2, 102 and 103 show a main banner with a list.
        switch (response.layout) {
            case 1:
            case 101:
                fullBannersLayout.setVisibility(View.VISIBLE);
                mainAndBannersLayout.setVisibility(View.GONE);
                setupBannerPager(fullBannersLayout);
                break;
            case 2:
            case 102:
            case 103:
                fullBannersLayout.setVisibility(View.GONE);
                mainAndBannersLayout.setVisibility(View.VISIBLE);
                setupBannerList(mainAndBannersLayout);
                break;
        }

        // Runs for any layout code. A code outside the cases above leaves both containers hidden,
        // and trackSceneEnter logs nothing for it.
        trackSceneEnter();
    }

    private void setupBannerPager(ViewGroup layout) {
        // A new adapter is made on every update, replacing the pages built from the previous
        // response.
        ViewPager pager = (ViewPager) layout.findViewById(R.id.pager);
        BannerPagerAdapter adapter = new BannerPagerAdapter();
        pager.setAdapter(adapter);
        // The indicator is set up only when there are at least two pages. For example, three mains
        // give a count of 3 and the indicator is attached; a single main leaves it untouched.
        if (pager.getAdapter().getCount() > 1) {
            CirclePageIndicator indicator = (CirclePageIndicator) layout.findViewById(R.id.indicator);
            DisplayUtils.setMargins(indicator, 0, 0, 0, DisplayUtils.orientationDp(8.0F, 18.0F));
            indicator.setFillColor(GlinkSdk.getTheme().primaryColor);
            indicator.setViewPager(pager);
        }
    }

    private void setupBannerList(ViewGroup layout) {
        ListView listView = (ListView) layout.findViewById(R.id.list_view);
        BannerListAdapter adapter = new BannerListAdapter(getContext());
        listView.setAdapter(adapter);

        View mainView = layout.findViewById(R.id.main_banner);
        // When the main banner is fixed, only the first main is pinned above the list and the list
        // holds just the subs. Otherwise the pinned slot is hidden and all mains scroll in the
        // list ahead of the subs.
        if (GlinkSdk.isMainBannerFixed()) {
            mainView.setVisibility(View.VISIBLE);
            // With a null or empty mains list the fixed slot is still made visible, but no new
            // banner is added, so any BannerMainView from an earlier update stays.
            if (bannersResponse.mains != null && bannersResponse.mains.size() > 0) {
                addMainBanner(mainView, bannersResponse.mains.get(0));
            }
            // Because no mains are passed in, the running index in setItems starts at 0 with the
            // first sub.
            adapter.setItems(Collections.<Responses.BannersResponse.HomeBanner>emptyList(), bannersResponse.banners);
        } else {
            mainView.setVisibility(View.GONE);
            adapter.setItems(bannersResponse.mains, bannersResponse.banners);
        }
    }

    private void addMainBanner(View layout, Responses.BannersResponse.HomeBanner banner) {
        BannerMainView bannerMainView = new BannerMainView(getContext());
        bannerMainView.initView(LayoutInflater.from(getContext()), getContext());
        bannerMainView.bindBanner(banner, getContext());
        ViewGroup group = (ViewGroup) layout;
        // Walks backward so removing a child doesn't shift the ones still to be checked. Every
        // earlier BannerMainView is dropped, so repeated updates leave exactly one pinned banner
        // beside any other children.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof BannerMainView) {
                group.removeViewAt(i);
            }
        }
        group.addView(bannerMainView);
    }

    private void onBannerClick(Responses.BannersResponse.HomeBanner banner, int viewType) {
        String mediaType = banner.mediaType;
        // A banner with no media type triggers no action and is not logged.
        if (mediaType == null) return;

        // Only M, I, S and A have actions; any other non-null type goes straight to the click log.
        switch (mediaType) {
            case "M":
                // Moot mode builds a one-item media list from the banner's image URL and video id,
                // so the moot viewer opens it at position 0.
                if (GlinkSdk.isMootMode()) {
                    List<MootResponses.MootMediaResponse.Data> dataList = new ArrayList<>();
                    MootResponses.MootMediaResponse.Data data = new MootResponses.MootMediaResponse.Data();
                    MootResponses.MootMediaResponse.PostVideo postVideo = new MootResponses.MootMediaResponse.PostVideo();
                    MootResponses.MootMediaResponse.Content content = new MootResponses.MootMediaResponse.Content();
                    content.imageUrl = banner.imageUrl;
                    content.videoId = banner.videoId;
                    postVideo.content = content;
                    data.postVideo = postVideo;
                    dataList.add(data);
                    MootMediaViewerDialog.From from = MootMediaViewerDialog.From.BANNER;
                    com.naver.plug.moot.ui.viewer.MediaViewerLauncher.launch(from, dataList, 0);
                } else {
                    ArticleMedia media = ArticleMedia.fromBanner(banner);
                    // fromBanner can return null; then no viewer opens, but the click is still
                    // logged below.
                    if (media != null) {
                        MediaViewerDialog.From from = MediaViewerDialog.From.BANNER;
                        MediaViewerLauncher.show(from, Collections.singletonList(media), 0);
                    }
                }
                break;
            case "I":
                // image banners only record the click
                break;
            case "S":
                AppSchemeLauncher.launch(banner.appScheme);
                break;
            case "A":
                PostNavigator.openArticle(banner.articleId);
                break;
        }

        // Reached for every non-null media type after its action, using the index stored on the
        // banner.
        sendClickLog(banner.index, viewType);
    }

    /**
     * Invoked by the otto bus when a banner view posts a click event. The event carries the banner
     * and whether it came from a main or a sub view.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onBannerEvent(AbsBanner.BannerClickEvent event) {
        onBannerClick(event.banner, event.viewType);
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Logs the scene enter again each time the tab is selected, using the last loaded layout;
        // before the first load nothing is logged.
        trackSceneEnter();
    }

    /**
     * Each of the five known layout codes maps to its own scene event, and any other code logs
     * nothing.
     */
    private void trackSceneEnter() {
        if (bannersResponse == null) return;
        if (bannersResponse.layout == 1) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE1);
        } else if (bannersResponse.layout == 2) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_LAND_TYPE2);
        } else if (bannersResponse.layout == 101) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE1);
        } else if (bannersResponse.layout == 102) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE2);
        } else if (bannersResponse.layout == 103) {
            JackpotLogger.logSceneEnter(JackpotEvent.SCENE_ENTER.HOME_PORTRAIT_TYPE3);
        }
    }

    /**
     * Layouts 1 and 101 log every click as a main banner click, and layout 103 logs every click as
     * a sub click, whatever the viewType. Layouts 2 and 102 choose by viewType. For example, on
     * layout 102 a sub item with index 3 logs the portrait-2 sub event with 3.
     */
    private void sendClickLog(int index, int viewType) {
        if (bannersResponse == null) return;
        if (bannersResponse.layout == 1) {
            JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_LANDSCAPE1_MAIN_BANNER, index);
        } else if (bannersResponse.layout == 2) {
            if (viewType == VIEW_TYPE_MAIN) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_LANDSCAPE2_MAIN_BANNER, index);
            } else if (viewType == VIEW_TYPE_SUB) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_LANDSCAPE2_SUB_BANNER, index);
            }
        } else if (bannersResponse.layout == 101) {
            JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT1_MAIN_BANNER, index);
        } else if (bannersResponse.layout == 102) {
            if (viewType == VIEW_TYPE_MAIN) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT2_MAIN_BANNER, index);
            } else if (viewType == VIEW_TYPE_SUB) {
                JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT2_SUB_BANNER, index);
            }
        } else if (bannersResponse.layout == 103) {
            JackpotLogger.logClick(JackpotEvent.CLICK.BANNER_PORTRAIT3_SUB_BANNER, index);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        private BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            // The page count is the number of mains, so mains must be non-null whenever the pager
            // layout is used.
            return bannersResponse.mains.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh BannerFullView bound to the main at that position. The view
            // itself is returned as the page key, and isViewFromObject matches it by identity.
            BannerFullView fullView = new BannerFullView(getContext());
            fullView.initView(LayoutInflater.from(getContext()), getContext());
            fullView.bindBanner(bannersResponse.mains.get(position), getContext());
            container.addView(fullView);
            return fullView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Merges mains and subs into one list of typed items, so the ListView can recycle its two
     * kinds of row separately.
     */
    private class BannerListAdapter extends ArrayAdapter<BannerListAdapter.ListItem> {

        class ListItem {
            final int viewType;
            final Responses.BannersResponse.HomeBanner banner;

            ListItem(int viewType, Responses.BannersResponse.HomeBanner banner) {
                this.viewType = viewType;
                this.banner = banner;
            }
        }

        BannerListAdapter(Context context) {
            super(context, 0, new ArrayList<ListItem>());
        }

        /**
         * Gives each banner a running index across both lists, written into the banner objects
         * themselves. With two mains and three subs, the mains get 0 and 1 and the subs get 2, 3
         * and 4. Both lists must be non-null, and clear followed by addAll replaces all rows.
         */
        void setItems(List<Responses.BannersResponse.HomeBanner> mains, List<Responses.BannersResponse.HomeBanner> subs) {
            List<ListItem> items = new ArrayList<>();
            int index = 0;
            for (Responses.BannersResponse.HomeBanner banner : mains) {
                banner.index = index++;
                items.add(new ListItem(VIEW_TYPE_MAIN, banner));
            }
            for (Responses.BannersResponse.HomeBanner banner : subs) {
                banner.index = index++;
                items.add(new ListItem(VIEW_TYPE_SUB, banner));
            }
            clear();
            addAll(items);
        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = getItem(position);
            return item.viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView matches this type, since the ListView reuses views only
            // within the type reported by getItemViewType.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_MAIN:
                    return getMainView(position, convertView);
                case VIEW_TYPE_SUB:
                    return getSmallView(position, convertView);
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        private View getMainView(int position, View convertView) {
            // A view is created and inflated only when nothing is recycled; a recycled main view
            // is just rebound to the banner at this position.
            if (convertView == null) {
                convertView = new BannerMainView(getContext());
                ((BannerMainView) convertView).initView(LayoutInflater.from(getContext()), getContext());
            }
            ((BannerMainView) convertView).bindBanner(getItem(position).banner, getContext());
            return convertView;
        }

        private View getSmallView(int position, View convertView) {
            // As with main views, a new small view is inflated only when none is recycled, and
            // every call rebinds it to this position's banner.
            if (convertView == null) {
                convertView = new BannerSmallView(getContext());
                ((BannerSmallView) convertView).initView(LayoutInflater.from(getContext()), getContext());
            }
            ((BannerSmallView) convertView).bindBanner(getItem(position).banner, getContext());
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover both types 0 and 1, because the ListView needs every getItemViewType
            // value to be below this count.
            return 2;
        }
    }

}
