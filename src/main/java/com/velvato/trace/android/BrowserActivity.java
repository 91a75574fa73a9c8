/*
 * Shows an in-app browser that opens on an image search for a randomly chosen name, lets the user
 * type an address or a search, and returns a snapshot of the visible page to the caller. onCreate
 * wires up the WebView, the address field and the capture button. The capture handler calls
 * createImage, which copies the WebView's drawing cache into a bitmap and saves it. The saved path
 * goes back in the result intent under "imagePath" with RESULT_OK, and then the activity finishes.
 */
package com.velvato.trace.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class BrowserActivity extends Activity {

    /**
     * Names that seed the first search. A name listed twice, such as "Ed Sheeran", is twice as
     * likely to be picked, and a trailing space is kept and becomes a trailing '+' in the query.
     */
    public final static String[] singers = {"Luis Fonsi","Justin Bieber","Джиган","Dj Khaled","Shawn Mendes",
            "Clean Bandit ","Harry Styles","Артём Пивоваров","Miley Cyrus","Jonas Blue","William Singe",
            "Charlie Puth","Артём Пивоваров","Jason Derulo","Lady Gaga","Martin Jensen ","Salvador Sobral",
            "Ed Sheeran","Lucie Jones","Ed Sheeran","Oceana singer","Blanche","Maggie Lindemann","J Hus",
            "French Montana","Alekseev","Swae Lee","Niall Horan","Bruno Mars","The Chainsmokers",
            "Harry Styles","Cheat Codes","Luis Fonsi","Daddy Yankee","Calvin Harris","Julia Michaels",
            "Machine Gun Kelly","Katy Perry","Migos","Kygo","Selena Gomez","Alessia Cara","Loboda","Kendrick Lamar",
            "Robin Bengtsson"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        final WebView myWebView = (WebView) findViewById(R.id.webview);
        myWebView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setDisplayZoomControls(false);

        // Math.random() times the length, cast to int, gives an index from 0 to length-1. The name
        // is lower-cased and its spaces become '+', so "Luis Fonsi" gives q=luis+fonsi, and
        // tbm=isch asks for image results.
        String url =  "https://www.google.com/search?q=" + singers[(int)(Math.random()*singers.length)].toLowerCase().replace(' ','+') + "&tbm=isch";
        myWebView.loadUrl(url);

        final EditText editText = (EditText) findViewById(R.id.navigationUrl);

        editText.setText(url);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires for the keyboard's Send or Go action, or for a hardware Enter key event;
                // event can be null when an IME action triggers the call, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String url = String.valueOf(editText.getText());
                    if (url != null) {
                        String scheme = url.toLowerCase();
                        if (!scheme.startsWith("http://")&&!scheme.startsWith("https://"))
                        {
                            // Text without an http or https prefix, in any case, is searched, not
                            // opened, so "example.com" becomes a query. The text is sent as typed,
                            // and appendQueryParameter encodes it.
                            Uri.Builder builder = Uri.parse("https://google.com/search").buildUpon();
                            builder.appendQueryParameter("q", String.valueOf(editText.getText()));
                            url = builder.build().toString();
                        }
                        // The soft keyboard is dismissed through the field's window token, and
                        // then the address or search URL is loaded.
                        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        myWebView.loadUrl(url);
                        handled = true;
                    }
                }
                // Returning false for other actions lets the system apply its default handling.
                return handled;
            }
        });

        Button btn = (Button) findViewById(R.id.capture);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The snapshot covers what the WebView currently shows on screen, not the whole
                // scrolled page.
                String imagePath = createImage();
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Back finishes without setting a result, and the item is still passed on to the
        // superclass.
        if(item.getItemId() == R.id.action_back)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the WebView's drawing cache into a new bitmap so the cache can be switched off again
     * right after. It then saves the bitmap through SelectImageImpl and returns the path that call
     * gives back.
     */
    protected String createImage() {
        final WebView myWebView = (WebView) findViewById(R.id.webview);

        myWebView.getContentHeight();
        myWebView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(myWebView.getDrawingCache());
        myWebView.setDrawingCacheEnabled(false);

        SelectImageImpl.getTempFile(this);

        return SelectImageImpl.saveTempBitmap(this, bitmap);
    }
}
