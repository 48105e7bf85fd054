/*
 * Stand-in for the permission helper library that the app was built with, which no registry
 * serves. Own code, written from the app's calls: only the members that the app uses.
 */
package com.fastaccess.permission.base.callback;

/**
 * What PermissionFragmentHelper tells the fragment that asked.
 */
public interface OnPermissionCallback {

    /** The user granted every permission of the request. */
    void onPermissionGranted(String[] permissionName);

    /** The user refused, or the manifest does not declare the permission. */
    void onPermissionDeclined(String[] permissionName);

    /** The permission was granted before the request. */
    void onPermissionPreGranted(String permissionsName);

    /** The system asks for an explanation before the permission is requested again. */
    void onPermissionNeedExplanation(String permissionName);

    /** The user refused for good. */
    void onPermissionReallyDeclined(String permissionName);

    /** Nothing to ask: the system grants permissions at install. */
    void onNoPermissionNeeded();
}
