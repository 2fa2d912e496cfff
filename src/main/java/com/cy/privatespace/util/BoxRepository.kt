/*
 * Keeps two app lists for the private space. One is a cached list of user-installed launcher apps
 * on the device. The other is the set of apps installed inside the FCore sandbox for a user id.
 * initLocalAppList fills the cache on a background thread, then marks the object initialized and
 * posts a sticky EventBus event. getLocalApps, searchLocalApps and sortLocalAppsBySize read the
 * cache under the same lock, and reads made before the fill starts see an empty list. The other
 * methods pass install, launch and uninstall through to FCore, and uninstall also deletes the
 * package's stored rules.
 */
package com.cy.privatespace.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import com.cy.privatespace.PrivateSpaceApplication
import com.cy.privatespace.db.BoxDatabase
import com.cy.privatespace.entity.BoxAppBean
import com.cy.privatespace.entity.BoxInstallBean
import com.cy.privatespace.entity.LocalAppBean
import com.fvbox.lib.FCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import unnamed.AppInfoUtils
import unnamed.AppPrefs
import unnamed.UserCodeUtils
import java.io.File
import kotlin.concurrent.thread

object BoxRepository {
    /**
     * Set to true by initLocalAppList after a finished scan; setInitialized is public, so other
     * code can also change it.
     */
    private var initialized = false
    /**
     * Shared cache; every access in this object synchronizes on the list itself, and
     * sortLocalAppsBySize reorders it in place.
     */
    private val localAppList = mutableListOf<LocalAppBean>()


