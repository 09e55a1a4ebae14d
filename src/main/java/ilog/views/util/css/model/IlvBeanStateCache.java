package ilog.views.util.css.model;

import java.beans.PropertyDescriptor;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

/**
 * Records, for the beans it logs, the values that styling replaces, and puts
 * them back on demand.
 */
public class IlvBeanStateCache {

    private final Map<Object, Map<PropertyDescriptor, Object>> states =
        new IdentityHashMap<Object, Map<PropertyDescriptor, Object>>();

    /** Makes the interpretation record here the values it replaces. */
    public void register(IlvBeansInterpretation interpretation) {
        interpretation.stateCache = this;
    }

    /** Starts logging a bean. */
    public void add(Object bean) {
        states.putIfAbsent(bean, new LinkedHashMap<PropertyDescriptor, Object>());
    }

    /** Stops logging a bean and forgets its recorded values. */
    public void remove(Object bean) {
        states.remove(bean);
    }

    /** Tells whether a bean is logged. */
    public boolean contains(Object bean) {
        return states.containsKey(bean);
    }

    /** Records the value of a property of a logged bean, unless recorded already. */
    void record(Object bean, PropertyDescriptor pd) throws ReflectiveOperationException {
        Map<PropertyDescriptor, Object> state = states.get(bean);
        if (state != null && !state.containsKey(pd) && pd.getReadMethod() != null) {
            state.put(pd, pd.getReadMethod().invoke(bean));
        }
    }

    /**
     * Puts back the recorded values of a bean.
     * @param bean The bean.
     * @param forget Whether to forget the values once put back, so that the
     *        next styling records the values anew.
     * @return <code>true</code> if there were values to put back.
     */
    public boolean restore(Object bean, boolean forget) {
        Map<PropertyDescriptor, Object> state = states.get(bean);
        if (state == null || state.isEmpty()) {
            return false;
        }
        for (Map.Entry<PropertyDescriptor, Object> entry : state.entrySet()) {
            try {
                entry.getKey().getWriteMethod().invoke(bean, entry.getValue());
            } catch (ReflectiveOperationException e) {
                LoggerFactory.getLogger(IlvBeanStateCache.class)
                    .warn("cannot restore {} of {}: {}", entry.getKey().getName(), bean, e.toString());
            }
        }
        if (forget) {
            state.clear();
        }
        return true;
    }
}
