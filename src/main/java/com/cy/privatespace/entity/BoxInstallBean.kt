/*
 * Immutable install outcome for one package: success flag and message.
 */
package com.cy.privatespace.entity

data class BoxInstallBean(
    val pkg: String,
    val success: Boolean,
    val msg: String
)
