/*
 * Reads the tracking number, company name and company code from the intent extras, shows the name
 * and number, and loads the kuaidi100 query page for that code and number in a WebView.
 */
package rtsf.root.com.rtmaster.wuliu;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * 物流信息：显示物流公司和单号，并在网页中打开该单号的查询页。
 */
public class WuliuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuliu);
        String no = getIntent().getStringExtra("logistics_no");
        String company = getIntent().getStringExtra("logistics_company");
        String code = getIntent().getStringExtra("log_company");
        // A missing, empty or literal "null" company name falls back to the company code.
        if (company == null || company.equals("null") || company.length() == 0) {
            company = code;
        }
        ((TextView) findViewById(R.id.wuliu_company)).setText(company);
        ((TextView) findViewById(R.id.wuliu_no)).setText(no);
        WebView webView = (WebView) findViewById(R.id.wuliu_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Both values are percent-encoded so spaces or symbols cannot break the query; the code,
        // not the display name, is sent as com.
        webView.loadUrl("https://www.kuaidi100.com/chaxun?com=" + Uri.encode(code) + "&nu=" + Uri.encode(no));
    }
}
