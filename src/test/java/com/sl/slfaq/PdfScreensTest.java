/*
 * Checks that the user agreement, privacy policy, registration agreement and guide screens each
 * show their PDF view over an asset starting with the "%PDF-" header. The login buttons start
 * SLpdfActivity with the file name under PDF_FILE_NAME_KEY. An intent that names an asset not in
 * the package makes setup throw.
 */
package com.sl.slfaq;

import android.app.Activity;
import android.content.Intent;

import com.sl.slfaq.base.SLpdfActivity;
import com.sl.slfaq.login.LoginActivity;
import com.sl.slfaq.login.RegisterActivity;
import com.sl.slfaq.login.UserAgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static com.sl.slfaq.RegisterTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

public class PdfScreensTest extends AppTestBase {
    /** The screen shows its PDF view, and the asset it reads is a PDF. */
    static void assertShowsPdf(Activity screen, int viewId, String asset) throws Exception {
        assertNotNull(screen.findViewById(viewId));
        // Only the five header bytes are read; a short read fails the first assertion before the
        // header is compared.
        byte[] head = new byte[5];
        try (InputStream in = screen.getAssets().open(asset)) {
            assertEquals(5, in.read(head));
        }
        assertEquals("%PDF-", new String(head, "US-ASCII"));
    }

    @Test
    public void agreementPrivacyAndGuideOpenTheirAssetPdfs() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_yonghu_xieyi_btn).performClick();
        // next asserts the started class and builds the screen with the very intent the button
        // sent, so the extra read from it is the one the login screen chose.
        SLpdfActivity pdf = next(login, SLpdfActivity.class);
        assertEquals("yonghuxieyi.pdf", pdf.getIntent().getStringExtra(SLpdfActivity.PDF_FILE_NAME_KEY));
        assertShowsPdf(pdf, R.id.sl_pdf_pdfview, "yonghuxieyi.pdf");
        login.findViewById(R.id.login_yinsi_zhengce_btn).performClick();
        pdf = next(login, SLpdfActivity.class);
        assertEquals("yinsizhengce.pdf", pdf.getIntent().getStringExtra(SLpdfActivity.PDF_FILE_NAME_KEY));
        assertShowsPdf(pdf, R.id.sl_pdf_pdfview, "yinsizhengce.pdf");

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.register_agree_btn).performClick();
        // The register screen's agreement opens its own UserAgreementActivity rather than
        // SLpdfActivity, but over the same agreement asset.
        assertShowsPdf(next(register, UserAgreementActivity.class), R.id.user_agreement_pdfview, "yonghuxieyi.pdf");
        assertShowsPdf(Robolectric.buildActivity(MyGuideActivity.class).setup().get(), R.id.user_instruction_pdfview,
                "instructions.pdf");

        Intent missing = new Intent(RuntimeEnvironment.getApplication(), SLpdfActivity.class)
                .putExtra(SLpdfActivity.PDF_FILE_NAME_KEY, "missing.pdf");
        // Building the screen for a name that is not a packaged asset must throw a
        // RuntimeException rather than open.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(SLpdfActivity.class, missing).setup());
    }
}
