/*
 * Adapter that forwards radio-button selection changes to the static handler in
 * MootMediaTabFragmentView. It passes on the fragment view and container group captured at
 * creation, along with the radio group and the checked id.
 */
package com.naver.plug.moot.ui.media;

import android.view.ViewGroup;
import android.widget.RadioGroup;

final class MediaTabCheckListener implements RadioGroup.OnCheckedChangeListener {

    private final MootMediaTabFragmentView view;
    private final ViewGroup group;

    private MediaTabCheckListener(MootMediaTabFragmentView view, ViewGroup group) {
        this.view = view;
        this.group = group;
    }

    public static RadioGroup.OnCheckedChangeListener create(MootMediaTabFragmentView view, ViewGroup group) {
        return new MediaTabCheckListener(view, group);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        MootMediaTabFragmentView.onMediaMenuChecked(view, group, radioGroup, i);
    }
}
