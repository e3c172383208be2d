/*
 * Hands a styled text pane the views it lays out, swapping in a centring box for the root section
 * so the ratio reaches it.
 */
package xyz.renvitro.launcher.ui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

// Lays the section out in a CenteredBoxView; every other element gets StyledEditorKit's own view.
public class CenterStyledViewFactory implements ViewFactory {

    /**
     * Shared by all instances; paragraphs, runs and other elements get the standard styled views.
     */
    private static final ViewFactory styled = new StyledEditorKit().getViewFactory();

    private double ratio;

    public CenterStyledViewFactory(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public View create(Element element) {
        if (AbstractDocument.SectionElementName.equals(element.getName())) {
            return new CenteredBoxView(element, View.Y_AXIS, ratio);
        }
        return styled.create(element);
    }

}
