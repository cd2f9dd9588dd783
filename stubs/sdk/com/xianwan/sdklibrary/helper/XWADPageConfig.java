// Stand-in for the game/offer wall SDK (com.xianwan.sdklibrary), which no registry serves: opening it does nothing visible.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private final XWADPageConfig config = new XWADPageConfig();

        /**
         * Only userId is kept; the other builder setters ignore their arguments.
         */
        public Builder(String userId) {
            config.userId = userId;
        }

        public Builder pageType(int type) {
            return this;
        }

        public Builder actionBarBgColor(String color) {
            return this;
        }

        public Builder actionBarBackImageRes(int res) {
            return this;
        }

        public Builder actionBarTitle(String title) {
            return this;
        }

        public Builder actionBarTitleColor(String color) {
            return this;
        }

        public Builder msaOAID(String oaid) {
            return this;
        }

        public Builder advertID(String id) {
            return this;
        }

        public XWADPageConfig build() {
            return config;
        }
    }
}
