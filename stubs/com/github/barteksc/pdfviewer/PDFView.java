package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Stand-in for AndroidPdfViewer's PDFView, a PDF renderer that no registry serves: a plain View
 * that keeps the file it was told to load as its document and draws nothing.
 */
public class PDFView extends View {
  /**
   * Says which document to load and loads it.
   */
  public class Configurator {
    private final File file;

    private Configurator(File file) {
      this.file = file;
    }

    public void load() {
      document = file;
    }
  }

  private File document;

  public PDFView(Context context, AttributeSet set) {
    super(context, set);
  }

  public Configurator fromFile(File file) {
    return new Configurator(file);
  }

  public File getDocument() {
    return document;
  }
}
