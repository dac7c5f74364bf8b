/*
 * Builds a full-screen dialog in code, on the UI thread: a vertical layout with a coloured top bar
 * holding a Close button, above a WebView with JavaScript on. Results leave through
 * UiThreadManager, so the callback runs later on the main thread. The deep-link path uses dismiss,
 * which does not fire the cancel listener, while Close uses cancel, which does; so each way out
 * gives its own result.
 */
package com.welrador.zinny.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.common.UiThreadManager;

public class WebDialogManager {
    /**
     * Result code when the dialog closes without a deep link, through Close or back.
     */
    public static final int CODE_CANCELED = 9001;

    /**
     * Shows url in a dialog under a top bar with a close button. A link that is not http or https
     * closes it with that link as the result; closing it by hand gives CODE_CANCELED.
     */
    public static void showWithCustomTopbarColor(final Activity activity, final String url,
                                                 final int topbarBgColor,
                                                 final NZResultCallback<String> callback) {
        // Dialogs and WebViews must be built on the UI thread, so this method can be called from a
        // worker thread and still do that.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Theme_NoTitleBar gives a full-screen dialog with no title.
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout topbar = new LinearLayout(activity);
                topbar.setBackgroundColor(topbarBgColor);
                Button close = new Button(activity);
                close.setText("Close");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel rather than dismiss, so the cancel listener sends CODE_CANCELED.
                        dialog.cancel();
                    }
                });
                topbar.addView(close);
                layout.addView(topbar);

                WebView webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String link) {
                        // Web links load in place; returning false lets the WebView follow them.
                        // Any other scheme counts as the result.
                        if (link.startsWith("http://") || link.startsWith("https://")) {
                            return false;
                        }
                        // The isShowing check sends at most one result per dialog. For example, if
                        // two deep links arrive, the first dismisses the dialog and the second
                        // sends nothing.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            UiThreadManager.callbackOnUiThread(NZResult.getSuccessResult(link), callback);
                        }
                        // true keeps the WebView from trying to load a non-web link, whether or
                        // not a result was sent.
                        return true;
                    }
                });
                // Height 0 with weight 1 gives the WebView all the space under the top bar.
                layout.addView(webView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                // Fires for Close and for back, but not for the dismiss in the deep-link path.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        UiThreadManager.callbackOnUiThread(
                                NZResult.<String>getResult(CODE_CANCELED, "canceled"), callback);
                    }
                });
                dialog.setContentView(layout);
                dialog.show();
                webView.loadUrl(url);
            }
        });
    }
}
