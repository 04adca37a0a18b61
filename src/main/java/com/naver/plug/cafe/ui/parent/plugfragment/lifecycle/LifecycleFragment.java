/*
 * Hosts SDK lifecycle handling inside a fragment added to an activity. It builds an
 * ActivityLifecycleHandler for that activity in onCreate and forwards each later lifecycle,
 * memory, activity-result and permission callback to it. The fragment displays nothing and returns
 * only an invisible placeholder view.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifecycleFragment extends Fragment {

    /**
     * Attaches an empty argument Bundle, and no arguments are read back.
     */
    public static LifecycleFragment newInstance() {
        Bundle args = new Bundle();
        LifecycleFragment fragment = new LifecycleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until onCreate, so any callback arriving before it is skipped by the null checks.
     */
    private LifecycleListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By onCreate the fragment is attached, so getActivity() gives the host activity that the
        // handler weakly references.
        listener = new ActivityLifecycleHandler(getActivity());
        if (listener != null) {
            listener.onCreate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain View marked GONE, so the fragment takes up no visible space in its container.
        View view = new View(getActivity());
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Each forwarding override calls the listener before the superclass method.
        if (listener != null) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (listener != null) {
            listener.onResume();
        }
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        if (listener != null) {
            listener.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        if (listener != null) {
            listener.onTrimMemory(level);
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        // The handler pauses and unregisters alarms and may stop the SDK here, before the
        // fragment's own destruction runs.
        if (listener != null) {
            listener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
