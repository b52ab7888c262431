/*
 * Carries one piece of option metadata as a type string plus text. It is built either from the
 * text of an XML node or from a whole file whose characters are XML-escaped while reading. Both
 * factories return null instead of an object when no text is found. A missing type falls back to
 * rulelist in the constructor.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Node;

public class MetaData {

  // ====================================================================================================
  // CONSTANTS
  // ====================================================================================================

  /**
   * rulelist type.
   */
  public static final String TYPE__RULELIST = "rulelist";

  /**
   * choicelist type.
   */
  public static final String TYPE__CHOICELIST = "choicelist";

  /**
   * scale type.
   */
  public static final String TYPE__SCALE = "slider";

  /**
   * oneof type.
   */
  public static final String TYPE__ONEOF = "oneof";

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The metadata type.
   */
  public final String type;

  /**
   * The metadata data.
   */
  public final String data;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Factory method (from XML node).
   */
  public static MetaData create(final Node node) {
    // The type attribute may be absent; a null type becomes rulelist in the constructor.
    final String type = extractType(node);
    final String data = extractData(node);

    // Null and empty text both yield no metadata at all, so callers must expect a null result.
    if (null == data) {
      return null;
    }

    return new MetaData(type, data);
  }

  /**
   * Factory method (from XML file).
   */
  public static MetaData create(final File file) {
    // The file is read character by character with XML special characters escaped, so the content
    // is kept as escaped text; for example a<b becomes a&lt;b.
    FileReader r = null;
    final StringWriter w = new StringWriter();
    int c = -1;
    try {
      r = new FileReader(file);
      // read returns one character at a time and -1 at end of stream, which ends the loop.
      while (-1 != (c = r.read())) {
        switch (c) {
          case '&':
            w.write("&amp;");
            break;
          case '<':
            w.write("&lt;");
            break;
          case '>':
            w.write("&gt;");
            break;
          case '"':
            w.write("&quot;");
            break;
          default:
            w.write(c);
            break;
        }
      }
    } catch (final Exception e) {
      // Any failure while opening or reading, a missing file included, gives null; the finally
      // block still closes the reader.
      return null;
    } finally {
      try {
        if (null != r) {
          // Errors on close are swallowed so they cannot replace the result already chosen.
          r.close();
        }
      } catch (final IOException e) {
        // ignored
      }
    }

    // An empty file produces no metadata, matching the node factory's handling of empty text.
    if (0 == w.getBuffer().length()) {
      return null;
    }

    // A file carries no type, so metadata read from a file is always of type rulelist.
    return new MetaData(null, w.toString());
  }

  /**
   * Constructs instances.
   */
  public MetaData(final String type, final String data) {
    this.type = null != type ? type : TYPE__RULELIST;
    this.data = data;
  }

  // ====================================================================================================
  // OBJECT CONTRACT
  // ====================================================================================================

  /**
   * Returns the data.
   */
  @Override
  public String toString() {
    // Returns the text unchanged, so concatenating a MetaData into a string inserts its data.
    return this.data;
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the type.
   */
  private static String extractType(final Node node) {
    return XMLUtils.getAttribute(node, "type");
  }

  /**
   * Extracts the data (XML text).
   */
  private static String extractData(final Node node) {
    final String text = XMLUtils.getText(node);

    if (null == text) {
      return null;
    }

    // Empty text is folded into null so create treats it like a missing body.
    if (0 == text.length()) {
      return null;
    }

    return text;
  }
}
