/*
 * Stand-in for the Aliyun carrier one-key login SDK (com.mobile.auth.gatewayauth) AuthUIConfig:
 * not the real SDK, only what this project calls. The stand-in never shows an authorization page,
 * so the settings are only kept.
 */
package com.mobile.auth.gatewayauth;

/** Look of the carrier authorization page. */
public class AuthUIConfig {
    boolean navHidden;
    String privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;
    int privacyBaseColor, privacyColor;
    boolean privacyState;
    int statusBarColor;
    boolean lightColor;
    String pageInAnim, pageInExitAnim, pageOutAnim, pageOutExitAnim;
    String vendorPrivacyPrefix, vendorPrivacySuffix;
    String logoImgPath;
    int screenOrientation;

    public static class Builder {
        private final AuthUIConfig mConfig = new AuthUIConfig();

        public Builder setNavHidden(boolean hidden) {
            mConfig.navHidden = hidden;
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            mConfig.privacyOneName = name;
            mConfig.privacyOneUrl = url;
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            mConfig.privacyTwoName = name;
            mConfig.privacyTwoUrl = url;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int color) {
            mConfig.privacyBaseColor = baseColor;
            mConfig.privacyColor = color;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            mConfig.privacyState = checked;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            mConfig.statusBarColor = color;
            return this;
        }

        public Builder setLightColor(boolean light) {
            mConfig.lightColor = light;
            return this;
        }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) {
            mConfig.pageInAnim = enterAnim;
            mConfig.pageInExitAnim = exitAnim;
            return this;
        }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) {
            mConfig.pageOutAnim = enterAnim;
            mConfig.pageOutExitAnim = exitAnim;
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            mConfig.vendorPrivacyPrefix = prefix;
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            mConfig.vendorPrivacySuffix = suffix;
            return this;
        }

        public Builder setLogoImgPath(String path) {
            mConfig.logoImgPath = path;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            mConfig.screenOrientation = orientation;
            return this;
        }

        public AuthUIConfig create() {
            return mConfig;
        }
    }
}
