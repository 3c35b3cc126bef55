/*
 * Keeps activity-result launchers keyed by integer request codes, so subclasses can start intents
 * or value requests by code and get the outcome back through overridable hooks.
 * registerIntentLauncher and registerBooleanLauncher create the launchers and store them in two
 * code-indexed maps. The dispatch methods look them up again. Results return through
 * onIntentResult or onBooleanResult with the same code. onPreInit and onPostInit run during
 * construction, where registering launchers is still allowed.
 */
package com.jalvilix.android.common.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import unnamed.IntentResultContract;
import unnamed.PermissionRequestContract2;
import unnamed.SparseArrayCompat;

abstract public class AbsActivity extends ComponentActivity {

    public final SparseArrayCompat intentCallbacks;
    public final SparseArrayCompat valueCallbacks;

    {
        intentCallbacks = new SparseArrayCompat(15);
        valueCallbacks = new SparseArrayCompat(5);
        // These hooks run from the instance initializer, so a subclass override executes before
        // that subclass's own field initializers and constructor body. Registering here keeps to
        // the androidx rule that registerForActivityResult is called before the activity is
        // started.
        onPreInit();
        onPostInit();
    }

    public void dispatchStringResult(String result, int requestCode) {
        // Launches the launcher stored under requestCode with result as its input; nothing happens
        // when the lookup gives null.
        ActivityResultLauncher launcher = (ActivityResultLauncher)valueCallbacks.get(requestCode);
        if (launcher != null) {
            launcher.launch(result);
        }
    }

    public void dispatchIntentResult(Intent intent, int requestCode) {
        ActivityResultLauncher launcher = (ActivityResultLauncher)intentCallbacks.get(requestCode);
        if (launcher != null) {
            launcher.launch(intent);
        }
    }

    /** Starts the intent through the launcher registered for requestCode. */
    public void startForResult(Intent intent, int requestCode) {
        dispatchIntentResult(intent, requestCode);
    }

    public void onPreInit() {

    }

    public void onPostInit() {

    }

    public void onIntentResult(int requestCode, int resultCode, Intent data) {

    }

    public void onBooleanResult(int requestCode, boolean isGranted) {

    }

    public void registerIntentLauncher(int requestCode) {
        ActivityResultLauncher launcher = this.registerForActivityResult(new IntentResultContract(), new ActivityResultCallback<ActivityResult>() {

            @Override
            public void onActivityResult(ActivityResult result) {
                this.handleResult(result);
            }

            public void handleResult(ActivityResult result) {
                int resultCode = result.getResultCode();
                // Only RESULT_OK is forwarded; cancelled or other result codes never reach
                // onIntentResult.
                if (resultCode == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    AbsActivity.this.onIntentResult(requestCode, resultCode, data);
                }
            }
        });
        // The callback captures requestCode, so results are reported under the same code the
        // launcher is stored with.
        this.intentCallbacks.put(requestCode, launcher);
    }

    public void registerBooleanLauncher(int requestCode) {
        ActivityResultLauncher launcher = this.registerForActivityResult(new PermissionRequestContract2(), new ActivityResultCallback<Boolean>() {

            @Override
            public void onActivityResult(Boolean result) {
                this.handleResult(result);
            }

            public void handleResult(Boolean isGranted) {
                // A null result is reported as not granted.
                boolean result = isGranted != null ? isGranted.booleanValue() : false;
                AbsActivity.this.onBooleanResult(requestCode, result);
            }
        });
        this.valueCallbacks.put(requestCode, launcher);
    }
}
