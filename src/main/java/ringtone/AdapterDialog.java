/*
 * Shows the bundled ringtones in a RecyclerView, lets the user preview one at a time, and lets
 * them apply a tone as ringtone, alarm, notification or contact tone, or share it. Every row
 * shares one static MediaPlayer. A play tap releases that player, requests audio focus, builds a
 * player for the row's raw resource and rebinds all rows. Binding compares each row's
 * RAW_FILE_NAME with playingFileName so that only the playing row shows the pause icon and moving
 * bars. A card tap opens a chooser; the choice is stored in CONST's SELECTED fields and then
 * passed to SetTone after a write-settings check.
 */
package ringtone;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Arrays;
import java.util.List;

public class AdapterDialog extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter instance and the static stopPlayer and pausePlayer callers act on
     * the same player; playerCreate and initMediaPlayer replace the object this field refers to.
     */
    private static MediaPlayer MEDIA_PLAYER = new MediaPlayer();
    /**
     * Name, with its .mp3 extension, of the row last started, and null after the user stops it. It
     * is not cleared when a track ends, which is why bindings also check isPlaying().
     */
    public String playingFileName;
    private List<GSRingtone> data;

    /**
     * Leaves data null, so getItemCount and onBindViewHolder need an adapter built with the list
     * constructor.
     */
    AdapterDialog() {
    }

    /**
     * Constructing an adapter releases the shared static player and swaps it for a new idle one.
     */
    AdapterDialog(List<GSRingtone> info) {
        // The list is kept by reference, so changes made to it appear only after a notify call.
        data = info;
        initMediaPlayer();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row the right layout params.
        final View rowView = layoutInflater.inflate(R.layout.recycle_header, parent, false);

        return new ListViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        final GSRingtone item = data.get(position);
        final ListViewHolder itemControllerHeader = (ListViewHolder) holder;

        itemControllerHeader.header_title.setText(item.SHOW_FILENAME);
        // Reset the recycled views to the idle look first, because a reused holder may still show
        // another row's playing state.
        itemControllerHeader.equalizer.stopBars();
        itemControllerHeader.equalizer.setVisibility(View.GONE);

        itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);
        // After a tap on "lovestory.mp3", only the row with that name passes this check while the
        // player runs; every other row keeps the reset state.
        if (isPlaying() && item.RAW_FILE_NAME.equals(playingFileName)) {
            itemControllerHeader.equalizer.animateBars();
            itemControllerHeader.equalizer.setVisibility(View.VISIBLE);
            itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
        }

        itemControllerHeader.btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Ad gate: the counter starts at 1 and grows by one per handled tap, so with
                // AD_SHOW_VAR at 6 the sixth tap shows the ad, if one is loaded, instead of
                // playing and resets the counter to 1. If no ad is loaded, the tap plays as usual.
                if (ActivityMain.interstitialAd.isLoaded() && CONST.AD_CURR_VAR >= CONST.AD_SHOW_VAR) {

                    CONST.AD_CURR_VAR = 1;
                    ActivityMain.interstitialAd.show();

                } else {

                    // A tap on the row that is already playing stops it; any other tap switches
                    // playback to this row.
                    if (isPlaying() && item.RAW_FILE_NAME.equals(playingFileName)) {
                        // Cleared before the rebind so that no row matches the playing state.
                        playingFileName = null;
                        stopPlayer();
                        itemControllerHeader.equalizer.stopBars();
                        itemControllerHeader.btn_play.setVisibility(View.VISIBLE);
                        ((ImageView) v).setImageResource(R.drawable.ic_play);
                        // The full rebind hides this row's equalizer again through
                        // onBindViewHolder.
                        notifyDataSetChanged();
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.ic_pause);
                        playingFileName = item.RAW_FILE_NAME;
                        // The previous track is stopped and released before playerCreate assigns
                        // the new player, so the two never play at once.
                        releaseMediaPlayer();

                        requestAudioFocus();
                        // raw resource name is the file name without its extension
                        int resourceId = CONST.MAIN_ACTIVITY_THIS.getResources().getIdentifier(playingFileName.substring(0, playingFileName.lastIndexOf('.')), "raw", CONST.MAIN_ACTIVITY_THIS.getPackageName());

                        // For "lovestory.mp3" the lookup name is "lovestory"; getIdentifier
                        // returns 0 when no raw resource has that name.
                        playerCreate(resourceId, new OnCompleteSong());
                        // Rebinding all rows lets the previously playing row drop its pause icon
                        // and lets this row start its bars.
                        notifyDataSetChanged();
                    }

                    // Counted only on taps that did not show the ad.
                    CONST.AD_CURR_VAR = CONST.AD_CURR_VAR + 1;

                }
            }

            // When the track ends, isPlaying() turns false, so the rebind puts every row back to
            // the play icon even though playingFileName still names the finished file.
            class OnCompleteSong implements MediaPlayer.OnCompletionListener {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyDataSetChanged();
                }
            }

        });

        itemControllerHeader.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Labels and icons are parallel arrays: entry i of each describes the same choice,
                // and the dialog's "which" index selects the switch case below.
                String[] listItems = {CONST.MAIN_ACTIVITY_THIS.getString(R.string.ringtone), CONST.MAIN_ACTIVITY_THIS.getString(R.string.alarm), CONST.MAIN_ACTIVITY_THIS.getString(R.string.notification), CONST.MAIN_ACTIVITY_THIS.getString(R.string.contact), CONST.MAIN_ACTIVITY_THIS.getString(R.string.share)};
                Integer[] imageArray = {R.drawable.ic_ringtone, R.drawable.ic_alarm, R.drawable.ic_notifications, R.drawable.ic_contact, R.drawable.ic_menu_share};
                ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(CONST.MAIN_ACTIVITY_THIS, listItems, imageArray);

                AlertDialog.Builder alert = new AlertDialog.Builder(CONST.MAIN_ACTIVITY_THIS);
                alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cases 0 to 2 pass RingtoneManager type values; cases 3 and 4 pass
                        // CONST's own codes 104 and 105.
                        switch (which) {
                            case 0:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, RingtoneManager.TYPE_RINGTONE);
                                break;
                            case 1:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, RingtoneManager.TYPE_ALARM);
                                break;
                            case 2:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, RingtoneManager.TYPE_NOTIFICATION);
                                break;
                            case 3:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, CONST.TYPE_CONTACT);
                                break;
                            case 4:
                                setAsDefault(item.RAW_FILE_NAME, item.SHOW_FILENAME, CONST.TYPE_SHARE);
                                break;
                        }
                    }
                });
                alert.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four row views once per inflated row, so rebinding does not search the view
     * tree again.
     */
    private static class ListViewHolder extends RecyclerView.ViewHolder {

        TextView header_title;
        CardView cardView;
        ImageView btn_play;
        EqualizerView equalizer;

        ListViewHolder(View itemView) {
            super(itemView);
            header_title = itemView.findViewById(R.id.header_title);
            cardView = itemView.findViewById(R.id.relativeFull);
            btn_play = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
        }
    }

    /**
     * The choice is written to CONST's shared SELECTED fields before any permission check, so it
     * stays stored even when the Snackbar branch starts no work. Below API 23, or when system
     * settings can already be written, SetTone starts at once.
     */
    private void setAsDefault(String file, String name, int type) {

        CONST.SELECTED_FILE = file;
        CONST.SELECTED_TONE = name;
        CONST.SELECTED_TYPE = type;

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(CONST.MAIN_ACTIVITY_THIS)) {
                // When canWrite is false, SetTone still runs if all three permissions report
                // granted; otherwise an indefinite Snackbar offers to request them.
                if (ContextCompat.checkSelfPermission(CONST.MAIN_ACTIVITY_THIS, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(CONST.MAIN_ACTIVITY_THIS, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(CONST.MAIN_ACTIVITY_THIS, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    new SetTone(file, name, type).execute();
                } else {
                    Snackbar.make(CONST.MAIN_LAYOUT, R.string.permission_msg, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityMain.grantAllPermissions();
                                }
                            })
                            .setActionTextColor(ContextCompat.getColor(CONST.MAIN_ACTIVITY_THIS, R.color.white))
                            .show();
                }
            } else {
                new SetTone(file, name, type).execute();
            }
        } else {
            new SetTone(file, name, type).execute();
        }
    }

    /**
     * Dialog list adapter that reuses the platform select_dialog_item row and adds a leading icon
     * taken from the parallel images list.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        private List<Integer> images;

        ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = Arrays.asList(images);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // The superclass inflates or reuses the row and fills text1 with the label, so only
            // the icon and its padding are added here.
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);

            // From API 17 the relative variant places the icon at the start edge, so it moves to
            // the right in right-to-left layouts.
            if (Build.VERSION.SDK_INT >= 17) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }
            // 12dp converted to pixels for this screen; at a density of 2.0 this gives 24 pixels.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

            return view;
        }
    }

    /**
     * Requests lasting focus for music playback before a track starts.
     */
    private void requestAudioFocus() {

        AudioManager audioManager = (AudioManager) CONST.MAIN_ACTIVITY_THIS.getSystemService(Context.AUDIO_SERVICE);

        // API 26 and later need an AudioFocusRequest; older versions use the stream-based call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            // setAcceptsDelayedFocusGain needs a focus listener or build() throws, so an empty
            // listener is attached and posted on a Handler for the current thread.
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(
                            new AudioManager.OnAudioFocusChangeListener() {
                                @Override
                                public void onAudioFocusChange(int i) {
                                }
                            }, new Handler())
                    .build();

            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                }
            },
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void initMediaPlayer() {
        // The old shared player is released before the field is pointed at a fresh one.
        releaseMediaPlayer();
        MEDIA_PLAYER = new MediaPlayer();
        MEDIA_PLAYER.stop();
    }

    public static void stopPlayer() {
        // Acts only when the player is playing or set to loop; otherwise nothing is stopped.
        if (MEDIA_PLAYER.isPlaying() || MEDIA_PLAYER.isLooping()) {
            MEDIA_PLAYER.stop();
        }
    }

    public static void pausePlayer() {
        // Uses the same guard as stopPlayer. It is static so that code without an adapter instance
        // can pause the shared player.
        if (MEDIA_PLAYER.isPlaying() || MEDIA_PLAYER.isLooping()) {
            MEDIA_PLAYER.pause();
        }
    }

    private boolean isPlaying() {
        // Reads the shared static player, so every adapter instance gets the same answer.
        return MEDIA_PLAYER.isPlaying();
    }

    public void releaseMediaPlayer() {
        // Stops, resets and releases the player but keeps the reference, so the field points to a
        // released player until playerCreate or initMediaPlayer assigns a new one.
        if (MEDIA_PLAYER != null) {
            MEDIA_PLAYER.stop();
            MEDIA_PLAYER.reset();
            MEDIA_PLAYER.release();
        }
    }

    private void playerCreate(int res_id, MediaPlayer.OnCompletionListener listener) {
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once; the completion listener is attached just after start.
        MEDIA_PLAYER = MediaPlayer.create(CONST.MAIN_ACTIVITY_THIS, res_id);
        MEDIA_PLAYER.start();
        MEDIA_PLAYER.setOnCompletionListener(listener);
    }

}
