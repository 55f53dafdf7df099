package com.dorsator.fispy.data;

import com.dorsator.fispy.FiSpy;

import java.util.Set;

/**
 * Which features the user may use: the advanced history and data usage, the auto dialer and the
 * pro level come with any purchase.
 */
public class Acl {
    private final Set<String> purchasedSkus;

    /** The set is FiSpy's own, so a purchase counts at once. */
    public Acl(Set<String> purchasedSkus) {
        this.purchasedSkus = purchasedSkus;
    }

    public boolean hasAccess(String feature) {
        return !purchasedSkus.isEmpty();
    }

    public static boolean canAccess(String feature) {
        return FiSpy.getInstance().getAclHelper().hasAccess(feature);
    }
}
