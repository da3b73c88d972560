/*
 * Reports whether the device currently has a usable network by asking the system connectivity
 * service, using the network capability API on Android 6.0 (API 23, M) and later and the older
 * NetworkInfo API before that.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();

            if (activeNetwork == null) {
                // Network is not available
                return Boolean.FALSE;
            }

            // Get the capabilities of the current network
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            // Only Wi-Fi, cellular or Ethernet transports count, so an active network with any
            // other transport alone yields false, as do null capabilities.
            return networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        } else {

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // On older versions, connected means the active NetworkInfo exists and reports
            // isConnected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }
}
