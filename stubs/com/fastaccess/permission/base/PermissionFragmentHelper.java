/*
 * Stand-in for the permission helper library that the app was built with, which no registry
 * serves. Own code, written from the app's calls: only the members that the app uses.
 */
package com.fastaccess.permission.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for one permission on behalf of a support Fragment, which is also the callback, and reports
 * the outcome through OnPermissionCallback. The fragment passes its onRequestPermissionsResult on
 * to this helper.
 */
public class PermissionFragmentHelper {
    private static final int REQUEST_PERMISSIONS = 1;

    private final Fragment fragment;
    private final OnPermissionCallback callback;
    private boolean forceAccepting;

    private PermissionFragmentHelper(Fragment fragment) {
        this.fragment = fragment;
        this.callback = (OnPermissionCallback) fragment;
    }

    /**
     * The fragment must implement OnPermissionCallback.
     */
    public static PermissionFragmentHelper getInstance(Fragment fragment) {
        return new PermissionFragmentHelper(fragment);
    }

    /**
     * Kept for the app's call, which passes false: a refusal is always reported as declined.
     */
    public PermissionFragmentHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    /**
     * Takes one permission name. Not in the manifest: declined. Already granted: pre-granted.
     * Refused before with a rationale to show: needs explanation. Otherwise the system is asked.
     */
    public PermissionFragmentHelper request(Object permission) {
        String name = (String) permission;
        Context context = fragment.getContext();
        if (!permissionExists(context, name)) {
            callback.onPermissionDeclined(new String[]{name});
        } else if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionPreGranted(name);
        } else if (fragment.shouldShowRequestPermissionRationale(name)) {
            callback.onPermissionNeedExplanation(name);
        } else {
            fragment.requestPermissions(new String[]{name}, REQUEST_PERMISSIONS);
        }
        return this;
    }

    /**
     * Reports the answer to a request made by this helper: granted if every permission was
     * granted, otherwise declined with the refused ones.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                declined.add(permissions[i]);
            }
        }
        if (permissions.length > 0 && declined.isEmpty()) {
            callback.onPermissionGranted(permissions);
        } else {
            callback.onPermissionDeclined(declined.toArray(new String[0]));
        }
    }

    private static boolean permissionExists(Context context, String name) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
