/*
 * Subclass of the Radaee PDF viewer activity: it initialises the engine with licence values from
 * string resources and turns off debug mode.
 */
package com.torlavia.academy_lib;

import com.radaee.pdf.Global;
import com.radaee.reader.PDFViewAct;

public class ActivityPDF extends PDFViewAct {

    @Override
    protected void initPdfEngine() {
        Global.Init(this, 0, getString(R.string.pdf_license_company), getString(R.string.pdf_license_email), getString(R.string.pdf_license_key));
        Global.debug_mode = false;
    }

}
