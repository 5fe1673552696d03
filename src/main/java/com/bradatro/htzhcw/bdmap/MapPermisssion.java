/*
 * Collects location and external-storage permissions the app does not yet hold and asks for them
 * in one runtime request. Below Android 6.0 (API 23) nothing is checked or requested. Fine and
 * coarse location go straight into the pending list. Storage goes through addPermission, which
 * leaves it out when it is already granted or a rationale should be shown, and in those cases
 * appends a note to permissionInfo.
 */
package com.bradatro.htzhcw.bdmap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class MapPermisssion {
    private String permissionInfo;
    /*
 * 获取权限*/
    public void getPersimmions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
        /*
         * 定位权限
         */
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
 /*
         * 读写权限
         */
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE,activity)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            // Skipping the call when the list is empty avoids an empty request; 127 is the request
            // code the activity receives with the permission results.
            if (permissions.size() > 0) {
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }
        }
    }

    /**
     * Returns false only when the permission is missing and no rationale is needed, after adding
     * it to the list; it returns true and adds nothing when the permission is already granted or a
     * rationale should be shown.
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission,Activity activity) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }
}
