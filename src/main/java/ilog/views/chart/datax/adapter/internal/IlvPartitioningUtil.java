package ilog.views.chart.datax.adapter.internal;

import ilog.views.chart.datax.adapter.partition.IlvClassifier;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvPartitioner;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;

import javax.swing.tree.TreePath;

public class IlvPartitioningUtil {
	private static final boolean ENABLED = true;

	/**
	 * Specifies an contract that defines all the operations that any partitioning algorithm
	 * needs to implement in order to be used by the framework.
	 */
	public static
	abstract
	class PartitioningAlgorithm
	{
		/** Creates a new empty instance for holding the partitioning page link data for a tree node. */
		public abstract IlvTreeNodeLinks createTreeNodeData();
	
		/** Called once to fill the root instance for holding the partitioning page data of the root of the tree */
		public abstract void fillRootNodeData(IlvTreeNodeLinks data);
	
		/**
		 * Called once to fill the instance that will hold the partitioning page data of a sub-cluster
		 * when it has been created by a distributing page.
		 * @param data the data to fill
		 * @param sampleEventData a sample event data from the sub-cluster (may be null in case there is none for this sub-cluster)
		 * @param partitionIdPath the partition id path of the cluster
		 * @param distributingPageIndex the index of the distributing page that has creating this sub-cluster
		 * @param distributingPage distributing page that has creating this sub-cluster
		 * @param distributingPageClassifier classifier of the parent
		 * @param partitionId partition id of the sub-node
		 */
		public abstract void fillSubclusterNodeData(
			IlvTreeNodeLinks data,
			Object sampleEventData,
			TreePath partitionIdPath, int distributingPageIndex,
			IlvPartitioner distributingPage,
			IlvClassifier distributingPageClassifier,
			IlvClusterId partitionId);
	
		/**
		 * Called once to fill the instance that will hold the partitioning page data of the ungrouped cluster.
		 * Does nothing by default.
		 * @param data the data to fill
		 */
		public void fillUngroupedNodeData(IlvTreeNodeLinks data) {
		}
		
		public abstract void doClassify(IlvTreeNodeLinks nodeData,
				Object event, ClassifyResult resPt);
		
		public abstract void addPartitionerListener(PartitionerListener l);
	
		/** Remove a partition listener. */
		public abstract void removePartitionerListener(PartitionerListener l);
		
	}
	
	static
	class NoopPartitioning extends PartitioningAlgorithm {
		
		NoopPartitioning() {
		}
	
		public
		IlvTreeNodeLinks createTreeNodeData() {
			return new IlvTreeNodeLinks(); // no data in the page link, no computed data
		}
	
		@Override
		public
		void fillRootNodeData(IlvTreeNodeLinks data) {
		}
	
		@Override
		public
		void fillSubclusterNodeData(IlvTreeNodeLinks data,
						Object sampleEventData, TreePath partitionIdPath,
						int distributingPageIndex, IlvPartitioner distributingPage,
						IlvClassifier distributingPageClassifier, IlvClusterId partitionId) {
		}
	
		@Override
		public void doClassify(IlvTreeNodeLinks nodeData,
				Object event, ClassifyResult resPt) {
			// no partitioner: always on the main path
			resPt._id = null;
			resPt._history = null;
		}
	
		@Override
		public
		void addPartitionerListener(PartitionerListener l) {
		}
	
		@Override
		public
		void removePartitionerListener(PartitionerListener l) {
		}
		
	}


	static
	class SimplePartitioning extends PartitioningAlgorithm {
		private IlvPartitioner partitioner;
		
		SimplePartitioning(IlvPartitioner partitioner) {
			this.partitioner = partitioner;
		}
	
		public
		IlvTreeNodeLinks createTreeNodeData() {
			return new TreeNodeData();
		}
	
		@Override
		public
		void fillRootNodeData(IlvTreeNodeLinks data) {
			TreeNodeData d = (TreeNodeData)data;
			d.classifier = partitioner.createClassifier(null, null, null); 
		}
	
		@Override
		public
		void fillSubclusterNodeData(IlvTreeNodeLinks data,
						Object sampleEventData, TreePath partitionIdPath,
						int distributingPageIndex, IlvPartitioner distributingPage,
						IlvClassifier distributingPageClassifier, IlvClusterId partitionId) {
			TreeNodeData d = (TreeNodeData)data;
			d.classifier = partitioner.createClassifier(sampleEventData, distributingPageClassifier, partitionId);
		}
	
