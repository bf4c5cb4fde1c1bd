// Stand-in for the Realtek DFU SDK's DfuConfig: which firmware file goes to which device.
package com.realsil.sdk.dfu.model;

public class DfuConfig {
    private String filePath;
    private String address;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
