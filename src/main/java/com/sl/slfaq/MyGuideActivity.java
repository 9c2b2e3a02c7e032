/*
 * Screen that shows the bundled instructions.pdf asset in a PDF viewer, opened at page 1 with the
 * minimap hidden, with an up button enabled in the action bar.
 */
package com.sl.slfaq;

import android.os.Bundle;

import com.joanzapata.pdfview.PDFView;
import com.sl.slfaq.base.BaseCompatActivity;

public class MyGuideActivity extends BaseCompatActivity {
    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_guide);
        getActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        pdfView = findViewById(R.id.user_instruction_pdfview);
        initview();
    }

    public void initview(){
        pdfView.fromAsset("instructions.pdf").
                defaultPage(1)
                .showMinimap(false)
                .load();
    }
}
