package ilog.views.chart;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * An item of a chart legend: a symbol followed by a label.
 */
public abstract class IlvLegendItem extends JComponent {

    private static final int SYMBOL_WIDTH = 20;
    private static final int SYMBOL_HEIGHT = 12;
    private static final int GAP = 5;

    private final String label;

    /**
     * Creates a legend item.
     * @param label The label.
     */
    public IlvLegendItem(String label) {
        this.label = label;
    }

    /**
     * Draws the symbol of the item.
     * @param g The graphics context.
     * @param r The area of the symbol.
     */
    public abstract void drawSymbol(Graphics g, Rectangle r);

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(SYMBOL_WIDTH + GAP + fm.stringWidth(label) + 2,
                             Math.max(SYMBOL_HEIGHT, fm.getHeight()) + 4);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        int h = getHeight();
        drawSymbol(g, new Rectangle(0, (h - SYMBOL_HEIGHT) / 2, SYMBOL_WIDTH, SYMBOL_HEIGHT));
        FontMetrics fm = getFontMetrics(getFont());
        g.setFont(getFont());
        g.setColor(getForeground());
        g.drawString(label, SYMBOL_WIDTH + GAP, (h - fm.getHeight()) / 2 + fm.getAscent());
    }
}
