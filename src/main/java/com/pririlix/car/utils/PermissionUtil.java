/*
 * Checks and requests Android runtime permissions. Each check helper ANDs checkPermission over one
 * of the fixed permission groups. The request helpers ask the system and all share one request
 * code. partiallyGranted and totallyGranted then read the grantResults array the system returns
 * for that request.
 */
package com.pririlix.car.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    //地理位置信息权限
    public static String[] locationPermission = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    //摄像权限
    public static String[] cameraPermission = {Manifest.permission.CAMERA};

    //获取蓝牙权限

    public static String[] blueToothPermission = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH
    };

    public final static int REQUEST_CODE = 12345;

    /**
     * Below API 23 (M) there is no runtime grant, so the method returns true without asking the
     * system.
     */
    public static boolean checkPermission(Activity activity, String permission)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grantResult = ActivityCompat.checkSelfPermission(activity, permission);
            if(grantResult == PackageManager.PERMISSION_GRANTED){
                //已授权
                return true;
            }else{
                //未授权
                return false;
            }
        }
        return true;
    }

    public static boolean checkLocationPermission(Activity activity){
        boolean totally = true;
        for (int i = 0; i < locationPermission.length; i++) {

            // The && short-circuits, so after the first denial the remaining permissions are not
            // queried; an empty array would yield true.
            totally = totally && checkPermission(activity, locationPermission[i]);
        }
        return totally;
    }

    public static boolean checkCameraPermission(Activity activity){
        boolean totally = true;
        for (int i = 0; i < cameraPermission.length; i++) {
            totally = totally && checkPermission(activity, cameraPermission[i]);
        }
        return totally;
    }

    /**
     * Needs all four entries, both location permissions included, before it reports true.
     */
    public static boolean checkBlueToothPermission(Activity activity){
        boolean totally = true;
        for (int i = 0; i < blueToothPermission.length; i++) {
            totally = totally && checkPermission(activity, blueToothPermission[i]);
        }
        return totally;
    }

    public static void requestPermission(Activity activity, String permission){
        // Both overloads use REQUEST_CODE, so the result callback cannot tell which group was
        // requested from the code alone.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }

    public static void requestPermission(Activity activity, String[] permission){
        ActivityCompat.requestPermissions(activity, permission,  REQUEST_CODE);
    }


    /**
     * Returns true as soon as any one result is granted; an empty array yields false.
     */
    public static boolean partiallyGranted(int[] grantResults){
        boolean granted = false;
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                granted = true;
                return granted;
            }
        }
        return granted;
    }

    /**
     * Returns false at the first denial. An empty array, which the system returns when the request
     * is interrupted, yields true here.
     */
    public static boolean totallyGranted(int[] grantResults){
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                granted = false;
                return granted;
            }
        }
        return granted;
    }
}
