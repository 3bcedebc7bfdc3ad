// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which the registry doesn't serve: the id
// holder handed to IIdentifierListener. The SDK's entry point is not part of this stand-in, as
// nothing in the app calls it, so no supplier is ever handed out and no id is available.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    /**
     * The SDK's IdSupplier also has isSupported and the VAID and AAID getters, which this stub
     * leaves out.
     */
    String getOAID();
}
