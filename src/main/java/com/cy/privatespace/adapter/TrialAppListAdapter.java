/*
 * Behaves exactly as InstallAppListAdapter and adds nothing, giving the non-member trial grid its
 * own type.
 */
package com.cy.privatespace.adapter;

import android.content.Context;

import com.cy.privatespace.entity.LocalAppBean;

import java.util.List;

/**
 * The trial grid of a non-member: the apps that may be added, shown like the installed-app list.
 */
public class TrialAppListAdapter extends InstallAppListAdapter {

    public TrialAppListAdapter(List<LocalAppBean> appList, Context context) {
        super(appList, context);
    }
}
