package com.naver.android.appstore.iap;

/** Stand-in for Naver's billing error types: only the one the NIAPHelper stand-in reports. */
public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE
}
