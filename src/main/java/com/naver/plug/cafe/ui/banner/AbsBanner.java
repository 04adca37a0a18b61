package com.naver.plug.cafe.ui.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.event.BusEvent;
import com.naver.plug.cafe.util.event.EventBus;

/**
 * One home banner: its image and title; a click posts a {@link BannerClickEvent} with the banner
 * and whether it is shown as a main or a sub banner.
 */
public abstract class AbsBanner extends FrameLayout {

    /** Posted on the event bus when a banner is clicked. */
    public static class BannerClickEvent extends BusEvent {
        public final Responses.BannersResponse.HomeBanner banner;
        public final int viewType;

        public BannerClickEvent(Responses.BannersResponse.HomeBanner banner, int viewType) {
            this.banner = banner;
            this.viewType = viewType;
        }
    }

    private ImageView imageView;
    private TextView titleView;
    private Responses.BannersResponse.HomeBanner banner;

    public AbsBanner(Context context) {
        super(context);
    }

    /** The layout of this kind of banner (with image_view and title). */
    protected abstract int getLayoutId();

    /** BannersFragmentView.VIEW_TYPE_MAIN or VIEW_TYPE_SUB. */
    protected abstract int getViewType();

    /**
     * Must run before bindBanner, which uses the views found here.
     */
    public void initView(LayoutInflater inflater, Context context) {
        inflater.inflate(getLayoutId(), this, true);
        imageView = (ImageView) findViewById(R.id.image_view);
        titleView = (TextView) findViewById(R.id.title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before any banner is bound posts nothing.
                if (banner != null) {
                    EventBus.post(new BannerClickEvent(banner, getViewType()));
                }
            }
        });
    }

    public void bindBanner(Responses.BannersResponse.HomeBanner banner, Context context) {
        this.banner = banner;
        // A null or empty title hides the title view, leaving only the image.
        titleView.setText(banner.title);
        titleView.setVisibility(TextUtils.isEmpty(banner.title) ? View.GONE : View.VISIBLE);
        Glide.with(context).load(banner.imageUrl).placeholder(R.drawable.cf_img_thumb_none).centerCrop().into(imageView);
    }
}
