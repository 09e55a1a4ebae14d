package ilog.views.chart;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;

/**
 * A legend item where the symbol is represented by an icon.
 * <p>The icon is clipped to the symbol area of the legend item
 * and centered in it.
 */
public class IlvIconLegendItem extends IlvLegendItem
{
    private Icon icon;

    /**
     * Creates a legend item with the specified label and icon.
     * @param label  The label.
     * @param icon The icon.
     */
    public IlvIconLegendItem(String label, Icon icon)
    {
        super(label);
        this.icon = icon;
    }

    /**
     * @return The icon associated with the legend item.
     */
    public final Icon getIcon()
    {
        return icon;
    }

    /**
     * Sets the icon associated with the legend item.
     * @param icon  The new icon.
     */
    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    /**
     * Draws the symbol icon.
     * @param g  The graphics context.
     * @param r  The area where the symbol icon is painted.
     */
    @Override
    public void drawSymbol(Graphics g, Rectangle r)
    {
        if (icon == null)
            return;

        Shape prevClip = g.getClip();
        try {
            g.clipRect(r.x, r.y, r.width + 1, r.height + 1);
            int iw = icon.getIconWidth();
            int ih = icon.getIconHeight();
            icon.paintIcon(this,
                           g,
                           r.x + (r.width - iw)/2,
                           r.y + (r.height - ih)/2);
        }
        finally {
            g.setClip(prevClip);
        }
    }
}
