/*
 * Models one command-line option of a tool, read from an option node. NAME gives the command, TIP
 * the display name and HELP the description. Optional ARG, ALIAS, PREFERREDALIAS and METADATA
 * children fill in the rest. Metadata that is not inline is looked up in a side file beside the
 * source document. The generate methods turn these fields into command text and tooltip text.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.File;
import java.net.URI;

import org.w3c.dom.Node;

public class Option extends AOption {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The argument that this option takes.
   */
  public final Arg arg;

  /**
   * The type.
   */
  public final String type;

  /**
   * The alias.
   */
  public final String alias;

  /**
   * The preferred alias, if any.
   */
  public final String preferredAlias;

  /**
   * The command name.
   */
  public final String command;

  /**
   * The description.
   */
  public final String description;

  /**
   * The metadata, if any.
   */
  public MetaData metaData;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  public Option(final Node node, final Tool tool) {
    super(node, tool);
    // These run after super(node), so this.tag is already set when extractMetaData builds the side
    // file name from it.
    this.arg = extractArg(node);
    this.type = extractType(node);
    this.alias = extractAlias(node);
    this.preferredAlias = extractPreferredAlias(node);
    this.command = extractCommand(node);
    this.description = extractDescription(node);
    this.metaData = extractMetaData(node);
  }

  // ====================================================================================================
  // API
  // ====================================================================================================

  /**
   * Returns true if this option is command line only.
   */
  public boolean isCommandLineOnly() {
    return "cmdline".equals(this.type);
  }

  /**
   * Returns the preferred alias if any, otherwise the command name.
   */
  public String generateDefaultCommand() {
    
    // NAME '--opt' with PREFERREDALIAS '-o' gives '-o'; without a preferred alias it gives
    // '--opt'.
    String command = this.command;
    if (null != this.preferredAlias) {
      command = this.preferredAlias;
    }
    
    return command;
  }

  /**
   * Generates the full command (with a trailing '=' for long options taking an argument).
   */
  public String generateFullCommand() {
    // Choice-list metadata makes the whole command the ${value} placeholder, ignoring name and
    // aliases.
    if ((null != this.metaData) && MetaData.TYPE__CHOICELIST.equals(this.metaData.type)) {
      return "${value}";
    } 
      
    String command = generateDefaultCommand();
    
    if (null != this.arg) {
      // Only long forms get '=': '--opt' with an arg becomes '--opt=', while '-o' stays '-o', and
      // an option without ARG is left as is.
      if (command.startsWith("--")) {
        command += "=";
      }
    }

    return command;
  }

  /**
   * Generates the alias list.
   */
  public String generateAliasList() {
    // The command comes first, then the alias if any: NAME '--opt' with ALIAS '-o' gives '--opt,
    // -o'. Because alias falls back to the preferred alias, the preferred alias may appear here
    // too.
    final StringBuilder sb = new StringBuilder(this.command);
    if (null != this.alias) {
      sb.append(new StringBuilder(", ").append(this.alias).toString());
    }
    return sb.toString();
  }

  /**
   * Generates tooltip text.
   */
  public String generateTooltipText() {
    // The separator is written pre-escaped. After it comes the HELP text, or the TIP name when
    // HELP is missing or empty, e.g. 'Aliases: --opt, -o&lt;BODY&gt;Enable x'.
    final StringBuilder sb = new StringBuilder(new StringBuilder("Aliases: ").append(generateAliasList()).append("&lt;BODY&gt;").toString());
    if (null != this.description) {
      sb.append(this.description);
    } else {
      sb.append(this.name);
    }
    return sb.toString();
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the name.
   */
  @Override
  protected String extractName(final Node node) {
    // use the tip
    assert null != XMLUtils.findChildNode(node, "TIP");
    // Called from the AObject constructor, so the display name comes from TIP while NAME is kept
    // separately as the command.
    return XMLUtils.getText(XMLUtils.findChildNode(node, "TIP"));
  }

  /**
   * Extracts the arg.
   */
  private Arg extractArg(final Node node) {
    final Node argNode = XMLUtils.findChildNode(node, "ARG");
    if (null == argNode) {
      return null;
    }

    return Arg.create(argNode);
  }

  /**
   * Extracts the type.
   */
  private String extractType(final Node node) {
    assert null != XMLUtils.findChildNode(node, "TYPE");
    return XMLUtils.getText(XMLUtils.findChildNode(node, "TYPE"));
  }

  /**
   * Extracts the alias.
   */
  private String extractAlias(final Node node) {
    final Node aliasNode = XMLUtils.findChildNode(node, "ALIAS");
    if (null == aliasNode) {
      // Without ALIAS the preferred alias doubles as alias, so alias is null only when both are
      // missing.
      return extractPreferredAlias(node);
    }

    return XMLUtils.getText(aliasNode);
  }

  /**
   * Extracts the preferred alias.
   */
  private String extractPreferredAlias(final Node node) {
    final Node aliasNode = XMLUtils.findChildNode(node, "PREFERREDALIAS");
    if (null == aliasNode) {
      return null;
    }

    return XMLUtils.getText(aliasNode);
  }

  /**
   * Extracts the command.
   */
  private String extractCommand(final Node node) {
    assert null != XMLUtils.findChildNode(node, "NAME");
    return XMLUtils.getText(XMLUtils.findChildNode(node, "NAME"));
  }

  /**
   * Extracts the description.
   */
  private String extractDescription(final Node node) {
    final Node descriptionNode = XMLUtils.findChildNode(node, "HELP");

    // A missing or empty HELP becomes null, which makes the tooltip fall back to the name.
    if (null == descriptionNode) {
      return null;
    }

    final String text = XMLUtils.getText(descriptionNode);

    if (null == text) {
      return null;
    }

    if (0 == text.length()) {
      return null;
    }

    return text;
  }

  /**
   * Extracts the metadata.
   */
  private MetaData extractMetaData(final Node node) {
    MetaData result = null;

    final Node metadataNode = XMLUtils.findChildNode(node, "METADATA");
    if (null != metadataNode) {
      result = MetaData.create(metadataNode);
    } else {
      try {
        // The document URI is turned into a file path; a document with no URI throws here and,
        // like any failure in this block, leaves the result null.
        final File inputFile = new File(new URI(node.getOwnerDocument().getDocumentURI()).getSchemeSpecificPart());

        String inputFileName = inputFile.getName();
        inputFileName = inputFileName.substring(0, inputFileName.indexOf(".xml"));
        // For a document named 'abc.def.xml' the two cuts give 'abc.def' then 'abc'; a name
        // lacking '.xml' or a further dot makes substring throw, which also yields null.
        inputFileName = inputFileName.substring(0, inputFileName.lastIndexOf('.'));

        // The side file is metadata/<tag>__<base>.xml beside the document, e.g. tag OPT_X with
        // base 'abc' gives metadata/OPT_X__abc.xml.
        final File optionMetadataFile = new File(inputFile.getParentFile(), new StringBuilder("metadata/").append(this.tag).append("__").append(inputFileName).append(".xml").toString());
        // A missing side file leaves the option without metadata; an empty one also yields null
        // from MetaData.create.
        if (optionMetadataFile.isFile()) {
          result = MetaData.create(optionMetadataFile);
        }
      } catch (final Exception e) {
        // ignored
      }
    }

    return result;
  }

}
