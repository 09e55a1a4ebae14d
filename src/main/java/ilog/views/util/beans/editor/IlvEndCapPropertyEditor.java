package ilog.views.util.beans.editor;

import java.awt.BasicStroke;

/**
 * A property editor for the end caps of strokes: <code>butt</code>,
 * <code>round</code> and <code>square</code> are
 * {@link BasicStroke#CAP_BUTT}, {@link BasicStroke#CAP_ROUND} and
 * {@link BasicStroke#CAP_SQUARE}.
 */
public class IlvEndCapPropertyEditor extends IlvIntTagsPropertyEditor {

    public IlvEndCapPropertyEditor() {
        super(new String[] { "butt", "round", "square" },
              new int[] { BasicStroke.CAP_BUTT, BasicStroke.CAP_ROUND, BasicStroke.CAP_SQUARE });
    }
}
