// Stand-in for the Samsung Accessory SDK: a peer is an agent on the watch; Watch.PEER is the one.
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
}
