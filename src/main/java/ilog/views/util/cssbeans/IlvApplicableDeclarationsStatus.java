package ilog.views.util.cssbeans;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of one application of declarations to a bean: the properties
 * already set, which later declarations for them do not set again.
 */
public class IlvApplicableDeclarationsStatus {

    private final Set<String> applied = new HashSet<String>();

    /** Tells whether the property was set under this status. */
    public boolean isApplied(String propertyName) {
        return applied.contains(propertyName);
    }

    /** Records that the property was set. */
    public void setApplied(String propertyName) {
        applied.add(propertyName);
    }
}
