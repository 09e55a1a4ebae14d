package ilog.views.chart.datax.adapter.connector;

import ilog.views.chart.datax.adapter.IlvPropertyConnector;

import java.beans.PropertyChangeListener;
import java.util.Map;

/**
 * A connector to use with objects of the <code>java.util</code> collection 
 * framework. This connector supports interface <code>Map</code>.
 * It returns and changes the values of keys of the map. It is not
 * able to listen to property change and, as a consequence, objects
 * are considered as non-variable.
 * 
 * @see IlvPropertyConnector
 */
public class IlvCollectionsConnector implements IlvPropertyConnector {

	public Object getObjectProperty(Object object, String property) {
		if (object instanceof Map) {
			Map map = (Map) object;
			return map.get(property);
		}
		return null;
	}

	public void setObjectProperty(Object object, String property, Object value) {
		if (object instanceof Map) {
			Map map = (Map) object;
			map.put(property, value);
		}
	}

	public boolean supportsPerObjectPropertyChangeListener() {
		return false;
	}

	public void addPropertyChangeListener(Object object,
			PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(Object object,
			PropertyChangeListener listener) {
	}

	public boolean supportsGlobalPropertyChangeListener() {
		return false;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}
}