    @JvmStatic
    fun initLocalAppList() {
        GlobalScope.launch(Dispatchers.IO) {
            // A plain thread is started from the IO coroutine, so the coroutine returns at once
            // and the scan runs outside its scope.
            thread {
                // The lock is held for the whole rebuild, so readers block until the list is
                // complete instead of seeing it half filled.
                synchronized(localAppList) {
                    val packageManager = PrivateSpaceApplication.appContext.packageManager

                    val packageName = PrivateSpaceApplication.appContext.packageName

                    val intent = Intent(Intent.ACTION_MAIN, null)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)

                    // Only apps with a launcher activity are found, and an app with two launcher
                    // activities yields two entries.
                    val resolveInfoList = packageManager.queryIntentActivities(intent, 0)

                    // 遍历列表，跳过本应用，过滤系统应用；筛选后的应用列表
                    localAppList.clear()

                    for (resolveInfo in resolveInfoList) {
                        if (resolveInfo.activityInfo.packageName == packageName) continue

                        var info = PrivateSpaceApplication.appContext.packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                        // FLAG_SYSTEM is also set on updated system apps, so those are left out
                        // too.
                        if (info != null && info.applicationInfo != null
                            && (info.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                        ) {
                            continue // 如果是系统应用，跳过
                        }

                        val sourceDir =
                            packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, 0).sourceDir
                        val apkFile = File(sourceDir)
                        // File.length returns 0 when the file can't be read, which puts such apps
                        // first in the size order.
                        val apkSize = apkFile.length()

                        val apkName = resolveInfo.loadLabel(packageManager).toString()

                        val spelling = UserCodeUtils.toPinYin(apkName)

                        val drawable = resolveInfo.loadIcon(packageManager)

                        localAppList.add(
                            LocalAppBean(
                                apkName,
                                resolveInfo.activityInfo.packageName,
                                apkFile,
                                drawable,
                                true,
                                apkSize,
                                spelling
                            )
                        )
                    }

                    // The pinyin spelling from UserCodeUtils is the default sort key.
                    if (localAppList.size > 1) {
                        localAppList.sortWith { first, second -> compareValues(first.pinYin, second.pinYin) }
                    }

                    // The flag and the sticky "1" event come only after the list is filled and
                    // sorted; being sticky, the event also reaches subscribers that register
                    // later.
                    setInitialized(true)

                    EventBus.getDefault().postSticky("1")
                }
            }
        }
    }

    @JvmStatic
    fun launchApp(pkg:String, userId:Int){
        FCore.get().launchApk(pkg, userId)
    }

    @JvmStatic
    fun uninstallApp(pkg: String, userId: Int) {
        FCore.get().uninstallPackageAsUser(pkg, userId)
        // Removing the stored rules after the sandbox uninstall keeps BoxConfigLoader from
        // registering them again on its next load.
        BoxDatabase.getDatabase().getBoxDao().deleteRules(pkg, userId)
    }

    /**
     * Returns null instead of throwing when the package is not installed on the device; the
     * exception is only printed.
     */
    fun getApplicationInfo(context: Context, packageName:String): ApplicationInfo? {
        val packageManager: PackageManager = context.packageManager
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return applicationInfo
    }

    fun getInstalledApps(context: Context, userID: Int): List<BoxAppBean> {
        val boxApps: MutableList<BoxAppBean> = java.util.ArrayList()
        // When FCore is initialized, the sandbox's own package list for userID is read; otherwise
        // the list is rebuilt from package names saved in preferences and looked up in the device
        // package manager.
        if (PrivateSpaceApplication.fCoreInitialized) {
            val fCore = FCore.get()

            val appsList = fCore.getInstalledApplications(userID)
            appsList.forEach { item->
                if (item.getPackageInfo() == null) return@forEach
                val packageInfo = item.getPackageInfo()
                val applicationInfo = packageInfo!!.applicationInfo!!
                val appName = applicationInfo.loadLabel(fCore.getPackageManager()).toString()
                val saveEditBoxAppName = AppPrefs.getEditBoxAppName(PrivateSpaceApplication.appContext)
                val name: String
                // The saved rename string is checked by substring match against the label, and if
                // it matches, the edit map supplies the name. Example: label Notes with map
                // {Notes→Work} gives Work, while oldName keeps Notes; with no map entry the label
                // is used.
                name = if (TextUtils.isEmpty(saveEditBoxAppName)) {
                    appName
                } else {
                    if (saveEditBoxAppName.contains(appName)) {
                        AppPrefs.getEditBoxAppMap(PrivateSpaceApplication.appContext)[appName] ?: appName
                    } else {
                        appName
                    }
                }
                boxApps.add(
                    BoxAppBean(
                        userID = userID,
                        pkg = applicationInfo.packageName,
                        name = name,
                        icon = applicationInfo.loadIcon(fCore.getPackageManager()),
                        oldName = appName,
                        isHide = !AppInfoUtils.isInstalled(context, applicationInfo.packageName)
                    )
                )
            }
        } else {
            val savedPackages = AppPrefs.getSaveReviewPackageName(context)
            if (!TextUtils.isEmpty(savedPackages)) {
                // The last character is always dropped before splitting on commas, so a saved
                // "a.b,c.d," becomes ["a.b","c.d"]. Packages no longer installed on the device are
                // skipped.
                val trimmedPackages = savedPackages.substring(0, savedPackages.length - 1)
                val packageNames = trimmedPackages.split(',')
                for (packageName in packageNames) {
                    val applicationInfo = getApplicationInfo(context, packageName)
                    if (applicationInfo != null) {
                        val name = applicationInfo.loadLabel(context.packageManager).toString()
                        boxApps.add(
                            BoxAppBean(
                                userID = userID,
                                pkg = packageName,
                                name = name,
                                icon = applicationInfo.loadIcon(context.packageManager),
                                oldName = name,
                                isHide = false
                            )
                        )
                    }
                }
            }
        }
        return boxApps
    }

    // 获取应用列表
    fun getLocalApps(): List<LocalAppBean> {
        synchronized(localAppList) {
            // Returns a copy, so callers can iterate it while the cache is being rebuilt.
            return ArrayList(localAppList)
        }
    }

    // 根据应用名称搜索
    fun searchLocalApps(appName: String): List<LocalAppBean> {
        val list = mutableListOf<LocalAppBean>()
        synchronized(localAppList) {
            localAppList.forEach {
                // Case-sensitive substring match on the display name; an empty query matches every
                // app.
                if (it.name.contains(appName)) {
                    list.add(it)
                }
            }
        }

        return list

    }

    // 根据大小排序，从小到大
    fun sortLocalAppsBySize(): List<LocalAppBean> {
        var list = mutableListOf<LocalAppBean>()
        synchronized(localAppList) {
            if (localAppList.size > 1) {
                // This sorts the shared cache itself, so later getLocalApps calls also return size
                // order until initLocalAppList runs again.
                localAppList.sortWith { first, second -> compareValues(first.apkSize, second.apkSize) }
            }
            list.addAll(localAppList)
        }

        return list
    }

    fun installApp(
        path: File,
        pkg: String,
        userID: Int
    ):BoxInstallBean{
         // pkg is not passed to FCore and only labels the result. An exception becomes a result
         // with success false and the exception text as the message, and a null message from FCore
         // becomes an empty string.
         return try{
            val fCore = FCore.get()
            val installResult = fCore.installPackageAsUser(path, userID)
            BoxInstallBean(pkg, installResult.getSuccess(), installResult.getMsg() ?: "")
        }catch (e:Exception){
            BoxInstallBean(pkg, false, e.toString())
        }
    }


    fun isInitialized(): Boolean {
        return initialized
    }

    fun setInitialized(initialized: Boolean) {
        this.initialized = initialized
    }
}
