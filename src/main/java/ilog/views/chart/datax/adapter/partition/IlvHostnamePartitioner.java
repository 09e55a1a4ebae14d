/*
 * Groups rows hierarchically by the text of one column, read either as a dotted address of up to
 * four numbers of at most 255 or as a dot-separated host name. Each classifier handles one level.
 * Addresses are grouped by their leading numbers, one more per level, and names by their trailing
 * labels, one more per level. Levels continue through the parent's index, and classify returns
 * null once the text has no part for its level.
 */
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * A partitioner that groups its data according to the hierarchical structure of a hostname.
 **/

public class IlvHostnamePartitioner
  extends IlvColumnValuePartitioner<IlvPathClusterId>
{
  public IlvClassifier<IlvPathClusterId>
  createClassifier(
      Object row,
      IlvClassifier parent,
      IlvClusterId clusterId) {
    // A classifier is always created here. The depth is limited only by classify returning null
    // for parts beyond the text.
    int i = (parent != null) ? ((Classifier)parent).getNextIndex() : 0;
    return new Classifier(i);
  }
  
  public IlvHostnamePartitioner(IlvObjectModelWithColumns model, 
                                IlvDataColumnInfo column) {
    super(model, column);
  }
  
  private class Classifier implements IlvClassifier<IlvPathClusterId> {
    
    Classifier(int partIndex) {
      this.partIndex = partIndex;
    }
    
    // Returns the part index that will be used by the classifier of the
    // child level in a multilevel partitioning
    int getNextIndex() {
      return partIndex + 1;
    }
    
    public void dispose() {
    }
    
    public IlvPathClusterId classify(Object row) {
      Object value =
        getModel().getValueAt(row, getColumnIndex());
      // A null value is treated as empty text, which yields no cluster.
      String column = "";
      if (value != null)
        column = value.toString();
      if (column != null) {
        int length = column.length();
        // recognize an IP address
        if (length > 0) {
          int start = 0;
          int end = -1;
          int nd1start = -1;
          int nd1 = -1;
          int nd1end = 0;
          int nd2start = -1;
          int nd2 = -1;
          int nd2end = -1;
          int nd3start = -1;
          int nd3 = -1;
          int nd3end = -1;
          int nd4start = - 1;
          int nd4 = -1;
          int nd4end = -1;
          
          // Each number is parsed as decimal digits and must not exceed 255. end records where the
          // last valid number stopped, so it equals the length only when the whole string is one
          // to four such dot-separated numbers, as with "10.0" but not "10." or "12abc".
          int i = start;
          // first number
          if (i < length) {
            char c = column.charAt(i);
            if (c >= '0' && c <= '9') {
              nd1start = i;
              nd1 = 0;
              while (i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                nd1 = nd1 * 10 + (c - '0');
                i++;
                // Parsing stops once the value passes 255, and end stays at the previous valid
                // number, short of the length, so the text is not taken as an address.
                if (nd1 > 255)
                  break;
              }
              if (nd1 <= 255) {
                nd1end = i;
                end = i;
                // second number
                if (i < length && column.charAt(i) == '.' &&
                    ++i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                  nd2start = i;
                  nd2 = 0;
                  while (i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                    nd2 = nd2 * 10 + (c - '0');
                    i++;
                    if (nd2 > 255)
                      break;
                  }
                  if (nd2 <= 255) {
                    nd2end = i;
                    end = i;
                    // third number
                    if (i < length && column.charAt(i) == '.' &&
                        ++i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                      nd3start = i;
                      nd3 = 0;
                      while (i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                        nd3 = nd3 * 10 + (c - '0');
                        i++;
                        if (nd3 > 255)
                          break;
                      }
                      if (nd3 <= 255) {
                        nd3end = i;
                        end = i;
                        // fourth number
                        if (i < length && column.charAt(i) == '.' &&
                            ++i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                          nd4start = i;
                          nd4 = 0;
                          while (i < length && (c = column.charAt(i)) >= '0' && c <= '9') {
                            nd4 = nd4 * 10 + (c - '0');
                            i++;
                            if (nd4 > 255)
                              break;
                          }
                          if (nd4 <= 255) {
                            nd4end = i;
                            end = i;
                          }
                        }                        
                      }                      
                    }
                  }
                }
              }
            }  
          }
          // This is an IP address only if the numbers span the whole string
          if (end == length) {            
            if (partIndex == 0) {
              // First octet
              if (nd1end >= 0)
                return new IlvPathClusterId(
                    getModel(),
                    getColumn(),
                    column.substring(start, nd1end),
                    Integer.toString(nd1));
              else
                return null;
            }
            else if (partIndex == 1) {
              // First + second
              if (nd2end >= 0)
                return new IlvPathClusterId(
                    getModel(),
                    getColumn(),
                    column.substring(start, nd2end),
                    Integer.toString(nd2));
              else
                return null;
            }
            else if (partIndex == 2) {
              // First + second + third
              if (nd3end >= 0)
                return new IlvPathClusterId(
                    getModel(),
                    getColumn(),
                    column.substring(start, nd3end),
                    Integer.toString(nd3));
              else
                return null;
            }
            else if (partIndex == 3) {
              // First + second + third + fourth = full IP address
              if (nd4end >= 0)
                return new IlvPathClusterId(
                    getModel(),
                    getColumn(),
                    column.substring(start, nd4end),
                    Integer.toString(nd4));
              else
                return null;
            }
            else
              return null;
          }
          // Not an IP address. If the string contains "..", forget it.
          if (length > 0 && column.indexOf("..") < 0) {
            // Text containing ".." gets no cluster at any level. Otherwise names grow from the
            // right: level n steps back over n dots to find end, and start is just after the dot
            // before it. With "a.b.c", level 0 gives path "c" named "c", level 1 gives path "b.c"
            // named "b", level 2 gives path "a.b.c" named "a", and level 3 runs out of dots and
            // returns null.
            end = length;
            for (int j = 0; j < partIndex && end > 0; ++j) {
              end = column.lastIndexOf('.', end - 1);
              if (end < 0)
                break;
            }
            if (end > 0) {
              start = column.lastIndexOf('.', end - 1) + 1;
              return new IlvPathClusterId(
                  getModel(),
                  getColumn(),
                  column.substring(start, length),
                  column.substring(start, end));
            } else
              return null;
          }        
        }
      }
      return null;
    }
    
    /**
     * The level this classifier handles: the index of the number within an address, or the count
     * of labels taken from the right of a name.
     */
    private int partIndex;
   }
  
}
