/*
 * Holds one app per user ID: package, current and earlier names, icon and hidden flag.
 */
package com.cy.privatespace.entity

import android.graphics.drawable.Drawable

data class BoxAppBean(
    var userID: Int,
    var pkg: String,
    var name: String,
    var icon: Drawable,
    var oldName: String, //老的名字
    var isHide: Boolean
) {
    /**
     * The printed form leaves out oldName.
     */
    override fun toString(): String {
        return "BoxAppBean(userID=$userID, pkg='$pkg', name='$name', icon=$icon, isHide=$isHide)"
    }
}
