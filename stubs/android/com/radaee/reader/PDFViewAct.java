/*
 * Stand-in for the Radaee PDF viewer activity (a licensed renderer that can't be had here): it
 * asks its subclass to initialise the engine and, the licence being refused, says so and closes.
 */
package com.radaee.reader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.radaee.pdf.Global;

public class PDFViewAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPdfEngine();
        if (!Global.isLicensed()) {
            Toast.makeText(this, "PDF licence refused: " + getIntent().getStringExtra("PDFPath"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected void initPdfEngine() {
    }
}
