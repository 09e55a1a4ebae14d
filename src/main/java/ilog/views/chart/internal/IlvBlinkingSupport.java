/*
 * Tracks the blinking drawing resources that a component uses, and tells each resource whether it
 * is in use, which depends on whether the component is showing. Registering a resource adds or
 * removes it and notifies it at once. A hierarchy listener, attached only while at least one
 * resource is registered, notifies every resource again when the showing state changes. A redraw
 * repaints the component, and both blinking periods are fixed at 500.
 */
package ilog.views.chart.internal;

import ilog.views.util.java2d.IlvBlinkingDrawingResource;
import ilog.views.util.java2d.IlvBlinkingObject;
import ilog.views.util.java2d.IlvBlinkingObjectOwner;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * An implementation of IlvBlinkingObject to support by blinking drawing
 * resources.
 */
public class IlvBlinkingSupport implements IlvBlinkingObject {

    private final Component component;

    /**
     * Null until the first resource is added; as a list it keeps duplicates, so adding one
     * resource twice stores it twice and each remove drops one entry.
     */
    private Collection<IlvBlinkingDrawingResource> resources;

    /**
     * Created once and reused, so the instance removed from the component is the same one that was
     * added.
     */
    private transient HierarchyListener hierarchyListener;

    /**
     * Create an IlvBlinkingSupport instance.
     * @param component The source area we want to observe.
     */
    public IlvBlinkingSupport(Component component) {
        this.component = component;
    }

    private boolean hasResources() {
        return resources != null && resources.size() > 0;
    }

    private HierarchyListener getHierarchyListener() {
        if (hierarchyListener == null) {
            hierarchyListener = new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent event) {
                    // Only changes in showing state matter; other hierarchy changes are ignored.
                    if ((event.getChangeFlags() &
                            HierarchyEvent.SHOWING_CHANGED) != 0) {
                        boolean showing = component.isShowing();
                        if (resources != null) {
                            for (Iterator iterator = resources.iterator();
                                    iterator.hasNext();) {
                                IlvBlinkingDrawingResource resource =
                                    (IlvBlinkingDrawingResource)iterator.next();
                                resource.notifyUsed(
                                    IlvBlinkingSupport.this, showing);
                            }
                        }
                    }
                }
            };
        }
        return hierarchyListener;
    }

    /**
     * Register/unregister blinking resource.
     * @param removed The removed IlvBlinkingDrawingResource, may be null.
     * @param added The added IlvBlinkingDrawingResource, may be null.
     */
    public void registerBlinkingResource(Object removed, Object added) {
        // Compared with the count after the update, so the listener is added on the step from zero
        // resources to one and removed on the step from one to zero; replacing the only resource
        // keeps one and leaves the listener alone.
        boolean hadResources = hasResources();
        if (removed instanceof IlvBlinkingDrawingResource) {
            IlvBlinkingDrawingResource resource =
                (IlvBlinkingDrawingResource) removed;
            // Resources are told they are used only while the component shows, so they are told
            // unused only then too.
            if (component.isShowing()) {
                resource.notifyUsed(this, false);
            }
            if (resources != null) {
                resources.remove(resource);
            }
        }
        if (added instanceof IlvBlinkingDrawingResource) {
            IlvBlinkingDrawingResource resource =
                    (IlvBlinkingDrawingResource) added;
            if (resources == null) {
                resources = new ArrayList<IlvBlinkingDrawingResource>();
            }
            resources.add(resource);
            if (component.isShowing()) {
                resource.notifyUsed(this, true);
            }
        }
        boolean hasResources = hasResources();
        if (hasResources != hadResources) {
            if (hasResources) {
                component.addHierarchyListener(getHierarchyListener());
            } else {
                // Having had resources means the listener was attached through
                // getHierarchyListener, so the field is set.
                assert hierarchyListener != null;
                component.removeHierarchyListener(hierarchyListener);
            }
        }
    }

    @Override
    public void blinkingStateOn(boolean on) {
    }

    @Override
    public void reDraw() {
        // Asks AWT to schedule a repaint of the whole component.
        component.repaint();
    }

	@Override
	public long getBlinkingOnPeriod() {
		// Fixed on and off periods of equal length, whatever the component.
		return 500L;
	}

	@Override
	public long getBlinkingOffPeriod() {
		return 500L;
	}

	@Override
	public IlvBlinkingObjectOwner getBlinkingObjectOwner() {
		return null;
	}
}
