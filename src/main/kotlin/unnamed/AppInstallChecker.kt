/*
 * Decides whether an app is installed by asking PackageManager for the package's info with no
 * flags.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager

object AppInstallChecker {
    /**
     * Whether the package manager knows an installed app of that package name.
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            // The returned info is not used; only whether the lookup throws matters.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            // Only NameNotFoundException counts as not installed; any other exception propagates.
            false
        }
    }
}