		private
		static class TreeNodeData extends IlvTreeNodeLinks {
			IlvClassifier classifier; 	
			TreeNodeData() {
			}
		}
		
		@Override
		public
		void doClassify(IlvTreeNodeLinks nodeData,
				Object event, ClassifyResult resPt) {
			
			IlvClassifier classifier = ((TreeNodeData)nodeData).classifier;
			
			resPt._distLevel = 0;
			resPt._distPartitioner = partitioner;
			resPt._classifier = classifier;
			resPt._id = classifier != null ? classifier.classify(event) : null;
			resPt._history = null;
		}
	
		@Override
		public
		void addPartitionerListener(PartitionerListener l) {
			partitioner.addPartitionerListener(l);
		}
	
		@Override
		public
		void removePartitionerListener(PartitionerListener l) {
			partitioner.removePartitionerListener(l);
		}
		
	}
	

	static
	class MultiplePartitioning extends PartitioningAlgorithm {
		private IlvPartitioner[] partitioners;
		
		MultiplePartitioning(IlvPartitioner[] partitioners) {
			this.partitioners = partitioners;
		}
	
		private
		static class TreeNodeData extends IlvTreeNodeLinks {
			int level; // in page count or cluster tree level up to the root
			int classifiedLevel; // -1 = not yet done
			TreePath path; // as a cache to return the node path 
			IlvClassifier[] classifiers; // indexed by level - given in tree level (<= level)
			TreePath[] paths; // indexed by level - given in tree level (< level)
			Object data;
			TreeNodeData() {
			}
		}
	
		public
		IlvTreeNodeLinks createTreeNodeData() {
			return new TreeNodeData();
		}
	
		@Override
		public
		void fillRootNodeData(IlvTreeNodeLinks links) {
			TreeNodeData dataPt = (TreeNodeData)links;
			dataPt.level = 0;
			dataPt.classifiedLevel = -1;
			     // not a problem even if the last partitioner(s) do not associate classifiers to 
			     // every level: createClassifier can return null on those levels.
			dataPt.path = null;
			dataPt.classifiers = emptyClassifiers;
			dataPt.paths = emptyPaths;
			dataPt.data = null;
		}
	
		@Override
		public
		void fillSubclusterNodeData(IlvTreeNodeLinks data,
				Object sampleEventData, TreePath partitionIdPath,
				int distributingPageIndex, IlvPartitioner distributingPage,
				IlvClassifier distributingPageClassifier,
				IlvClusterId partitionId) {
			TreeNodeData dataPt = (TreeNodeData)data;
			
			dataPt.level = distributingPageIndex;
			dataPt.classifiedLevel = distributingPageIndex - 1;
			dataPt.path = partitionIdPath;
			dataPt.classifiers = emptyClassifiers;
			dataPt.paths = emptyPaths;
			dataPt.data = sampleEventData;
		}
		
		private
		static class ClassifierInfo {
			final IlvPartitioner partitioner;
			final IlvClassifier classifier;
			IlvClusterId clusterId;
	
			ClassifierInfo(IlvPartitioner partitioner,
					IlvClassifier classifier, IlvClusterId clusterId) {
				this.partitioner = partitioner;
				this.classifier = classifier;
				this.clusterId = clusterId;
			}
		}
		
		private static IlvClassifier[] emptyClassifiers = new IlvClassifier[0];
		private static TreePath[] emptyPaths = new TreePath[0];
		
