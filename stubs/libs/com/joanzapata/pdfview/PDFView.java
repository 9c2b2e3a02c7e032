// Stand-in for android-pdfview's PDFView, written from this app's calls; not the library.
// Opens a PDF from the app's assets and draws its pages one under the other with the platform's
// PdfRenderer, scrolled by a vertical drag.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends View {
    private PdfRenderer renderer;
    private Bitmap[] pages = new Bitmap[0];
    private int firstPage;
    private float lastY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;
        private int defaultPage = 1;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** 1-based, as the callers pass 1 for the first page. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * The flag is ignored in this stub and no minimap is ever drawn, unlike the library, which
         * shows a minimap when it is enabled.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        /** A missing asset throws, as the real view fails on it. */
        public void load() {
            // This stub copies the asset and opens the document on the calling thread before load
            // returns, where the library decodes in the background and draws once that is done.
            File file = new File(getContext().getCacheDir(), new File(assetName).getName());
            try {
                InputStream in = getContext().getAssets().open(assetName);
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                throw new RuntimeException("cannot open asset " + assetName, e);
            }
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                pages = new Bitmap[renderer.getPageCount()];
            } catch (Throwable e) {
                // no renderer on this platform: nothing to draw
                renderer = null;
                pages = new Bitmap[0];
            }
            firstPage = Math.max(0, Math.min(defaultPage - 1, pages.length - 1));
            scrollTo(0, 0);
            invalidate();
        }
    }

    private Bitmap page(int i) {
        if (pages[i] == null && getWidth() > 0) {
            try {
                PdfRenderer.Page p = renderer.openPage(i);
                Bitmap b = Bitmap.createBitmap(getWidth(), getWidth() * p.getHeight() / p.getWidth(), Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.WHITE);
                p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                p.close();
                pages[i] = b;
            } catch (Throwable e) {
                return null;
            }
        }
        return pages[i];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int y = 0;
        for (int i = firstPage; i < pages.length; i++) {
            Bitmap b = page(i);
            if (b == null) {
                break;
            }
            canvas.drawBitmap(b, 0, y, null);
            y += b.getHeight();
        }
    }

    /**
     * Only a vertical one-finger drag scrolls in this stub; the library also zooms with a pinch
     * and pans the zoomed page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - ev.getY()));
            if (getScrollY() < 0) {
                scrollTo(0, 0);
            }
        }
        lastY = ev.getY();
        return true;
    }
}
