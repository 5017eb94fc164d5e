/*
 * Keeps a process-wide first-in, first-out queue of PointData in a synchronized list. Producers
 * append single points or batches. Consumers take points from the front and can peek at the newest
 * one without removing it.
 */
package com.dalrilor.bibinotes.common;

import com.dalrilor.bibinotes.model.PointData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BledataUtil {
	static List<PointData> recies_data = Collections
			.synchronizedList(new ArrayList<PointData>());

	public static void pointpushAll(List<PointData> pointDatas) {
		recies_data.addAll(pointDatas);
	}

	public static void pointpush(PointData pdf) {
		recies_data.add(pdf);
	}

	public static PointData pointpop() {
		PointData pointdata = null;
		// An empty queue gives null instead of throwing, both here and in getlast.
		if (recies_data.size() > 0) {
			pointdata = recies_data.get(0);
			recies_data.remove(0);
		}
		return pointdata;
	}

	public static PointData getlast() {
		PointData pointdata = null;
		if (recies_data.size() > 0) {
			pointdata = recies_data.get(recies_data.size() - 1);
		}
		return pointdata;
	}
	
	public static int size()
	{
		return recies_data.size();
	}
}
