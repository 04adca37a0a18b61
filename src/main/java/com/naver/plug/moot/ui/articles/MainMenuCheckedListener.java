/*
 * Radio group listener that keeps the fragment view and community info it was created with. It
 * passes them, with the group and the checked id, to the static
 * MootArticlesMainFragmentView.onMenuChecked.
 */
package com.naver.plug.moot.ui.articles;

import android.widget.RadioGroup;

import com.naver.plug.moot.api.response.MootResponses;

final class MainMenuCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final MootArticlesMainFragmentView view;
    /**
     * Final, so a change in the community info needs a new listener.
     */
    private final MootResponses.MootCommunityInfo info;

    private MainMenuCheckedListener(MootArticlesMainFragmentView view, MootResponses.MootCommunityInfo info) {
        this.view = view;
        this.info = info;
    }

    public static RadioGroup.OnCheckedChangeListener create(MootArticlesMainFragmentView view, MootResponses.MootCommunityInfo info) {
        return new MainMenuCheckedListener(view, info);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        MootArticlesMainFragmentView.onMenuChecked(view, info, group, checkedId);
    }
}
