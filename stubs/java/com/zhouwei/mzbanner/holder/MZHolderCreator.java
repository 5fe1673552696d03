// Stand-in for the MZBannerView library (not served by any registry): only the members this app calls.
package com.zhouwei.mzbanner.holder;

/** Makes a fresh view holder for each banner page. */
public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
