/*
 * Runs one runtime permission request for the activity that started it and answers through the
 * activity result. onCreate asks PermissionsChecker first. With nothing lacking it finishes at
 * once as granted; otherwise it asks the system, and onRequestPermissionsResult turns the answer
 * into the result code.
 */
package com.calmevel.yunying.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.calmevel.morecore.utils.PermissionsChecker;
import com.calmevel.yunying.BaseImplActivity;

/**
 * Asks for the runtime permissions it is started with. Result 0: all granted; 1: one refused.
 */
public class PermissionsActivity extends BaseImplActivity {

    /**
     * These are result codes, not Activity.RESULT_OK. 0 here equals RESULT_CANCELED, so callers
     * must compare with these constants.
     */
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "com.calmevel.yunying.permission.extra_permission";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * The names travel as a string-array extra, and requestCode comes back to the caller's
     * onActivityResult with result 0 or 1.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            setResult(PERMISSIONS_GRANTED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as refused, and so
            // does any entry that was not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            setResult(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
            finish();
        }
    }
}
