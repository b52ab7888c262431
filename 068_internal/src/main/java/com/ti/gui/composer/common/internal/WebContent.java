/*
 * Builds URIs for HTML pages bundled under the plugin's WebContents folder, resolving each page to
 * a file URL once and caching it by page name. A lazily created singleton holds the cache;
 * page-specific methods append one query parameter to the cached URI, and getCommonPagesURI picks
 * one of them by keyword.
 */
package com.ti.gui.composer.common.internal;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;

public class WebContent {

  private static WebContent instance = null;
  /**
   * Maps a page file name to its resolved external URI; entries are added only by getURI.
   */
  private HashMap<String, String> cache = new HashMap<String, String>();

  /**
   * Get the single instance of Web Content.
   * 
   * @return the single instance of Web Content.
   */
  public synchronized static WebContent getInstance() {
    if (instance == null) {
      instance = new WebContent();
    }
    return instance;
  }

  private WebContent() {
  }

  public String getProgressURI(String status) {
    return new StringBuilder(getURI("progress.html")).append("?status=").append(status).toString();
  }

  public String getErrorURI(String message) {
    // The message goes under the same "status" key the progress page uses.
    return new StringBuilder(getURI("error_message.html")).append("?status=").append(message).toString();
  }

  public String getPreviewURI(String src) {
    return new StringBuilder(getURI("preview.html")).append("?src=").append(src).toString();
  }

  /**
   * For example, ("progress", "Loading") yields the progress page URI plus "?status=Loading"; an
   * unknown keyword or non-String data gives about:blank.
   */
  public String getCommonPagesURI(String param, Object data) {
    if ("progress".equals(param) && data instanceof String) { 
      return getProgressURI((String) data);
    }
    if ("error".equals(param) && data instanceof String) {
      return getErrorURI((String) data);
    }
    if ("preview".equals(param) && data instanceof String) {
      return getPreviewURI((String) data);
    }
    return "about:blank"; //$NON-NLS-1$
  }

  private String getURI(String name) {
    if (cache.get(name) == null) {
      URL url = GCCommonPlugin.getDefault().getBundle().getEntry(new StringBuilder("WebContents/").append(name).toString());
      try {
        // If the conversion fails, the error is logged and the bundle entry URL itself is cached
        // and returned.
        url = FileLocator.toFileURL(url);
      } catch (IOException e) {
        GCCommonPlugin.log(e);
      }
      String uri = url.toExternalForm();
      cache.put(name, uri);
    }
    return cache.get(name);
  }

  public String getXULRunnerErrorURI() {
    return getURI("xulrunner_error.html");
  }
}
