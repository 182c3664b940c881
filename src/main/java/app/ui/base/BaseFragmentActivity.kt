/*
 * Base activity that stores the fragment manager and application context before handing setup to
 * initViews, swaps fragments into a container, and asks for camera, media and notification
 * permissions. The permission check tests each entry and requests the whole set when any is
 * missing, with results reaching the activity's permission callback under the stored request
 * codes. It also fades on finish and opens the system notification settings for this app.
 */
package app.ui.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.garnotra.ec.pluseoliveyoung.R
import util.AppLog

abstract class BaseFragmentActivity : FragmentActivity() {

    private lateinit var fragManager: FragmentManager
    private lateinit var appContext: Context

    /**
     * Request code sent with the camera and media batch, so the permission result callback can
     * tell this request apart.
     */
    private var permissionRequestCode = 40
    private val notificationRequestCode = 50
    private val extraRequestCode = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragManager = supportFragmentManager
        appContext = applicationContext
        // Runs after both fields are set, so subclasses can call getFragManager inside initViews.
        initViews(savedInstanceState)
    }

    abstract fun initViews(savedInstanceState: Bundle?)

    fun getFragManager() = fragManager

    fun replaceFragment(containerResId: Int, frag: Fragment) {
        val transaction: FragmentTransaction = fragManager.beginTransaction()
        // Removes whatever fragment sits in the container; commit schedules the change rather than
        // applying it at once.
        transaction.replace(containerResId, frag, "")
        transaction.commit()
    }

    fun checkAndRequestPermissions(): Boolean {
        val readPermission: String
        val writePermission: String

        // From API 33 the pair becomes image and video read permissions; below that, the external
        // storage read and write permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readPermission = android.Manifest.permission.READ_MEDIA_IMAGES
            writePermission = android.Manifest.permission.READ_MEDIA_VIDEO
        } else {
            readPermission = android.Manifest.permission.READ_EXTERNAL_STORAGE
            writePermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        }
        val permissions =
            arrayOf(
                android.Manifest.permission.CAMERA,
                readPermission,
                writePermission
            )

        // Returns false at once when anything is missing, so callers learn the outcome only from
        // the permission result callback.
        return if (permissions.all { isPermissionGranted(it) }) {
            AppLog.log("[isPermissionGranted] : has permission")
            true
        } else {
            AppLog.log("[isPermissionGranted] : req permission")
            requestPermissions(permissions, permissionRequestCode)
            false
        }
    }

    fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions return
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (isNotificationEnabled()) return

        requestPermissions(
            arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
            notificationRequestCode
        )
    }

    private fun isPermissionGranted(permission: String): Boolean {
        AppLog.log("[isPermissionGranted] : permission name : $permission")
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    fun isNotificationEnabled(): Boolean {
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
    }

    fun setFragManager(fragManager: FragmentManager) {
        this.fragManager = fragManager
    }

    fun setAppContext(appContext: Context) {
        this.appContext = appContext
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade animation applies to this closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    fun openNotificationSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS

        // API 26 and above read the package from EXTRA_APP_PACKAGE; older versions get the package
        // and uid as plain extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        } else {
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        startActivity(intent)
    }
}
