/*
 * Callbacks a DPLibrary host implements: the push registration id, and sign-in, product and
 * purchase outcomes, each as one string.
 */
package com.cyritix.dpl;

public interface DPListener
{
	void onGcmRegister(String regId);

	void onSignInComplete(String result);
	void onSignInFail(String aMsg);

	void onProductsComplete(String result);
	void onProductsFail(String aMsg);

	void onPurchaseComplete(String result);
	void onPurchaseCancel(String aMsg);
	void onPurchaseFail(String aMsg);
}
