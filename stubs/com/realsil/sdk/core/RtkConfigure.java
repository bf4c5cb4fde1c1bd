// Stand-in for the Realtek SDK's RtkConfigure: the logging set-up handed to RtkCore.initialize.
package com.realsil.sdk.core;

public class RtkConfigure {
    boolean printLog;
    String logTag;

    public static class Builder {
        private final RtkConfigure configure = new RtkConfigure();

        public Builder debugEnabled(boolean enabled) {
            return this;
        }

        public Builder printLog(boolean printLog) {
            configure.printLog = printLog;
            return this;
        }

        public Builder logTag(String tag) {
            configure.logTag = tag;
            return this;
        }

        public Builder globalLogLevel(int level) {
            return this;
        }

        public RtkConfigure build() {
            return configure;
        }
    }
}
