/*
 * Stand-in for the Mango HTTP client's settings (Mango is not served).
 */
package com.lotty520.mango;

public class MangoConfig {
    final boolean openLog;
    final String baseUrl;
    final boolean downloader;

    private MangoConfig(Builder builder) {
        openLog = builder.openLog;
        baseUrl = builder.baseUrl;
        downloader = builder.downloader;
    }

    public static class Builder {
        private boolean openLog;
        private String baseUrl;
        private boolean downloader;

        public Builder openLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder initDownloader(boolean downloader) {
            this.downloader = downloader;
            return this;
        }

        public MangoConfig build() {
            return new MangoConfig(this);
        }
    }
}
