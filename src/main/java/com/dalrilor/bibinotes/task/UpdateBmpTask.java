package com.dalrilor.bibinotes.task;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

//延时更新页面bitmap
public class UpdateBmpTask {
	Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			if (updatebijipage != null && updatebijipage.size() > 0) {
				int t = updatebijipage.get(0);
				updatebijipage.remove(0);
				new AppAsyncTask.UpdatePageBmpTask(context).execute(t);
			}
			handler.postDelayed(this, 5000 * 10);
		}

	};
	Handler handler = new Handler();
	Context context;

	public UpdateBmpTask(Context context) {
		this.context = context;
		// Runs every 5000 * 10 = 50,000 ms, starting after construction; each run takes the head of
		// the list and reposts itself.
		handler.postDelayed(updateRunnable, 5000 * 10);
	}

	List<Integer> updatebijipage = new ArrayList<Integer>();

}
