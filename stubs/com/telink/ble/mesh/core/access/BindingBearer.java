// Stand-in for the Telink BLE mesh SDK's BindingBearer: the link a key binding may use. This
// stand-in's network is one link, so the bearer does not change the outcome.
package com.telink.ble.mesh.core.access;

public enum BindingBearer {
    Any
}