		@Override
		public
		void doClassify(IlvTreeNodeLinks links, Object event,
				ClassifyResult resPt) {
			TreeNodeData dataPt = (TreeNodeData)links;
			TreePath ipath = dataPt.path;
			
			for (int l = dataPt.level; l != partitioners.length; l++) {
				IlvPartitioner partitioner = partitioners[l];
				IlvClassifier classifier;
				
				if (l > dataPt.classifiedLevel) {
					assert dataPt.classifiedLevel == l - 1;
					IlvClassifier parentClassifier = null;
					IlvClusterId parentId = null;
					
					// search parent classifier
					for(TreePath path = ipath; path != null; path = path.getParentPath()){
						ClassifierInfo info = (ClassifierInfo)path.getLastPathComponent(); 
						if (info.partitioner == partitioner) {
							parentClassifier = info.classifier;
							parentId = info.clusterId;
							break;
						}
					}
					
					classifier = partitioner.createClassifier(dataPt.data, parentClassifier, parentId);
					
					int idx = l - dataPt.level;
					
					if (idx >= dataPt.classifiers.length) {
						IlvClassifier[] classifiers = new IlvClassifier[idx + 1];
						System.arraycopy(dataPt.classifiers, 0, classifiers, 0, dataPt.classifiers.length);
						dataPt.classifiers = classifiers; 
					}
					dataPt.classifiers[idx] = classifier;
					
					dataPt.classifiedLevel = l;
				} else {
					int idx = l - dataPt.level;
					classifier = (idx < dataPt.classifiers.length) ? dataPt.classifiers[idx] : null;
				}
				
				if (classifier != null) {
					IlvClusterId id = classifier.classify(event);
	
					if (id != null) {
						ClassifierInfo info = new ClassifierInfo(partitioner, classifier, id); 
						TreePath path = ipath != null					
										? ipath.pathByAddingChild(info) 
										: new TreePath(info);
						// go for a deeper level for this event
						resPt._distLevel = l;
						resPt._distPartitioner = partitioner;
						resPt._classifier = classifier;
						resPt._id = id;
						resPt._history = path;
						return;
					} else {
						int idx = l - dataPt.level;
						if (idx >= dataPt.paths.length || dataPt.paths[idx] == null) {
							ClassifierInfo info = new ClassifierInfo(partitioner, classifier, null); 
							ipath = ipath != null					
								? ipath.pathByAddingChild(info) 
								: new TreePath(info);	
								
							// update the cache
							if (idx >= dataPt.paths.length) {
								TreePath[] paths = new TreePath[idx + 1];
								System.arraycopy(dataPt.paths, 0, paths, 0, dataPt.paths.length);
								dataPt.paths = paths; 
							}
							dataPt.paths[idx] = ipath;
						} else {
							ipath = idx < dataPt.paths.length ? dataPt.paths[idx] : null;
						}
					}
				}
			}
			
			resPt._id = null;
			resPt._history = ipath;
		}
	
		@Override
		public
		void addPartitionerListener(PartitionerListener l) {
			for(int i = 0; i < partitioners.length; i++) {
				partitioners[i].addPartitionerListener(l);		
			}
		}
	
		@Override
		public
		void removePartitionerListener(PartitionerListener l) {
			for(int i = partitioners.length - 1; i >= 0; --i){
				partitioners[i].removePartitionerListener(l);		
			}
		}
		
	}

	/**
	 * Result pointer filled by {@link PartitioningAlgorithm#doClassify(IlvTreeNodeLinks, Object, ClassifyResult)}
	 * with the classification result of an event.
	 * The classification result is a {@link IlvClusterId} allowing to know in which partition the classified
	 * event belongs to. 
	 * Implementation note: a return pointer is used to avoid object creation.
	 */
	public static final class ClassifyResult {

		/**
		 * The level of the cluster hosting the event that was traversed before the classification of the event
		 * (value 0 = root cluster).
		 */
		public int _distLevel;
		
		
		public IlvPartitioner _distPartitioner;
		public IlvClassifier _classifier;
		
		/**
		 * The classification result of the classified event (= {@link IlvClusterId} allowing to know in which partition the classified
		 * event belongs to) if a partition match has been found, or null if no partition match
		 * has been found.
		 */
		public IlvClusterId _id;
		
		// ends (non-null) with the last _id in case of nested partitioning
		public TreePath _history; 
	
		public 
		ClassifyResult()
		{}
		
	}

	
	public static
	PartitioningAlgorithm createPartitioningAlgorithm(IlvPartitioner[] partitioners) {
		if (partitioners.length == 0)
			return new NoopPartitioning();
		if (partitioners.length == 1)
			return new SimplePartitioning(partitioners[0]);
		return new MultiplePartitioning(partitioners);
	}


	public static
	PartitioningAlgorithm createPartitioningAlgorithm(IlvPartitioner partitioner) {
		return new SimplePartitioning(partitioner);
	}
	
}
