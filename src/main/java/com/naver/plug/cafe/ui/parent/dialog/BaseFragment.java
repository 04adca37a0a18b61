package com.naver.plug.cafe.ui.parent.dialog;

import android.app.Fragment;

/**
 * Base of the plug's platform fragments.
 */
public class BaseFragment extends Fragment {
}
