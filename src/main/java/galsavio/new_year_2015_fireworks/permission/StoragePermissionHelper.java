/*
 * Checks and requests the Android storage permission through static shared state, using
 * READ_EXTERNAL_STORAGE from Android Q onward and WRITE_EXTERNAL_STORAGE on earlier versions. init
 * sets the app name and the version flag, then requests any missing permission under the batch
 * request code. runWithPermission either runs its callback at once or shows a rationale and
 * requests under the single request code. The hosting activity must pass its permission results to
 * onRequestPermissionsResult, which uses the request code and the stored requestType or
 * pendingPermissions to pick the PermissionListener method to call.
 */
package galsavio.new_year_2015_fireworks.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class StoragePermissionHelper {
    /**
     * Code 33 tags requests from the rationale flow and code 34 tags the batch request from init,
     * so onRequestPermissionsResult can tell the two flows apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 33;
    private static final int MULTIPLE_REQUEST_CODE = 34;

    private static String appName = "Photo Frames";
    /**
     * The value 0 means write and 1 means read; runWithPermission sets it and
     * onRequestPermissionsResult reads it, so the most recent runWithPermission call decides which
     * listener method a later result reaches.
     */
    private static int requestType;

    /**
     * Built from the default app name when the class loads; init rebuilds both strings with the
     * name it is given through updateRationales.
     */
    private static String writeRationale = "Please allow " + appName + " to Access Storage";
    private static String readRationale = "Please allow " + appName + " to Access Storage";

    /**
     * Stays false until runWithPermission or init sets it, so hasStoragePermission reports granted if
     * called before either.
     */
    private static boolean marshmallowOrLater = false;

    /**
     * Stays null until init runs; its order matches the array sent by requestPermissions, so
     * result index i refers to element i.
     */
    private static ArrayList<PermissionType> pendingPermissions;

    /**
     * Runs the callback at once when storage access is already granted or the device is below M;
     * otherwise it starts the rationale flow, and the outcome arrives later through
     * onRequestPermissionsResult rather than through the callback.
     */
    public static void runWithPermission(final android.app.Activity activity, final CompletionCallback callback) {
        try {
            marshmallowOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);

            // From Q onward only read access is checked, because the write permission no longer
            // grants broad storage access there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (marshmallowOrLater && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                    requestType = 1;
                    showRationaleDialog(activity, requestType, readRationale);

                } else {
                    callback.onComplete();
                }

            } else {

                if (marshmallowOrLater &&
                        ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                    requestType = 0;
                    showRationaleDialog(activity, requestType, writeRationale);

                } else {
                    callback.onComplete();
                }
            }

        } catch (Exception e) {
            // Any failure, including the Activity cast inside showRationaleDialog, still runs the
            // callback, so the caller's work proceeds without the permission check.
            callback.onComplete();
            e.printStackTrace();
        }
    }

    /**
     * Must run before onRequestPermissionsResult handles a batch result, because it creates
     * pendingPermissions; it also resets that list on each call.
     */
    public static void init(android.app.Activity activity, String appName) {
        StoragePermissionHelper.appName = appName;
        updateRationales();

        marshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        pendingPermissions = new ArrayList<>();
        // Below M, permissions are granted at install time, so nothing is requested and the list
        // stays empty.
        if (!marshmallowOrLater) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // A missing key reads as true, so the first launch always asks for the permission.
        boolean firstTime = sharedPreferences.getBoolean("first_time", true);

        boolean permissionAskedEarlier;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // On later launches a missing permission is requested only when the system still
                // recommends a rationale. After a denial for which the system no longer offers
                // one, init skips the request rather than triggering a prompt that will not
                // appear.
                permissionAskedEarlier = firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionAskedEarlier) pendingPermissions.add(PermissionType.READ);
            }

        } else {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionAskedEarlier = firstTime || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionAskedEarlier) pendingPermissions.add(PermissionType.WRITE);
            }

        }
        //  request the permissions that are still missing
        if (pendingPermissions.size() > 0) {
            requestPermissions(activity, pendingPermissions);
        }

        // Cleared only after the request is sent, so from the next launch
        // shouldShowRequestPermissionRationale alone decides whether init asks again.
        if (firstTime) {
            sharedPreferences.edit().putBoolean("first_time", false).apply();
        }
    }

    /**
     * Depends on marshmallowOrLater being set by runWithPermission or init first; while it is
     * false the result is always true.
     */
    public static boolean hasStoragePermission(android.app.Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !marshmallowOrLater || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        } else {
            return !marshmallowOrLater || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private static void updateRationales() {
        writeRationale = "Please allow " + appName + " to Access storage";
        readRationale = "Please allow " + appName + " to Access storage";
    }

    /**
     * Results carrying neither request code are ignored. A batch result reports each granted entry
     * through onPermissionGranted. A single result calls onWritePermitted or onReadPermitted
     * according to requestType, or handles a denial.
     */
    public static void onRequestPermissionsResult(android.app.Activity activity, int requestCode, String permissions[],
                                                  int[] grantResults, PermissionListener listener) {

        /*  Occurs in case request permission dialog was interrupted  */
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == MULTIPLE_REQUEST_CODE) {
            try {
                for (int i = 0; i < permissions.length; i++) {
                    // Maps result index to the permission type by position, which relies on
                    // pendingPermissions being unchanged since requestPermissions built its array.
                    PermissionType permissionType = pendingPermissions.get(i);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        listener.onPermissionGranted(permissionType);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // If the list is shorter than the results, a single result is still reported. It
                // is reported as READ from Q onward and as WRITE before that, matching the
                // permission init would have requested. Granted entries before the failing index
                // have already been reported.
                if (grantResults.length == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            listener.onPermissionGranted(PermissionType.READ);
                        }
                    } else {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            listener.onPermissionGranted(PermissionType.WRITE);
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception, such as pendingPermissions still being null before init, is
                // printed and the remaining results are dropped.
                e.printStackTrace();
            }
            // Returning here keeps batch results out of the single-request handling below.
            return;
        }

        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first entry is read because the rationale flow always requests exactly one
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestType == 0) {
                    listener.onWritePermitted();
                } else if (requestType == 1) {
                    listener.onReadPermitted();
                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A true rationale after a denial means the system will prompt again, so a toast
                // suffices. A false one means further requests show no prompt, so the user is
                // pointed to the settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {

                    String toastText = null;
                    if (requestType == 0 || requestType == 1) {
                        toastText = "Please allow storage permission in app settings";
                    }
                    if (toastText != null) {
                        Toast.makeText(activity, toastText, Toast.LENGTH_LONG)
                                .show();
                    }


                } else {
                    if (requestType == 0) {
                        showSettingsDialog(activity, "Storage permission required");

                    } else if (requestType == 1) {
                        showSettingsDialog(activity, "Storage permission required");
                    }
                }
            }
        }
    }

    /**
     * Converts each type to its manifest permission string at the same index and sends them all in
     * one request under the batch code; an empty list sends nothing.
     */
    private static void requestPermissions(android.app.Activity activity, ArrayList<PermissionType> list) {
        if (list.size() > 0) {
            int N = list.size();
            String[] vals = new String[N];

            for (int i = 0; i < N; i++) {

                PermissionType pt = list.get(i);

                if (pt == PermissionType.WRITE) {
                    vals[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;

                } else if (pt == PermissionType.READ) {
                    vals[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
            }

            ActivityCompat.requestPermissions(activity, vals, MULTIPLE_REQUEST_CODE);
        }
    }

    /**
     * Chooses the permission from requestType: 1 gives read, while 0 and any other value give
     * write. Any value other than 0 or 1 also blanks the toast text. A custom dialog is shown only
     * when the system recommends a rationale; otherwise the system prompt is requested directly.
     */
    private static void showRationaleDialog(Context context, int requestType, String message) {
        android.app.Activity activity = (android.app.Activity) context;
        String toastMessage = "Please allow storage permission in app settings";
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (requestType != 0) {
            if (requestType == 1) {
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            } else {
                toastMessage = "";
            }
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.WHITE);

            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.WHITE);
            linearLayout.setPadding(20, 20, 20, 20);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 20, 0, 10);

            //  Message text view
            final TextView tv = new TextView(activity);
            tv.setLayoutParams(layoutParams);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            linearLayout.addView(tv);


            LinearLayout ll_bottom = new LinearLayout(activity);
            ll_bottom.setOrientation(LinearLayout.HORIZONTAL);
            ll_bottom.setBackgroundColor(Color.WHITE);
            // A weight sum of 2, with each of the two buttons given weight 1, splits the row into
            // equal halves.
            ll_bottom.setWeightSum(2);

            LinearLayout.LayoutParams wrapBottom = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wrapBottom.setMargins(0, 30, 0, 30);
            ll_bottom.setLayoutParams(wrapBottom);


            //  Bottom View
            final TextView deny = new TextView(activity);
            deny.setText("Not Now");
            deny.setTextSize(20);
            deny.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
            deny.setTextColor(Color.parseColor("#009688"));
            deny.setGravity(Gravity.CENTER);
            deny.setTypeface(Typeface.DEFAULT_BOLD);
            ll_bottom.addView(deny);

            //  Bottom View
            final TextView tv_accept = new TextView(activity);
            tv_accept.setText("Continue");
            tv_accept.setTextSize(20);
            tv_accept.setTypeface(Typeface.DEFAULT_BOLD);
            tv_accept.setGravity(Gravity.CENTER);
            tv_accept.setTextColor(Color.parseColor("#009688"));
            tv_accept.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
            ll_bottom.addView(tv_accept);

            linearLayout.addView(ll_bottom);
            dialog.setContentView(linearLayout);


            tv.setText(message);

            final String denyToast = toastMessage;
            // "Not Now" sends no request, so no result comes back and the runWithPermission
            // callback never runs for this attempt.
            deny.setOnClickListener(v -> {
                dialog.dismiss();
                Toast.makeText(activity, denyToast, Toast.LENGTH_SHORT).show();
            });

            final String requestedPermission = permission;
            tv_accept.setOnClickListener(v -> {
                try {
                    dialog.dismiss();  //  Dismiss the rationale dialog

                } finally {
                    //  Delayed permission request
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Posted 100 ms later on the main looper from a finally block, so the
                        // request is still made if dismissing the dialog throws.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{requestedPermission}, PERMISSION_REQUEST_CODE);
                    }, 100);
                }
            });

            dialog.show();

        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * The OK button leaves the app for its settings page; Cancel only closes the dialog.
     */
    private static void showSettingsDialog(android.app.Activity activity, String message) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message).setTitle(appName)
                .setPositiveButton("OK", (dialog1, which) -> openAppSettings(activity))
                .setNegativeButton("Cancel", null).create();
        dialog.show();
    }

    private static void openAppSettings(android.app.Activity activity) {
        if (activity == null) {
            return;
        }
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI points the details screen at this app rather than at a list of apps.
        myAppSettings.setData(Uri.parse("package:" + activity.getPackageName()));
        // Launches the settings page in its own task, keeps it out of the back stack, and hides it
        // from the recents list.
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(myAppSettings);
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_LONG).show();
    }

    /**
     * requestPermissions translates these values into manifest permission strings, and
     * onPermissionGranted reports them back to the listener.
     */
    public enum PermissionType {
        /*  Write refers to WRITE_EXTERNAL_STORAGE  */
        WRITE,
        /*  Read refers to READ_EXTERNAL_STORAGE    */
        READ
    }

    /**
     * Callback interface for permission request/result.
     */
    public interface PermissionListener {

        /**
         * Called once for each granted entry of the batch request made by init.
         */
        void onPermissionGranted(PermissionType pt);

        /**
         * Called when the rationale flow granted the write permission, meaning requestType was 0.
         */
        void onWritePermitted();

        void onReadPermitted();
    }

    public interface CompletionCallback {

        /**
         * Invoked by runWithPermission only when the permission is already held, when the device
         * is below M, or when an exception occurs.
         */
        void onComplete();
    }
}
