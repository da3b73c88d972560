package galsavio.new_year_2015_fireworks.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Runtime permissions of the older screens (LauncherActivity, MainActivity). A request kind is
 * counted as the screens count their pending requests: 0 store, 1 retrieve, 2 camera.
 */
public class PermissionHelper
{
	/**
	 * Set by LauncherActivity: true from Android 6 on, where permissions are asked at run time.
	 */
	public static boolean runtimePermissions;

	/**
	 * Request code of a single permission; the screens handle its result themselves.
	 */
	public static final int STORAGE_REQUEST = 3433;

	/**
	 * Request code of requestMissing; its results come in the order of the list passed.
	 */
	private static final int MISSING_REQUEST = 3434;

	/**
	 * Indices into PERMISSIONS and DENIED_MESSAGES, whose entries must stay in this order.
	 */
	public static final int STORE_DENIED = 0;
	public static final int RETRIEVE_DENIED = 1;
	public static final int CAMERA_DENIED = 2;

	public enum PermissionType
	{
		READ, CAMERA
	}

	// Indexed by request kind.
	private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

	/**
	 * Same order as PERMISSIONS: store, retrieve, camera.
	 */
	private static final String[] DENIED_MESSAGES = {
			"Storage permission is denied, images can not be stored. Please allow it in app settings",
			"Storage permission is denied, images can not be retrieved. Please allow it in app settings",
			"Camera permission is denied, images can not be captured. Please allow it in app settings"};

	/**
	 * Asks for the one permission of the given kind under requestCode.
	 */
	public static void requestStorage(Activity activity, int kind, int requestCode)
	{
		// kind must be 0 to 2, or the array lookup throws.
		ActivityCompat.requestPermissions(activity, new String[] {PERMISSIONS[kind]}, requestCode);
	}

	/**
	 * Asks for one permission per listed type, in the list's order.
	 */
	public static void requestMissing(Activity activity, ArrayList<PermissionType> types)
	{
		String[] permissions = new String[types.size()];
		for (int i = 0; i < permissions.length; i++)
		{
			// Every type other than READ asks for the camera.
			permissions[i] = types.get(i) == PermissionType.READ ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
		}
		ActivityCompat.requestPermissions(activity, permissions, MISSING_REQUEST);
	}

	/**
	 * Tells the user that a permission was refused for good, so only the app settings can give it.
	 */
	public static void showDenied(Context context, int denied)
	{
		// denied must be one of the *_DENIED constants, or the lookup throws.
		Toast.makeText(context, DENIED_MESSAGES[denied], Toast.LENGTH_LONG).show();
	}
}
