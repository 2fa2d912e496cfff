/*
 * Serializable record of a locally scanned app: name, package, file, icon, support flag, size and
 * pinyin.
 */
package com.cy.privatespace.entity

import android.graphics.drawable.Drawable
import java.io.File
import java.io.Serializable

/**
 * 本地扫描应用的实体
 */
data class LocalAppBean(
    var name: String,
    var pkg: String = "",
    var path: File? = null,
    var icon: Drawable,
    var isSupport: Boolean,
    var apkSize: Long = 0L,
    var pinYin: String = ""
) : Serializable {
    /**
     * Prints neither apkSize nor pinYin.
     */
    override fun toString(): String {
        return "LocalAppBean(name='$name', pkg='$pkg', path=$path, icon=$icon, isSupport=$isSupport)"
    }
}
