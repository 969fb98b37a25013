/*
 * Stand-in for the kexanie MathView library (not served by any registry here).
 * A WebView that shows its text as a plain HTML page (the text HTML-escaped, in a <pre>-like
 * block). MathJax is not loaded and TeX is not rendered: config(String) is only stored.
 * getText() returns the last text given to setText.
 */
package io.github.kexanie.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {

    private String text = "";
    private String config = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        loadDataWithBaseURL(null,
                "<html><body style=\"white-space:pre-wrap\">" + TextUtils.htmlEncode(this.text) + "</body></html>",
                "text/html", "utf-8", null);
    }

    public String getText() {
        return text;
    }

    /** Stores the MathJax configuration script; the stand-in does not run it. */
    public void config(String config) {
        this.config = config == null ? "" : config;
    }
}
