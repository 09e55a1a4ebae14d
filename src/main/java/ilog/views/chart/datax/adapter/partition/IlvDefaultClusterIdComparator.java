/*
 * Orders cluster ids with locale-aware collation when a locale is set and both ids are string ids,
 * or both are path ids. In every other case it falls back to the first id's own compareTo. The
 * collator is created on first use and cached, and equality and hashing depend only on the class
 * and the locale.
 */
package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

/**
 * A composite <code>Comparator</code> that compares <code>IlvCluster</code>s 
 * attached to instances of <code>IlvClusterId</code>.
 * <p>Here is the algorithm used :
 * <ol>
 * <li> If a locale is specified and both identifiers are
 * <code>IlvStringClusterId</code>s, or both are
 * <code>IlvPathClusterId</code>s, the text is sorted according to the
 * collator of that locale.
 * <li> Otherwise, the first <code>IlvClusterId</code> is taken as a
 * <code>Comparable</code> and its <code>compareTo</code> method is invoked,
 * its result taken as the result of the comparison.
 * </ol>
 */

public class IlvDefaultClusterIdComparator 
    implements Comparator<IlvClusterId>, Serializable 
{
  /**
   * Constructs a new <code>IlvDefaultClusterIdComparator</code> for which 
   * comparisons will be based only on the intrinsic ordering of each
   * {@link IlvClusterId} instance.
   * <p>This means that if the intrinsic <code>compareTo</code> method of a
   * {@link IlvClusterId} is based on the internal <code>String</code>s
   * values, then the comparison will be based on the inherent ordering of
   * characters as defined in the Unicode specification.
   */
  public IlvDefaultClusterIdComparator() {
    // A null locale is what turns collation off in compare, which is why the other constructors
    // reject null.
    this.locale = null;
  }
  
  /**
   * Creates a new <code>IlvDefaultClusterIdComparator</code> for which
   * comparisons of <code>IlvStringClusterId</code> and
   * <code>IlvPathClusterId</code> instances will be based on the specified
   * locale. Any other instance of {@link IlvClusterId} will delegate the
   * computation of the result to its {@link Comparable#compareTo(Object)}
   * method.
   * @param locale The locale for which the heuristics will consider this 
   * parameter.
   */
  public IlvDefaultClusterIdComparator(Locale locale) {
    if (locale == null)
      throw(new IllegalArgumentException("null locale"));
    this.locale = ULocale.forLocale(locale);
  }
  
  /**
   * Creates a new <code>IlvDefaultClusterIdComparator</code> for which
   * comparisons of <code>IlvStringClusterId</code> and
   * <code>IlvPathClusterId</code> instances will be based on the specified
   * locale. Any other instance of {@link IlvClusterId} will delegate the
   * computation of the result to its {@link Comparable#compareTo(Object)}
   * method.
   * @param locale The locale for which the heuristics will consider this 
   * parameter.
   */
  public IlvDefaultClusterIdComparator(ULocale locale) {
    if (locale == null)
      throw(new IllegalArgumentException("null locale"));
    this.locale = locale;
  }
  
  
  /**
   * Compares the two specified <code>IlvClusterId</code> objects for order.
   * @param c1 the first <code>IlvClusterId</code> object to be compared 
   * @param c2 the second <code>IlvClusterId</code> object to be compared
   * @return a negative integer, zero, or a positive integer  as the first 
   * argument is less than, equal to, or greater than the second.
   * @throws ClassCastException if both objects cannot be compared one with
   * each other.
   */
  public int compare(IlvClusterId c1, IlvClusterId c2) {
    // implements the comparaison if a collator instance is used
    if (locale != null) {
      // Collation applies only when both ids are of the same one of the two types; a string id
      // compared with a path id falls through to compareTo.
      if (c1 instanceof IlvStringClusterId && c2 instanceof IlvStringClusterId)
        return ((IlvStringClusterId)c1).collate(
            (IlvStringClusterId)c2, getCollator());
      else if (c1 instanceof IlvPathClusterId && c2 instanceof IlvPathClusterId)
        return ((IlvPathClusterId)c1).collate(
            (IlvPathClusterId)c2, getCollator());
    }
    // Because of the unchecked cast, an id that is not Comparable fails here with
    // ClassCastException. Ids whose compareTo refuses the pair, such as date ids of different
    // fields, throw their own exception.
    @SuppressWarnings("unchecked")
    Comparable<IlvClusterId> comparable = (Comparable<IlvClusterId>)c1;
    return comparable.compareTo(c2);
  }
  
  /**
   * Tests the other instance for equality. This method compares the class
   * and locale properties of both objects.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof IlvDefaultClusterIdComparator) {
      IlvDefaultClusterIdComparator casted = (IlvDefaultClusterIdComparator)o;
      // Comparing the exact classes keeps a subclass instance from equaling an instance of this
      // class, so equals stays symmetric.
      return getClass() == casted.getClass() && 
          (locale != null ? locale.equals(casted.locale): casted.locale == null);
    } else
      return false;
  }
  
  @Override
  public int hashCode() {
    // Equal comparators share a locale and therefore hash alike; the constant only offsets the
    // locale hash.
    return 563263521 + (locale != null ? locale.hashCode(): 0);
  }
  
  private Collator getCollator() {
    Collator collator = this.collator;
    // Built on the first collated comparison and reused afterwards; a comparator created without a
    // locale never builds one.
    if (collator == null)
      collator = this.collator = Collator.getInstance(locale);
    return collator;
  }
  
  /**
   * Null means no collation; the value is fixed at construction.
   */
  private final ULocale locale;
  /**
   * Cached by getCollator and not part of equals or hashCode.
   */
  private transient Collator collator;
}
