// Stand-in for the CFCA HKE SDK (not served by any registry): only the members this app calls.
package cn.com.cfca.sdk.hke;

/** Which HKE environment the app is bound to. */
public enum HKEServiceType {
    PRODUCT, TEST, DEBUG
}
