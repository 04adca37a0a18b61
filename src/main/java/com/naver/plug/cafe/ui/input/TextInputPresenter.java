/*
 * Plain input with no length filter that stays open on an outside tap; submit only posts the text
 * on the event bus and leaves sending it to whoever listens.
 */
package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;

import com.naver.plug.cafe.util.event.EventBus;

/**
 * Plain text input (the live chat's): the submitted text is posted as a SubmitEvent.
 */
public class TextInputPresenter implements TextInputMvp.TextInputPresenter {

    public static class SubmitEvent {
        public final String text;

        public SubmitEvent(String text) {
            this.text = text;
        }
    }

    public TextInputPresenter(TextInputFragmentView view) {
        view.setPresenter(this);
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // An empty array, so no filter limits the text.
        return new InputFilter[0];
    }

    @Override
    public void start() {
    }

    @Override
    public void submit(Context context, String text) {
        EventBus.post(new SubmitEvent(text));
    }
}
