package ilog.views.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.border.Border;

/**
 * Paints a text label, with an optional background and border, in the font
 * of a component.
 */
public class IlvLabelRenderer implements Serializable {

    private Color background;
    private Border border;
    private Color foreground = Color.darkGray;

    /**
     * Sets the background color.
     * @param background The color, <code>null</code> for a transparent background.
     */
    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * Sets the border.
     * @param border The border, <code>null</code> for none.
     */
    public void setBorder(Border border) {
        this.border = border;
    }

    private Insets getInsets(Component c) {
        return border != null ? border.getBorderInsets(c) : new Insets(0, 1, 0, 1);
    }

    /**
     * Returns the size of a label.
     * @param c The component whose font is used.
     * @param text The text.
     */
    public Dimension getSize(Component c, String text) {
        FontMetrics fm = c.getFontMetrics(c.getFont());
        Insets in = getInsets(c);
        return new Dimension(fm.stringWidth(text) + in.left + in.right,
                             fm.getHeight() + in.top + in.bottom);
    }

    /**
     * Paints a label in a rectangle of the size {@link #getSize} returns.
     * @param c The component whose font is used.
     * @param g The graphics context.
     * @param text The text.
     * @param r The bounds of the label.
     */
    public void paintLabel(Component c, Graphics g, String text, Rectangle r) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        if (border != null) {
            border.paintBorder(c, g, r.x, r.y, r.width, r.height);
        }
        Insets in = getInsets(c);
        FontMetrics fm = c.getFontMetrics(c.getFont());
        g.setFont(c.getFont());
        g.setColor(foreground);
        g.drawString(text, r.x + in.left, r.y + in.top + fm.getAscent());
    }
}
