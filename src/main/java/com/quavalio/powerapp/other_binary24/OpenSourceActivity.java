/*
 * Shows the open-source notices screen. It inflates its layout and fills one text view with six
 * licence strings from resources, joined in a fixed order with a newline after each one. It uses
 * no other input or state.
 */
package com.quavalio.powerapp.other_binary24;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenSourceActivity extends Activity{
    private TextView sourceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.opensource_activity);

        sourceText = findViewById(R.id.source_text);
        sourceText.setText(getString(R.string.open_sourceAUIL) + "\n" +
                        getString(R.string.open_sourceGCM) + "\n" +
                        getString(R.string.open_sourceJericho) + "\n" +
                        getString(R.string.open_sourceSupport) + "\n" +
                        getString(R.string.open_sourceCore) + "\n" +
                        getString(R.string.open_sourceBottom) + "\n"
        );

    }
}
