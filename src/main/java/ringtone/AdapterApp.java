/*
 * Lists other apps from the server response cached in Preference as cards, in random order, each
 * opening its store page when tapped. The constructor parses the stored JSON once into GSApp
 * items, leaves out one fixed package id and keeps LENGTH equal to the number of items kept.
 * Binding builds each icon address from the response's base url and the item's icon name.
 */
package ringtone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterApp extends RecyclerView.Adapter<AdapterApp.ViewHolder> {

    private ArrayList<GSApp> APP_ARRAY_LIST;
    private String ICON_URL;
    /**
     * Starts as the full apps array length and is lowered for each skipped entry, so it matches
     * the list size that getItemCount reports.
     */
    private int LENGTH = 0;

    class ViewHolder extends RecyclerView.ViewHolder {

        View LAYOUT;
        RelativeLayout RELATIVE_LAYOUT;
        CardView CARD_VIEW;
        TextView TXT_HEADER;
        ImageView IMAGE_VIEW;

        ViewHolder(View mView) {
            super(mView);
            this.LAYOUT = mView;
            this.RELATIVE_LAYOUT = mView.findViewById(R.id.item_view);
            this.CARD_VIEW = mView.findViewById(R.id.card_view);
            this.TXT_HEADER = mView.findViewById(R.id.app_name);
            this.IMAGE_VIEW = mView.findViewById(R.id.app_icon);
        }
    }

    AdapterApp() {
        // Reads the response that GetAppDataViaAsyncTask stored, through the activity held in
        // CONST.MAIN_ACTIVITY_THIS.
        Preference mPreference = new Preference(CONST.MAIN_ACTIVITY_THIS);
        String APP_NAME = "";
        String APP_ICON = "";
        String APP_ID = "";

        try {
            JSONObject jsonObj = new JSONObject(mPreference.getString(CONST.RESPONSE));
            LENGTH = jsonObj.getJSONArray(CONST.APPS).length();
            ICON_URL = jsonObj.getString("url");

            // Created before the loop, so a parse error inside the loop still leaves an empty or
            // partly filled list.
            APP_ARRAY_LIST = new ArrayList<>();

            int j = 0;
            // The do-while body runs once even for an empty array. getJSONObject(0) then throws,
            // the catch handles it and LENGTH is already 0.
            do {
                if (!jsonObj.getJSONArray(CONST.APPS).getJSONObject(j).getString(CONST.ID).equalsIgnoreCase("com.pixel.android.romantictone")) {
                    APP_NAME = jsonObj.getJSONArray(CONST.APPS).getJSONObject(j).getString(CONST.NAME);
                    APP_ICON = jsonObj.getJSONArray(CONST.APPS).getJSONObject(j).getString(CONST.IC);
                    APP_ID = jsonObj.getJSONArray(CONST.APPS).getJSONObject(j).getString(CONST.ID);

                    APP_ARRAY_LIST.add(new GSApp(APP_NAME, APP_ICON, APP_ID));
                } else {
                    // With 5 entries where one has the skipped id, LENGTH ends at 4 and the list
                    // holds 4 items.
                    --LENGTH;
                }

                ++j;
            } while (j < jsonObj.getJSONArray(CONST.APPS).length());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shuffles once per adapter instance, so the order changes each time the adapter is built,
        // not on each bind.
        Collections.shuffle(APP_ARRAY_LIST);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // For example, a base url ending in "/icons/" and an icon name "a1" give "/icons/a1.png"
        // after the base.
        String imageFullPath = ICON_URL + APP_ARRAY_LIST.get(position).getIC() + ".png";

        // fetch downloads the icon into Picasso's cache only. The offline load below then shows it
        // from cache, so an icon appears once it is cached, for example on a later bind.
        Picasso.get()
                .load(imageFullPath)
                .fetch();

        Picasso.get()
                .load(imageFullPath)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(holder.IMAGE_VIEW);

        holder.TXT_HEADER.setText(APP_ARRAY_LIST.get(position).getNAME());

        final String APP_ID = APP_ARRAY_LIST.get(position).getPKG_ID();
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppInGooglePlay(APP_ID);
            }
        };

        // All three views share one listener, so a tap anywhere on the card opens the same store
        // page.
        holder.RELATIVE_LAYOUT.setOnClickListener(mOnClickListener);
        holder.CARD_VIEW.setOnClickListener(mOnClickListener);
        holder.IMAGE_VIEW.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getItemCount() {
        return LENGTH;
    }

    private void openAppInGooglePlay(String APP_ID) {
        try {
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.MARKET_URL + APP_ID));
            // NEW_TASK is set because the intent may be started from outside an activity context
            // in other callers.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CONST.MAIN_ACTIVITY_THIS.startActivity(mIntent);
        } catch (ActivityNotFoundException anfe) {
            // Falls back to the web store address when no app handles the market link.
            CONST.MAIN_ACTIVITY_THIS.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.GOOGLE_PLAY + APP_ID)));
        }
    }
}
