package com.ti.ccstudio.system.setup.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.internal.content.ContentMessages;
import org.eclipse.core.internal.content.XMLRootHandler;
import org.eclipse.core.internal.runtime.RuntimeLog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.XMLContentDescriber;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A describer for system setup files based on a simple criteria (check for a particular root
 * element).
 *
 */
public class SystemSetupDescriber extends XMLContentDescriber {

    /**
     * Two constants with the same role; the field below is left unset, so no particular DTD is
     * required.
     */
    private static final String DTD_TO_FIND = "dtd"; //$NON-NLS-1$
    private static final String ELEMENT_TO_FIND = "element"; //$NON-NLS-1$
    private String dtdToFind = null;

    private String elementToFind = "configurations"; //$NON-NLS-1$

    /**
     * VALID only when the content parses and both the root name and the DTD match; a root that is
     * present but different gives INDETERMINATE, not INVALID.
     */
    private int checkCriteria(InputSource contents) throws IOException {

        // if any source content is available,
        // try to parse it
        XMLRootHandler xmlHandler = new XMLRootHandler(elementToFind != null);
        try {
            if (!xmlHandler.parseContents(contents))
                // not enough to find even the root element
                return INDETERMINATE;
        } catch (SAXException e) {
            // content that cannot be parsed is not a system setup file
            return INVALID;
        } catch (ParserConfigurationException e) {
            // A parser that cannot be configured is logged under the content type bundle and
            // rethrown unchecked, so it is not mistaken for non-matching content.
            String message = ContentMessages.content_parserConfiguration;
            // this is a coding/configuration error - errors should be logged
            RuntimeLog.log(new Status(IStatus.ERROR, "org.eclipse.core.contenttype", 0, message, e)); //$NON-NLS-1$
            throw new RuntimeException(message);
        }
        // check the root element and the DTD against the expected values
        if (elementToFind != null && !elementToFind.equals(xmlHandler.getRootName()))
            return INDETERMINATE;
        if (dtdToFind != null && !dtdToFind.equals(xmlHandler.getDTD())) {
            return INDETERMINATE;
        }
        return VALID;
    }

    @Override
    public int describe(InputStream contents, IContentDescription description) throws IOException {
        // The base class has already read the stream; reset rewinds it so the root element can be
        // parsed from the start, which needs a stream that supports mark and reset.
        if (super.describe(contents, description) == INVALID)
            return INVALID;
        contents.reset();
        return checkCriteria(new InputSource(contents));
    }

    @Override
    public int describe(Reader contents, IContentDescription description) throws IOException {
        if (super.describe(contents, description) == INVALID)
            return INVALID;
        contents.reset();
        return checkCriteria(new InputSource(contents));
    }
}
