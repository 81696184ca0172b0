/*
 * Shows a three-column grid of app entries only when the JSON text saved under CONST.RESPONSE in
 * preferences parses to a non-empty object. In that case the grid is made visible and the
 * no-connection text is hidden. Otherwise both views keep the visibility the layout gives them.
 */
package ringtone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentApp extends Fragment {
    private RecyclerView recyclerview;
    private TextView tvNoConn;
    private Preference mPreference;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_app_listview, container, false);
        tvNoConn = v.findViewById(R.id.txtNoInternet);
        // The preference file is looked up through CONST.MAIN_ACTIVITY_THIS, not through this
        // fragment's context.
        mPreference = new Preference(CONST.MAIN_ACTIVITY_THIS);
        recyclerview = v.findViewById(R.id.recyclerView);
        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Preference.getString returns null for a key that was never stored, so the grid is only
        // attempted once some response has been saved.
        if (mPreference.getString(CONST.RESPONSE) != null) {
            setAdapter();
        }
        return v;
    }

    /**
     * Parses the stored text again. An empty object such as {} leaves the views unchanged, and
     * text that fails to parse is only printed.
     */
    void setAdapter() {
        try {
            JSONObject jsonObj = new JSONObject(mPreference.getString(CONST.RESPONSE));
            if (jsonObj.length() != 0) {
                AdapterApp adapterApp = new AdapterApp();
                recyclerview.setAdapter(adapterApp);
                recyclerview.setVisibility(View.VISIBLE);
                tvNoConn.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
