// Stand-in for the Realtek DFU SDK's ConnectParams: the address of the device to connect to.
package com.realsil.sdk.dfu.utils;

public class ConnectParams {
    private String address;

    public String getAddress() {
        return address;
    }

    public static class Builder {
        private final ConnectParams params = new ConnectParams();

        public Builder address(String address) {
            params.address = address;
            return this;
        }

        public ConnectParams build() {
            return params;
        }
    }
}
