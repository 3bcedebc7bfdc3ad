// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which the registry doesn't serve: the
// listener an app implements to receive the device ids.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
