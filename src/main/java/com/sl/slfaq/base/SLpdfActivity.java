/*
 * Shows a PDF from the app's assets whose asset name the caller passes as a string extra under
 * PDF_FILE_NAME_KEY. It opens on page 1 with the minimap hidden.
 */
package com.sl.slfaq.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.pdfview.PDFView;
import com.sl.slfaq.R;

public class SLpdfActivity extends AppCompatActivity {

    public static final String PDF_FILE_NAME_KEY = "PDF_FILE_NAME_KEY";
    PDFView pdfView;
    String pdfFileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slpdf);
        pdfView = findViewById(R.id.sl_pdf_pdfview);

        pdfFileName = getIntent().getStringExtra(PDF_FILE_NAME_KEY);
        pdfView.fromAsset(pdfFileName)
                .defaultPage(1)
                .showMinimap(false)
                .load();
    }
}
