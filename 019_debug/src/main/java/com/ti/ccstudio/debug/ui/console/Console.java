/*
 * Supplies a message console whose page shows its text with word wrap turned on. createPage builds
 * a MyPage and requests wrap at once, before the viewer exists; the page keeps the flag and
 * applies it when its control is created. MyViewerConfiguration, MyTextHover and
 * MyInformationControl form a hover chain: a hover over the output partition finds the
 * MsgHyperLink at that offset, and the information control shows that link entry's long message.
 */
package com.ti.ccstudio.debug.ui.console;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.internal.console.IOConsolePage;
import org.eclipse.ui.internal.console.IOConsolePartition;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * Message console whose page is shown with word wrap.
 * @see org.eclipse.ui.internal.console.IOConsolePage
 */
@SuppressWarnings("restriction")
public class Console extends MessageConsole
{
    /**
     * Constructor.
     * @param name the console name
     */
    public Console(String name)
    {
        // No console type and no image; the last argument turns off automatic lifecycle calls when
        // the console manager adds or removes the console.
        super(name, null, null, false);
    }

    static class MyPage extends IOConsolePage
    {
        /**
         * Holds the requested wrap state across the gap before the viewer is created.
         */
        boolean wordWrap = false;

        public MyPage(TextConsole console, IConsoleView view)
        {
            super(console, view);
        }
        
        public void createControl(final Composite parent)
        {
            // The base class creates the viewer here, so wrap can only take effect from this
            // point.
            super.createControl(parent);
            // Reapply the word wrap setting to the new viewer.
            setWordWrap(wordWrap);
        }

        /**
         * @param wrap the wordWrap to set
         */
        public void setWordWrap(boolean wrap)
        {
            wordWrap = wrap;
            
            // Don't call if not yet created
            TextConsoleViewer x = getViewer();
            // Before createControl the viewer is null; the stored flag is applied later by
            // createControl.
            if (x == null)
            {
                return;
            }
           
            // Configuration with the detail hover; it is not applied to the viewer.
            TextSourceViewerConfiguration tsvc = new MyViewerConfiguration();
            // Queued on the display thread; the runnable reads the field when it runs, so the
            // latest requested value wins.
            ConsolePlugin.getStandardDisplay().asyncExec(
                    new Runnable()
                    {
                        public void run()
                        {
                            final TextConsoleViewer viewer = getViewer();
                            StyledText text = viewer.getTextWidget();
                            // The widget may be disposed by the time the queued runnable runs, for
                            // example when the page closes.
                            if (text != null && !text.isDisposed())
                            {
                                text.setWordWrap(wordWrap);
                            }                        
                        }
                    });
        }
    }
    
    static class MyViewerConfiguration extends TextSourceViewerConfiguration
    {
        @Override
        public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
        {
            // Appends the console output partition to the base types, so hovers are asked for for
            // it. For example, a base list of one type becomes two, with the output type last.
            final String[] baseans = super.getConfiguredContentTypes(sourceViewer);
            final String[] ans = new String[baseans.length + 1];
            System.arraycopy(baseans, 0, ans, 0, baseans.length);
            ans[baseans.length] = IOConsolePartition.OUTPUT_PARTITION_TYPE;
            return ans;
        }
        
        public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType)
        {
            // Only output text gets the message hover; null means no hover for other content
            // types.
            if (IOConsolePartition.OUTPUT_PARTITION_TYPE.equals(contentType))
            {
                return new MyTextHover(sourceViewer);
            }
            
            // No hover for all others.
            return null;
        }
    }
    
    /**
     * Simple Hover showing the details of message hyperlinks.
     */
    static class MyTextHover extends DefaultTextHover implements ITextHoverExtension, ITextHoverExtension2 {
        public MyTextHover(ISourceViewer sourceViewer) {
            super(sourceViewer);
        }

        /*
         * @see ITextHoverExtension#getHoverControlCreator()
         */
        public IInformationControlCreator getHoverControlCreator() {
            return new IInformationControlCreator() {
                /*
                 * @see org.eclipse.jface.text.IInformationControlCreator#createInformationControl(org.eclipse.swt.widgets.Shell)
                 */
                public IInformationControl createInformationControl(Shell parent) {
                    // The affordance text is shown in the status field so the user knows how to
                    // focus the hover.
                    String s = EditorsUI.getTooltipAffordanceString();
                    return new MyInformationControl(parent, s, null);
                }
            };
        }

        public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion)
        {
            // The widening cast to Object lets the check test a class type against the interface
            // parameter.
            if ((Object) textViewer instanceof TextConsoleViewer)
            {
                TextConsoleViewer x = (TextConsoleViewer) (Object) textViewer;
                // The hyperlink lookup works on a document offset, so the start of the hover
                // region picks the link.
                IHyperlink link = x.getHyperlink(hoverRegion.getOffset());
                // Only message links have details to show; returning the link itself lets setInput
                // read its entry.
                if (link instanceof MsgHyperLink)
                {
                    MsgHyperLink ml = (MsgHyperLink) link;
                    return ml;
                }
            }
            
            // All others default to null
            return null;
        }
    }
    
    /**
     * Simpler Information control
     */
    static class MyInformationControl extends DefaultInformationControl implements IInformationControlExtension2 {

        /**
         * The last hover input; it decides hasContents and may be any object.
         */
        Object myinput;

        public MyInformationControl(Shell parent, boolean isResizable)
        {
            super(parent, isResizable);
        }

        public MyInformationControl(Shell parent, String statusFieldText)
        {
            super(parent, statusFieldText);
        }

        public MyInformationControl(Shell parent, ToolBarManager toolBarManager,
                IInformationPresenter presenter)
        {
            super(parent, toolBarManager, presenter);
        }

        public MyInformationControl(Shell parent, String statusFieldText,
                IInformationPresenter presenter)
        {
            super(parent, statusFieldText, presenter);
        }

        
        /**
         * Input that is not a MsgHyperLink is kept but sets no text.
         */
        public void setInput(Object input) {
            myinput = input;
            
            // Set the entry information
            if (myinput instanceof MsgHyperLink)
            {
                MsgHyperLink myLink = (MsgHyperLink) myinput;
                MsgEntry entry = myLink.getEntry();
                setInformation(entry.getLongMessage());
            }
        }

        
        /**
         * Any non-null input counts, even one that set no text.
         */
        public boolean hasContents() {
            if (myinput != null)
            {
                return true;
            }
            
            return false;
        }

        
        public IInformationControlCreator getInformationPresenterControlCreator() {
            return new IInformationControlCreator() {
                /*
                 * @see org.eclipse.jface.text.IInformationControlCreator#createInformationControl(org.eclipse.swt.widgets.Shell)
                 */
                public IInformationControl createInformationControl(Shell parent) {
                    // The focused presenter has no toolbar and no presenter, but still reads the
                    // input through setInput.
                    DefaultInformationControl iControl = new MyInformationControl(
                            parent, (ToolBarManager) null, null);
                    return iControl;
                }
            };
        }
    }

    /*
     * @see IConsole#createPage(IConsoleView)
     */
    public IPageBookViewPage createPage(IConsoleView view)
    {
        MyPage p = new MyPage(this, view);
        // Set before the page is returned, so the wrap flag is in place by the time the view calls
        // createControl.
        p.setWordWrap(true);
        return p; 
    }

}
