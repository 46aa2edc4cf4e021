/*
 * Shows one of two fixed web pages, chosen by the "Change" intent extra: "tc" or "pp", compared
 * ignoring case. Any other value loads nothing. showWebView sets up the WebView and attaches a
 * client that ties a modal progress dialog to page-load events, then starts the load. The dialog
 * is dismissed when each page finishes and again in onDestroy, so it does not outlive the
 * activity.
 */
package in.evsatra.zaloonzcustomer.user;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import in.evsatra.zaloonzcustomer.R;

public class WebPage extends AppCompatActivity {

    private WebView web_page;
    /**
     * Created only inside showWebView, so it stays null when neither page was chosen.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        web_page = (WebView) findViewById(R.id.web_page);

        String change = getIntent().getStringExtra("Change");

        if (change.equalsIgnoreCase("tc")){
            showWebView("http://app-host.example/public/app/views/pages/terms&cond.html");
        }else if(change.equalsIgnoreCase("pp")){
            showWebView("http://app-host.example/public/app/views/pages/privacypolicy.html");
        }
    }

    private void showWebView(String url) {
        // This indeterminate dialog with an empty title appears before loading starts;
        // onPageStarted shows the same dialog again for later navigations inside the view.
        progressDialog= ProgressDialog.show(this, "", "Please Wait...", true);
        web_page.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        web_page.getSettings().setLoadWithOverviewMode(true);
        web_page.getSettings().setUseWideViewPort(true);
        web_page.getSettings().setBuiltInZoomControls(true);
        web_page.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error is reported only as a short toast carrying the WebView's
                // description.
                Toast.makeText(WebPage.this, description, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                progressDialog.dismiss();
                String pageUrl = web_page.getUrl();
            }
        });
        web_page.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no page was loaded and the dialog was never
        // created.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
