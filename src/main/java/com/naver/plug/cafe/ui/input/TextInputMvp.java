package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;

/**
 * The text input's view and presenter. A presenter sets itself on its view when it is made.
 */
public interface TextInputMvp {

    /**
     * Both presenters call setPresenter from their constructors.
     */
    interface TextInputContract {
        void setPresenter(TextInputPresenter presenter);

        void show();

        void setInputText(String text);
    }

    /**
     * Each presenter decides whether a tap outside closes the input and how its text is limited.
     */
    interface TextInputPresenter {
        boolean isCanceledOnTouchOutside();

        InputFilter[] getInputFilters();

        void start();

        void submit(Context context, String text);
    }
}
