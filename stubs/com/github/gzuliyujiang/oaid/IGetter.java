// Stand-in for Android_CN_OAID (com.github.gzuliyujiang.oaid), which the registry doesn't serve:
// the callback that DeviceID.getOAID reports to.
package com.github.gzuliyujiang.oaid;

public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
