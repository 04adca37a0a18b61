/*
 * Shows a transparent single-line text-input dialog whose window size, layout and outside-tap
 * behaviour all depend on the presenter's isCanceledOnTouchOutside answer. The presenter must
 * therefore be set before initWindowParams, onCreateView and onViewCreated run. show() adds the
 * view through the plug fragment manager under a shared back-stack name, which hasInputFragment
 * looks up. onResume starts the presenter, opens the keyboard and stretches the main window, and
 * dismissInput removes the dialog and shrinks the main window back. Submitting dismisses the
 * dialog first and then hands the text to the presenter.
 */
package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.main.MainFragmentController;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.widget.PreImeKeyListeningEditText;
import com.naver.plug.cafe.util.CommentCountFormatter;
import com.naver.plug.cafe.util.KeyEventUtils;
import com.naver.plug.cafe.util.KeyboardUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.SimpleTextWatcher;

public class TextInputFragmentView extends DialogFragmentView implements TextInputMvp.TextInputContract {

    /**
     * Back-stack name shared by every instance, so hasInputFragment can detect any open input even
     * though show() adds each view under its class-name tag.
     */
    private static final String BACK_STACK_TAG
            = "com.naver.glink.TEXT_INPUT_BACK_STACK";

    private TextInputMvp.TextInputPresenter presenter;

    /**
     * Assigned only in onViewCreated; setInputText, showKeyboardFor and submitText dereference it,
     * so they need the view to have been created.
     */
    PreImeKeyListeningEditText commentEdit;

    private Button saveButton;

    public static TextInputFragmentView newInstance(Context context) {
        return new TextInputFragmentView(context);
    }

    /**
     * True while an entry pushed under BACK_STACK_TAG is still found in the manager's back stack.
     */
    public static boolean hasInputFragment(PlugFragmentManager mgr) {
        return mgr.findByBackStackName(BACK_STACK_TAG) != null;
    }

    @Override
    protected void initWindowParams(WindowManager.LayoutParams layoutParams) {
        if (layoutParams != null) {
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // In cancel-on-outside mode the window fills the screen so the root view's click
            // listener can catch taps outside the input. Otherwise the window only wraps its
            // content and sits at the bottom-left.
            if (presenter.isCanceledOnTouchOutside()) {
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            }
            layoutParams.dimAmount = 0f;
            layoutParams.format = PixelFormat.TRANSPARENT;
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
            layoutParams.horizontalMargin = 0f;
            layoutParams.dimAmount = 0f;
            // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds reach the windows
            // behind it. ADJUST_RESIZE makes room for the keyboard, and STATE_HIDDEN keeps the
            // keyboard down until showKeyboardFor opens it.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        // The layout chosen here must match the window sizing picked in initWindowParams for the
        // same presenter answer.
        if (presenter.isCanceledOnTouchOutside()) {
            return inflater.inflate(R.layout.fragment_input_for_canceled_on_touch_outside, null, false);
        } else {
            return inflater.inflate(R.layout.fragment_input, null, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter.isCanceledOnTouchOutside()) {
            // A tap on the full-screen root, outside the input controls, closes the dialog.
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    dismissInput();
                }
            });
        }

        commentEdit = (PreImeKeyListeningEditText) view.findViewById(R.id.comment_edit);
        commentEdit.setFilters(presenter.getInputFilters());
        commentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled only for text that CommentCountFormatter does not consider
                // blank; the check re-runs on every edit.
                saveButton.setEnabled(!CommentCountFormatter.isBlank(s.toString()));
            }
        });
        // Pre-IME listener sees the back key before the keyboard does, so a back press closes the
        // whole dialog rather than being taken by the keyboard; returning true consumes it.
        commentEdit.setOnKeyPreImeListener((v, keyCode, event) -> {
            if (KeyEventUtils.isBackPressed(event)) {
                dismissInput();
                return true;
            }
            return false;
        });
        commentEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(commentEdit);
            }
        });
        saveButton = (Button) view.findViewById(R.id.comment_save);
        saveButton.setOnClickListener(v -> submitText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started before the keyboard is requested, on every resume.
        presenter.start();
        showKeyboardFor(commentEdit);
    }

    @Override
    public void setPresenter(TextInputMvp.TextInputPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void show() {
        // Tag and back-stack name differ: the tag is the class name, while the back-stack name is
        // the shared constant used by hasInputFragment.
        String backStackTag = getClass().getName();
        PlugFragmentManager.getInstance()
                .beginTransaction()
                .add(this, backStackTag)
                .addToBackStack(BACK_STACK_TAG)
                .commit();
    }

    @Override
    public void setInputText(String text) {
        if (text == null) return;
        commentEdit.setText(text);
        // Places the caret after the last character; for example, "abc" puts it at index 3.
        commentEdit.setSelection(text.length());
    }

    public void dismissInput() {
        // Removing the view comes first, then resizeMain(false) returns the main window to screen
        // height minus one.
        PlugFragmentManager.getInstance().remove(this);
        MainFragmentController.resizeMain(false);
    }

    final void submitText() {
        String text = commentEdit.getText().toString();
        // Only empty text is rejected here; whitespace-only text is kept out through the save
        // button's enabled state instead.
        if (TextUtils.isEmpty(text)) return;

        // The dialog is dismissed before submit runs, so it is already gone whatever the presenter
        // does with the text.
        dismissInput();

        presenter.submit(getContext(), text);
    }

    private void showKeyboardFor(final View view) {
        view.requestFocus();
        // Focus is requested at once, but the soft keyboard is asked for 300 ms later. Meanwhile
        // resizeMain(true) immediately stretches the main window to MATCH_PARENT.
        view.postDelayed(() -> KeyboardUtils.showSoftInput(getContext(), view), 300);
        MainFragmentController.resizeMain(true);
    }

    final void hideKeyboard(View view) {
        // getSystemService may return null, in which case only the focus is cleared.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public TextInputFragmentView(Context context) {
        super(context);
    }

}
