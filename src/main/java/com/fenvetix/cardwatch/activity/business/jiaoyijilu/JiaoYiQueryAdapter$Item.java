package com.fenvetix.cardwatch.activity.business.jiaoyijilu;

/**
 * One flat list row: viewType 0 is a detail, 1 a section header; indexes point into the adapter's
 * records.
 */
public class JiaoYiQueryAdapter$Item {
	
		public JiaoYiQueryAdapter$Item(int viewType) {
			this.viewType = viewType;
		}
		
		public final int viewType;
		public int groupIndex;
		public int detailIndex;
		public int sectionPosition;
}
