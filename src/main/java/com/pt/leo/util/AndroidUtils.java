/*
 * Shared Android helpers: a lazily created pool of ten worker threads, a check for whether the
 * caller runs on the main thread, and a check for, and a request of, the external-storage write
 * permission made through EasyPermissions from a fragment.
 */
package com.pt.leo.util;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pt.leo.R;
import com.pt.leo.ui.ToastHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class AndroidUtils {
    private static volatile ExecutorService fixedThreadPool;

    /**
     * The field is tested once without the lock and again inside it, so racing callers create only
     * one pool; volatile makes the finished pool visible to every thread.
     */
    public static ExecutorService getThreadPool() {
        if (fixedThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (fixedThreadPool == null) {
                    fixedThreadPool = Executors.newFixedThreadPool(10);
                }
            }
        }
        return fixedThreadPool;

    }

    public static boolean isMainThread() {
        // myLooper() is null on a thread without a looper, so such threads compare false here.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasExternalStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void showExternalStoragePermissionGuide(Fragment fragment) {
        // Once the user has permanently denied the permission, the system dialog no longer
        // appears, so only a guide toast is shown; otherwise the permission is requested with a
        // rationale and request code 0.
        if (EasyPermissions.permissionPermanentlyDenied(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastHelper.show(fragment.getContext(), R.string.permission_denied_storage_guide, Toast.LENGTH_SHORT);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(fragment, 0, Manifest.permission.WRITE_EXTERNAL_STORAGE).
                    setRationale(R.string.permission_denied_storage).
                    build());
        }
    }
}
