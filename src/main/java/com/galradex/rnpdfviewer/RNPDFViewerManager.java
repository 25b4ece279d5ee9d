package com.galradex.rnpdfviewer;

import android.support.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * Exposes PDFView to JS under REACT_CLASS.
 */
public class RNPDFViewerManager extends SimpleViewManager<PDFView> {

    public static final String REACT_CLASS = "RNPDFViewerManager";

    @Override
    public PDFView createViewInstance(ThemedReactContext context) {
        return new PDFView(context, null);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Each new filePath prop builds a File from it and loads that file into the view with default
     * options. A null filePath loads nothing.
     */
    @ReactProp(name = "filePath")
    public void setSrc(PDFView pdfView, @Nullable String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);

        pdfView.fromFile(file).load();
    }
}
