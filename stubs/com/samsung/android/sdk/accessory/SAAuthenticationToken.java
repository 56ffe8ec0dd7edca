// Stand-in for the Samsung Accessory SDK: the type only, as the app only names it.
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
}
