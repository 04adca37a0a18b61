/*
 * Runtime permission helpers for the SDK. They list which permissions are denied for a Fragment or
 * Context, and request them either through a Fragment or, for a Context, through the host fragment
 * tagged "plug.sdk.lifecycle" or through a RequestActivity, depending on GlinkSdk's
 * separate-activity mode. requestPermissionsWithRationale picks between a message dialog that
 * leads to the app's settings page and a confirm dialog whose positive button starts the request.
 * Grant arrays delivered back to the caller are read with isGranted.
 */
package com.naver.plug.cafe.ui.write;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.RequestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionHelper {

    public static boolean hasPermissions(Fragment fragment, String... permissions) {
        return getDeniedPermissions(fragment, permissions).size() == 0;
    }

    public static List<String> getDeniedPermissions(Fragment fragment, String... permissions) {
        // Below Android M, permissions are granted at install time, so the list is empty. Null or
        // empty input also returns the immutable empty list, which callers must not modify.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            // The fragment must be attached, because getActivity() is dereferenced for every
            // permission.
            if (fragment.getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    public static void requestPermissions(Fragment fragment, int request, String... permissions) {
        fragment.requestPermissions(permissions, request);
    }

    /**
     * A null or empty array counts as granted. Any entry other than PERMISSION_GRANTED returns
     * false.
     */
    public static boolean isGranted(int[] grants) {
        if (grants == null) {
            return true;
        }
        for (int i : grants) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context c, String... permissions) {
        return getDeniedPermissions(c, permissions).size() == 0;
    }

    public static List<String> getDeniedPermissions(Context c, List<String> permissions) {
        // Converts the list and delegates to the varargs overload, so the same SDK-version and
        // empty-input rules apply.
        return getDeniedPermissions(c, permissions.toArray(new String[permissions.size()]));
    }

    public static List<String> getDeniedPermissions(Context c, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (c.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    public static void requestPermissions(Context c, int request, String... permissions) {
        // In embedded mode the context must be an Activity, because of the cast. If no fragment
        // carries the tag, no request is made and no result will arrive.
        if (!GlinkSdk.isSeparateActivityMode(c)) {
            android.app.Fragment f = ((Activity) c).getFragmentManager().findFragmentByTag("plug.sdk.lifecycle");
            if (f != null) {
                f.requestPermissions(permissions, request);
            }
        } else {
            // 별도의 RequestActivity를 통해 권한을 요청한다.
            Intent i = new Intent(c, RequestActivity.class);
            Bundle b = new Bundle();
            b.putStringArray("BUNDLE_REQ_PERMISSION", permissions);
            b.putInt("BUNDLE_REQ_CODE", request);
            i.putExtra("REQ_PERMISSON", b);
            i.setAction("REQ_PERMISSON");
            c.startActivity(i);
        }
    }

    public static void requestPermissionsWithRationale(final Context context, final String permission, String rationalMessage, final int requestCode) {
        // When Android says a rationale should be shown, the positive button opens the app
        // settings instead of asking again. Otherwise a confirm dialog asks first and requests
        // only on the positive choice.
        if (shouldShowRationale(context, permission)) {
            // 설정 화면으로 이동하도록 안내
            AlertDialogFragmentView.MessageDialogBuilder fragmentView = AlertDialogFragmentView.message(context, rationalMessage);
            fragmentView.setListener(new AlertDialogFragmentView.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialog, int which) {
                    PermissionHelper.openAppSettings(context);
                }
            }).show();

        } else {
            // 권한요청 알럿 (팝업 실행)
            AlertDialogFragmentView.ConfirmDialogBuilder fragmentView = AlertDialogFragmentView.confirm(context, rationalMessage);
            fragmentView.setListener(new AlertDialogFragmentView.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialog, int which) {
                    PermissionHelper.requestPermissions(context, requestCode, permission);
                }
                @Override
                public void onNegative(DialogInterface dialog, int which) {
                    // Declining only runs the default handling, so no request is made.
                    super.onNegative(dialog, which);
                }
            }).show();
        }
    }

    public static boolean shouldShowRationale(Context context, String permission) {
        // Separate-activity mode always returns false, so that mode always takes the
        // confirm-and-request path.
        if (!GlinkSdk.isSeparateActivityMode(context)) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
        } else {
            return false;
        }
    }

    public static void openAppSettings(Context c) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens the details page for this app's own package.
        i.setData(Uri.parse("package:" + c.getPackageName()));
        c.startActivity(i);
    }
}
