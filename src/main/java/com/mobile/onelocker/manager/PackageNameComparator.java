/*
 * Compares package-name strings by their position in the owner's recent-package list, and falls
 * back to alphabetical order when neither name is listed.
 */
package com.mobile.onelocker.manager;

import java.util.Comparator;

final class PackageNameComparator implements Comparator {
    private PackageInfoComparator owner;

    PackageNameComparator(PackageInfoComparator owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        String name1 = (String)first;
        String name2 = (String)second;
        if(!this.owner.popularPackages.contains(name1) && !this.owner.popularPackages.contains(name2)) {
            return name1.compareTo(name2);
        }
        // Listed packages keep their list order; unlisted ones sort last
        int index1 = this.owner.popularPackages.indexOf(name1);
        int index2 = this.owner.popularPackages.indexOf(name2);
        // For example, with list [a, b], comparing b against z gives 1 - Integer.MAX_VALUE, which
        // is negative, so b sorts first. When both names are listed, their indexes are compared.
        return (index1 == -1 ? Integer.MAX_VALUE : index1) - (index2 == -1 ? Integer.MAX_VALUE : index2);
    }
}
