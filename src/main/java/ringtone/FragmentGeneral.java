/*
 * Lists the ringtones of one category in a vertical list, with the category chosen through
 * setIndex before the view is built. Pausing and resuming both refresh the rows and halt the
 * player that AdapterDialog controls through static calls.
 */
package ringtone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentGeneral extends Fragment {

	public RecyclerView recyclerview;
	public AdapterDialog ringtoneAdapter;
	int category = 0;

	/**
	 * Must be called before onCreateView, because category is only read when the adapter is built.
	 * A later call does not change the list.
	 */
	public void setIndex(int index) {
		category = index;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recycler_list_view, container, false);
		recyclerview = v.findViewById(R.id.recyclerView);
		recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// The int is turned into a string key, so index 2 becomes "2".
		ringtoneAdapter = new AdapterDialog(CONST.getByCategory(category + ""));
		recyclerview.setAdapter(ringtoneAdapter);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		ringtoneAdapter.notifyDataSetChanged();
		AdapterDialog.pausePlayer();
		AdapterDialog.stopPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();
		ringtoneAdapter.notifyDataSetChanged();
		AdapterDialog.pausePlayer();
		AdapterDialog.stopPlayer();
		// Only onResume clears the playing name once the player is stopped; onPause leaves it as
		// it is.
		ringtoneAdapter.playingFileName = "";
	}
}
