package com.dorsator.fispy.data;

import com.dorsator.fispy.FiSpy;

import java.util.Collections;
import java.util.Set;

/**
 * Which features the user may use, from the purchases: any purchase gives the pro features (the
 * advanced history and data usage, the auto dialer), a backer level the "backer" ones.
 */
public class Acl {
    private boolean pro;
    private boolean backer;

    /** Works the access out again from the purchased SKUs. */
    public void setLevel(Set<String> purchasedSkus) {
        pro = !purchasedSkus.isEmpty();
        backer = !Collections.disjoint(purchasedSkus, FiSpy.PRO_BACKER_LEVELS);
    }

    public boolean hasAccess(String feature) {
        return "backer".equals(feature) ? backer : pro;
    }

    public static boolean canAccess(String feature) {
        return FiSpy.getInstance().getAclHelper().hasAccess(feature);
    }
}
