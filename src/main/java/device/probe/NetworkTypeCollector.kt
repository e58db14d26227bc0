/*
 * Lists the transport of each network the ConnectivityManager reports, mapped to codes 1 mobile, 2
 * Wi-Fi, 3 VPN, 4 ethernet and 0 otherwise; hasNetworkType tests the list for one code.
 */
package device.probe

import android.content.Context
import android.net.ConnectivityManager

object NetworkTypeCollector {

    fun hasNetworkType(context: Context?, type: Int): Boolean {
        // Rebuilds the whole list on each call, and a null context always yields false.
        return getNetworkTypes(context).contains(type)
    }

    fun getNetworkTypes(context: Context?): List<Int> {
        val networkList = mutableListOf<Int>()
        if (context == null) {
            return networkList
        }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // An exception ends the loop quietly and keeps the codes already added. Codes repeat when
        // several networks share a type.
        runCatching {
            val networks = connectivityManager.allNetworks
            if (networks.isEmpty()) {
                return networkList
            }
            networks.forEach { network ->
                // Maps the legacy network type to the collector's own type code
                val networkType = when (connectivityManager.getNetworkInfo(network)?.type) {
                    ConnectivityManager.TYPE_MOBILE -> {
                        1
                    }

                    ConnectivityManager.TYPE_WIFI -> {
                        2
                    }

                    ConnectivityManager.TYPE_ETHERNET -> {
                        4
                    }

                    ConnectivityManager.TYPE_VPN -> {
                        3
                    }

                    else -> 0
                }
                // A null NetworkInfo falls to the else branch and is recorded as 0.
                networkList.add(networkType)
            }
        }
        return networkList
    }

}
