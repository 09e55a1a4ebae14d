package ilog.views.util.beans.editor;

import java.awt.BasicStroke;

/**
 * A property editor for the line joins of strokes: <code>miter</code>,
 * <code>round</code> and <code>bevel</code> are
 * {@link BasicStroke#JOIN_MITER}, {@link BasicStroke#JOIN_ROUND} and
 * {@link BasicStroke#JOIN_BEVEL}.
 */
public class IlvLineJoinPropertyEditor extends IlvIntTagsPropertyEditor {

    public IlvLineJoinPropertyEditor() {
        super(new String[] { "miter", "round", "bevel" },
              new int[] { BasicStroke.JOIN_MITER, BasicStroke.JOIN_ROUND, BasicStroke.JOIN_BEVEL });
    }
}
