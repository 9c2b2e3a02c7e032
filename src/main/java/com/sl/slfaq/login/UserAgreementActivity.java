/*
 * Shows the bundled yonghuxieyi.pdf asset in a PDFView, loaded in onCreate right after the view is
 * found, starting at page 1 with the minimap hidden.
 */
package com.sl.slfaq.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.joanzapata.pdfview.PDFView;
import com.sl.slfaq.R;

public class UserAgreementActivity extends AppCompatActivity {
    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        pdfView=findViewById(R.id.user_agreement_pdfview);
        initview();
    }
    public void initview(){
        pdfView.fromAsset("yonghuxieyi.pdf").defaultPage(1).showMinimap(false).load();//加载
    }
}
