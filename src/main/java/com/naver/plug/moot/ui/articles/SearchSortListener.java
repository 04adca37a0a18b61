/*
 * Opens a sort-choice dialog on the search screen with two entries, each labelled from a string
 * resource. Picking one writes its label into the TextView supplied at construction and then
 * reruns fragment.search with the fragment's stored searchQuery. Each choice differs only in the
 * label it writes.
 */
package com.naver.plug.moot.ui.articles;

import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

class SearchSortListener extends SafeClickListener {

    final MootSearchArticlesFragmentView fragment;
    final TextView textView;

    SearchSortListener(final MootSearchArticlesFragmentView fragment, final TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onSafeClick(final View v) {
        List<Pair<String, Runnable>> items = new ArrayList<>();
        items.add(new Pair<>(fragment.getResString(R.string.search_recent), new Runnable() {
            @Override
            public void run() {
                textView.setText(fragment.getResString(R.string.search_recent));
                // searchQuery is read from the fragment when the option runs, not when the dialog
                // opens, so a query changed in between is the one searched.
                fragment.search(fragment.searchQuery);
            }
        }));

        items.add(new Pair<>(fragment.getResString(R.string.search_correct), new Runnable() {
            @Override
            public void run() {
                textView.setText(fragment.getResString(R.string.search_correct));
                fragment.search(fragment.searchQuery);
            }
        }));

        // The dialog title is the literal "Sort", not a string resource, so it is not translated
        // like the entries.
        fragment.showSelectDialog("Sort", items);
    }
}
