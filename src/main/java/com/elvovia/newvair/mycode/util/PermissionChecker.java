/*
 * Checks permissions against the application context and reports whether one permission, or any of
 * several, is currently denied.
 */
package com.elvovia.newvair.mycode.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查工具
 */
public class PermissionChecker {
    private final Context appContext;
    
    public PermissionChecker(Context context) {
        // Keeps only the application context, so the Activity passed in is not held.
        appContext = context.getApplicationContext();
    }
    
    /**
     * 操作系统中是否拒绝授予了触发权限的应用程序
     */
    public boolean isPermissionDenied(String permission) {
        //检查权限
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_DENIED;
    }
    
    /**
     * 操作系统中是否拒绝授予了触发权限的应用程序
     */
    public boolean anyPermissionDenied(String... permissions) {
        boolean anyDenied = false;
        // Stops at the first denied permission. With no arguments the loop never runs and the
        // result is false.
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                anyDenied = true;  // 拒绝
                break;
            }
        }
        
        return anyDenied;
    }

}
