// Stand-in for the virtual-app engine's per-package rule (com.fvbox.lib, a vendor SDK): holds what the
// builder was given; FCore keeps it.
package com.fvbox.lib.rule.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder fills and returns one instance, so each build() call gives the same object and calls
 * made after build() still change it; only addUserId returns the builder for chaining.
 */
public class PackageRule {
    public final String packageName;
    public final List<Integer> userIds = new ArrayList<>();
    public final List<String> blackProcessNames = new ArrayList<>();
    public final List<String> blackServices = new ArrayList<>();
    public final List<String> blackActivities = new ArrayList<>();
    public final List<String> blackBroadcasts = new ArrayList<>();
    public final List<String> blackContentProviders = new ArrayList<>();
    public boolean hideRoot, hideVpn, hideSim, hidePath, visibleExternalApp, disableNetwork, disableKill;

    private PackageRule(String packageName) {
        this.packageName = packageName;
    }

    public static class Builder {
        private final PackageRule rule;

        public Builder(String packageName) {
            rule = new PackageRule(packageName);
        }

        public Builder addUserId(int userId) { rule.userIds.add(userId); return this; }
        public void addBlackProcessName(String name) { rule.blackProcessNames.add(name); }
        public void addBlackService(String name) { rule.blackServices.add(name); }
        public void addBlackActivity(String name) { rule.blackActivities.add(name); }
        public void addBlackBroadcast(String name) { rule.blackBroadcasts.add(name); }
        public void addBlackContentProvider(String name) { rule.blackContentProviders.add(name); }
        public void isHideRoot(boolean b) { rule.hideRoot = b; }
        public void isHideVpn(boolean b) { rule.hideVpn = b; }
        public void isHideSim(boolean b) { rule.hideSim = b; }
        public void isHidePath(boolean b) { rule.hidePath = b; }
        public void isVisibleExternalApp(boolean b) { rule.visibleExternalApp = b; }
        public void isDisableNetwork(boolean b) { rule.disableNetwork = b; }
        public void isDisableKill(boolean b) { rule.disableKill = b; }

        public PackageRule build() {
            return rule;
        }
    }
}
