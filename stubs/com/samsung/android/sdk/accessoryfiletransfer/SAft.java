// Stand-in for the Samsung Accessory SDK's file transfer: the stand-in watch always has it, so this never fails.
package com.samsung.android.sdk.accessoryfiletransfer;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SAft {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
