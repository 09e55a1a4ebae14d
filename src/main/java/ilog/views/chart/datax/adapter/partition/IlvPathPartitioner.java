package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * A partitioner based on a string column.
 * 
 * <p>
 * This class lets you build a cluster tree from a data table with a
 * column that is string-valued and contains paths, such as file paths,
 * hierarchical names, URLs, or anything that looks like a file system path.
 * 
 * <p>
 * In your client programs, instances of this class are created by
 * {@link IlvPathPartitionerFactory}.
 */
public class IlvPathPartitioner extends
		IlvColumnValuePartitioner<IlvPathClusterId> {

	private String separatorString;
	private int[] separatorCodePoints;

	private boolean skipLeadingSeparators;
	private boolean skipTrailingSeparators;

	private int maxDepth;

	private boolean acceptIncompletePath;

	private void setSeparators(String s) {
		separatorString = s;
		int i, count;
		for (count = 0, i = 0; i < s.length(); count++) {
			int codePoint = s.codePointAt(i);
			i += Character.charCount(codePoint);
		}
		separatorCodePoints = new int[count];
		for (count = 0, i = 0; i < s.length(); count++) {
			int codePoint = s.codePointAt(i);
			separatorCodePoints[count] = codePoint;
			i += Character.charCount(codePoint);
		}
	}

	private boolean isSeparator(int codePoint) {
		int count = separatorCodePoints.length;
		for (int i = 0; i < count; i++) {
			if (separatorCodePoints[i] == codePoint) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Classifier
	 */
	private class Classifier implements IlvClassifier<IlvPathClusterId> {
		private int depth; // depth of the cluster this classifier will create

		Classifier(int depth) {
			this.depth = depth;
		}

		int getNextDepth() {
			return depth + 1;
		}

		@Override
		public IlvPathClusterId classify(Object child) {
			Object childValue = getModel().getValueAt(child, getColumnIndex());
			String path = preprocess(
					(childValue != null ? childValue.toString()
							: "")); //$NON-NLS-1$
			if (path != null) {
				int length = path.length();
				int i = 0;
				if (skipLeadingSeparators) {
					while (i < length) {
						int codePoint = path.codePointAt(i);
						if (isSeparator(codePoint)) {
							i += Character.charCount(codePoint);
						} else {
							break;
						}
					}
				}
				for (int j = 0; j < depth; j++) {
					while (i < length) {
						int codePoint = path.codePointAt(i);
						if (isSeparator(codePoint)) {
							break;
						} else {
							i += Character.charCount(codePoint);
						}
					}
					while (i < length) {
						int codePoint = path.codePointAt(i);
						if (isSeparator(codePoint)) {
							i += Character.charCount(codePoint);
						} else {
							break;
						}
					}
				}
				int iChar = i;
				while (i < length) {
					int codePoint = path.codePointAt(i);
					if (isSeparator(codePoint)) {
						break;
					} else {
						i += Character.charCount(codePoint);
					}
				}
				int iFileEnd = i;
				if (skipTrailingSeparators) {
					while (i < length) {
						int codePoint = path.codePointAt(i);
						if (isSeparator(codePoint)) {
							i += Character.charCount(codePoint);
						} else {
							break;
						}
					}
				}

				if (iFileEnd - iChar > 0) {
					// the last component of the path only forms a cluster
					// when acceptIncompletePath is set
					if (acceptIncompletePath || !(i >= length)) {
						return new IlvPathClusterId(getModel(), getColumn(),
											   path.substring(0, iFileEnd),
											   path.substring(iChar, iFileEnd));
					}
				}
			}
			return null;
		}

		@Override
		public void dispose() {
			
		}

	}

	protected String preprocess(String path) {
		return path;
	}

	// IlvPartitioner implementation
	@Override
	public IlvClassifier<IlvPathClusterId> createClassifier(Object model,
										  IlvClassifier createdFrom,
										  IlvClusterId parentClusterID) {
		int depth = (createdFrom != null ? ((Classifier) createdFrom)
				.getNextDepth() : 0);
		if (depth >= maxDepth) {
			return null;
		}
		return new Classifier(depth);
	}

	// constructors
	public IlvPathPartitioner(IlvObjectModelWithColumns model,
					   IlvDataColumnInfo column,
					   String separators,
					   boolean skipLeadingSeparators,
					   boolean skipTrailingSeparators,
					   int maxDepth,
					   boolean acceptIncompletePath) {
		super(model, column);
		setSeparators(separators);
		this.skipLeadingSeparators = skipLeadingSeparators;
		this.skipTrailingSeparators = skipTrailingSeparators;
		this.maxDepth = maxDepth;
		this.acceptIncompletePath = acceptIncompletePath;
	}

}
