package xyz.renvitro.launcher.ui;

import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

public class CenterEditorKit extends StyledEditorKit {

    private static final long serialVersionUID = -1494767865811574522L;

    private double ratio;

    public CenterEditorKit(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public ViewFactory getViewFactory() {
        return new CenterStyledViewFactory(ratio);
    }

}
