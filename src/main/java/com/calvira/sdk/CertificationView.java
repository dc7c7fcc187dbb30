package com.calvira.sdk;

/**
 * The real-name page as CertificationPresenter drives it.
 */
public interface CertificationView extends BaseView {
    void showLoading();

    void hideLoading();

    /**
     * @param minorTips the server's notice for a minor, or null
     */
    void onCertificationSuccess(String minorTips);

    void onCertificationFailed();
}
