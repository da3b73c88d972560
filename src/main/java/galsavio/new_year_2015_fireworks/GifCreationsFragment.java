/*
 * Shows the GIFs that the device media store holds under two album names as a two-column grid, and
 * lets the user open one for sharing or pick several for deletion. A long press on a card enters
 * selection mode. After that, taps toggle items in selectedList, and the host CreationDisplay's
 * header views switch between the title/back set and the delete/count/cancel set whenever the mode
 * changes. The adapter reads only mediaList, so each removal is matched by adapter notifications
 * at the same index. Deletion goes through ImageSaver; when it returns an IntentSender, the system
 * prompt is started for a result and the grid is updated later in onActivityResult. Across
 * recreation, both lists are parked in MediaRepository and read back in onCreateView instead of
 * querying again.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import galsavio.new_year_2015_fireworks.media.Media;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;

import com.bumptech.glide.GifTypeRequest;
import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * Implements both CreationDisplay callbacks so the host can route back presses and header button
 * actions here, once onViewCreated has registered this fragment.
 */
public class GifCreationsFragment extends Fragment implements CreationDisplay.GifBackHandler, CreationDisplay.GifActionListener {
    /**
     * Host captured in onAttach; every header update casts it to CreationDisplay, so the fragment
     * must be attached to that activity type.
     */
    private Activity activity;
    /**
     * Backing list of the adapter in display order; an index into this list is the adapter
     * position of that cell.
     */
    private final ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Items marked for deletion, filled with entries taken from mediaList; each one is located
     * again through mediaList.indexOf before it is removed from the grid.
     */
    private final ArrayList<Media> selectedList = new ArrayList<>();
    /**
     * True while taps toggle selection instead of opening the share screen; it is reset each time
     * selectedList is emptied.
     */
    private boolean selectionMode;
    private GifAdapter adapter;
    /**
     * Square cell size computed once in onCreateView and applied to every bound item.
     */
    private FrameLayout.LayoutParams imageParams;
    private ImageView noImageView;
    private Dialog deleteDialog;
    /**
     * Set when a tap opens the share screen, and read when that screen returns OK to decide which
     * cell to drop.
     */
    private int clickedPosition;


    public static GifCreationsFragment newInstance() {
        return new GifCreationsFragment();
    }

    /**
     * Re-syncs the host's header views with selectionMode and refreshes the selected count, so
     * coming back to this screen shows the selection state the fragment still holds.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (selectionMode) {
                ((CreationDisplay) activity).deleteView.setVisibility(View.VISIBLE);
                ((CreationDisplay) activity).titleView.setVisibility(View.GONE);
                ((CreationDisplay) activity).deleteCountView.setVisibility(View.VISIBLE);
                ((CreationDisplay) activity).deleteCountView.setText(String.valueOf(selectedList.size()));
                ((CreationDisplay) activity).cancelView.setVisibility(View.VISIBLE);
                ((CreationDisplay) activity).backView.setVisibility(View.GONE);
            } else {
                ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Hands both lists to the shared MediaRepository so onCreateView can restore them when
        // savedInstanceState is non-null, because the grid is not queried again in that case.
        MediaRepository.getInstance().setStickers(selectedList);
        MediaRepository.getInstance().setGifs(mediaList);
    }

    /**
     * Registers this fragment with the host for back and header actions; requireActivity throws if
     * this runs while the fragment is detached.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((CreationDisplay) requireActivity()).setGifBackHandler(this);
        ((CreationDisplay) requireActivity()).setGifActionListener(this);
    }

    /**
     * Returns false after clearing an active selection and true when there was none. Each selected
     * index is notified before the list is cleared, so those cells rebind later without their
     * tick.
     */
    @Override
    public boolean handleGifBack() {
        if (selectionMode) {
            try {
                for (Media media : selectedList) {
                    adapter.notifyItemChanged(mediaList.indexOf(media));
                }
                selectedList.clear();
                selectionMode = false;
                ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        return true;
    }

    /**
     * A cancel leaves selection mode the same way as back. Any other action shows the confirmation
     * dialog built in onCreateView, unless the dialog was never built or is already showing.
     */
    @Override
    public void onGifAction(boolean isCancel) {
        if (isCancel) {
            for (Media media : selectedList) {
                adapter.notifyItemChanged(mediaList.indexOf(media));
            }
            selectedList.clear();
            selectionMode = false;
            ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
            ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
            ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
            ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
            ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
        } else {
            if (deleteDialog != null && !deleteDialog.isShowing())
                deleteDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code belongs to the share screen started from a tap, and the branch only
        // acts when the returned intent carries extras. The removal runs 250 ms later on the main
        // thread, and only if clickedPosition is still inside the list.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    if (mediaList.size() > clickedPosition) {
                        try {
                            mediaList.remove(clickedPosition);
                            adapter.notifyItemRemoved(clickedPosition);
                            // Rebinds the shifted cells so that their click lambdas, which
                            // captured the old position, get the new index. For example, removing
                            // index 1 of 4 moves the cells at 2 and 3 to 1 and 2.
                            adapter.notifyItemRangeChanged(clickedPosition, mediaList.size());
                            if (mediaList.size() == 0) {
                                if (noImageView != null)
                                    noImageView.setVisibility(View.VISIBLE);
                            }
                            FancyToast.makeText(requireActivity(), "Files Deleted Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }, 250);
            }
        } else if (requestCode == 40048 && resultCode == Activity.RESULT_OK) {
            try {
                if (ImageSaver.deleteMedia(requireActivity(), selectedList.get(0)) == null) {
                    try {

                        // selectedList.get(0) must still be the item the prompt was raised for,
                        // because its current index decides which cell is removed.
                        int position = mediaList.indexOf(selectedList.get(0));
                        mediaList.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, mediaList.size());
                        selectedList.clear();
                        FancyToast.makeText(requireActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                        selectionMode = false;
                        ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                        ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                        ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                        ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                        ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
                        if (mediaList.size() == 0) {
                            if (noImageView != null)
                                noImageView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 40049 && resultCode == Activity.RESULT_OK) {
            try {
                for (int i = 0; i < selectedList.size(); i++) {
                    // indexOf is looked up again on each pass after the earlier removals, so
                    // positions stay current. Selected items at 2 and 5 are removed at 2 and then
                    // at 4.
                    int position = mediaList.indexOf(selectedList.get(i));
                    mediaList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mediaList.size());
                }
                selectedList.clear();
                FancyToast.makeText(requireActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                selectionMode = false;
                ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
                if (mediaList.size() == 0) {
                    if (noImageView != null)
                        noImageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context only when it is an Activity; otherwise activity keeps its earlier
        // value.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the try block, so the view is still returned even when a later setup
        // step throws.
        View view = inflater.inflate(R.layout.creation_gif, container, false);
        try {
            noImageView = view.findViewById(R.id.noImage);
            noImageView.setImageResource(R.drawable.no_creations);
            ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
            // Each cell is a square half the screen wide, to match the two grid columns: a 1080 px
            // screen gives 540x540 cells.
            int width = getResources().getDisplayMetrics().widthPixels;
            imageParams = new FrameLayout.LayoutParams(width / 2, width / 2);
            adapter = new GifAdapter();
            RecyclerView gridView = view.findViewById(R.id.grid_view);
            gridView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            // Turning off change animations stops notifyItemChanged from cross-fading a cell when
            // its tick toggles.
            RecyclerView.ItemAnimator animator = gridView.getItemAnimator();
            ((SimpleItemAnimator) Objects.requireNonNull(animator)).setSupportsChangeAnimations(false);
            gridView.setLayoutManager(gridLayoutManager);
            // Creates the "Photo Frames" folder under the app's external files directory when it
            // is absent.
            File file = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames");
            if (!file.exists())
                file.mkdirs();
            // When the fragment is recreated, the lists come from MediaRepository instead of
            // the MediaStore. A non-empty selection restores selection mode as well.
            if (savedInstanceState != null) {
                // Reads back what onSaveInstanceState stored, selectedList under the stickers slot
                // and mediaList under the gifs slot; when the stored grid list is empty, no
                // adapter is set.
                ArrayList<Media> selectedList = MediaRepository.getInstance().getStickers();
                ArrayList<Media> mediaList = MediaRepository.getInstance().getGifs();
                if (mediaList != null && mediaList.size() > 0) {
                    this.mediaList.addAll(mediaList);
                    if (selectedList != null && selectedList.size() > 0) {
                        this.selectedList.addAll(selectedList);
                        selectionMode = true;
                        ((CreationDisplay) activity).deleteView.setVisibility(View.VISIBLE);
                    }
                    gridView.setAdapter(adapter);
                    noImageView.setVisibility(View.GONE);
                }
            } else {
                // Matches images whose bucket is either of the two album names, ordered newest
                // first by date taken.
                String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
                String[] selectionArgs = new String[]{"Photo Frames NL", "Photo Frames"
                };
                Cursor cursor = requireActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");

                if (cursor != null) {
                    mediaList.clear();
                    // Walks every row and keeps only names ending in ".gif". For each, the content
                    // URI string is stored through setName, the display name through setPath and
                    // the row id through setDuration. The adapter later loads getName as a URI.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        if (name.endsWith(".gif")) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            Media media = new Media();
                            media.setName(uri.toString());
                            media.setPath(name);
                            media.setDuration(id);
                            mediaList.add(media);
                        }
                    }
                    cursor.close();
                }
                if (mediaList.size() > 0) {
                    noImageView.setVisibility(View.GONE);
                    // On Q and later the newest-first order is reversed, so the oldest GIF comes
                    // first; below Q the query order is kept.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Collections.reverse(mediaList);
                    }
                    gridView.setAdapter(adapter);
                } else {
                    // With nothing found, no adapter is attached and only the empty-state image is
                    // shown.
                    adapter.notifyDataSetChanged();
                    if (noImageView != null)
                        noImageView.setVisibility(View.VISIBLE);
                }
            }
            // The confirmation dialog is built once per view creation and reused each time
            // onGifAction asks for it.
            deleteDialog = new Dialog(requireActivity());
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // On API 30 and above the status bars are hidden through the activity window's insets
            // controller; below that, the fullscreen flag is set on the dialog window.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController controller = activity.getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                }
            } else {
                deleteDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            // Hides the layout's delete_layout section and replaces the prompt text with the
            // GIF-specific string.
            deleteDialog.findViewById(R.id.delete_layout).setVisibility(View.GONE);
            ((TextView) deleteDialog.findViewById(R.id.text)).setText(getString(R.string.delete_selected_gifs));
            // The dialog is dismissed first, then the branch is chosen by selection size; an empty
            // selection does nothing.
            deleteDialog.findViewById(R.id.yes).setOnClickListener(v -> {
                try {
                    if (deleteDialog != null && deleteDialog.isShowing())
                        deleteDialog.dismiss();
                    if (selectedList.size() == 1) {
                        try {
                            // The index is recorded before deleteMedia, and that same index is
                            // used for the removal.
                            int position = mediaList.indexOf(selectedList.get(0));
                            IntentSender intentSender = ImageSaver.deleteMedia(requireActivity(), selectedList.get(0));
                            // A null sender means no prompt is needed and the item is removed at
                            // once. Otherwise the system prompt is started, and the grid is
                            // updated under request code 40048.
                            if (intentSender == null) {
                                try {
                                    String name = mediaList.get(position).getName();
                                    mediaList.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position, mediaList.size());
                                    selectedList.clear();
                                    FancyToast.makeText(requireActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                                    selectionMode = false;
                                    ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                                    ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                                    ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                                    ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                                    ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
                                    if (mediaList.size() == 0) {
                                        noImageView.setVisibility(View.VISIBLE);
                                    }
                                    // MediaScanner is given the content URI string read from
                                    // getName before the removal.
                                    new MediaScanner(activity, name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                startIntentSenderForResult(intentSender, 40048, null, 0, 0, 0, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (selectedList.size() > 1) {
                        // On Q and later the whole selection goes into one request, resolved under
                        // 40049. If no sender comes back, the grid and the selection stay as they
                        // are.
                        if (ImageSaver.isSdkAtLeast(Build.VERSION_CODES.Q)) {
                            IntentSender intentSender = ImageSaver.deleteMediaList(requireActivity(), selectedList);
                            if (intentSender != null) {
                                startIntentSenderForResult(intentSender, 40049, null, 0, 0, 0, null);
                            }
                        } else {
                            // Below Q each item is deleted in turn, and items whose call returns a
                            // sender stay in the grid. The selection is cleared afterwards either
                            // way.
                            for (int i = 0; i < selectedList.size(); i++) {
                                int position = mediaList.indexOf(selectedList.get(i));
                                IntentSender intentSender = ImageSaver.deleteMedia(requireActivity(), selectedList.get(i));
                                if (intentSender == null) {
                                    String name = mediaList.get(position).getName();
                                    mediaList.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(position, mediaList.size());
                                    new MediaScanner(activity, name);
                                }
                            }
                            selectedList.clear();
                            FancyToast.makeText(requireActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                            selectionMode = false;
                            ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                            ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                            ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                            ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                            ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
                            if (mediaList.size() == 0) {
                                noImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            });
            deleteDialog.findViewById(R.id.no).setOnClickListener(v -> {
                try {
                    if (deleteDialog != null && deleteDialog.isShowing())
                        deleteDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Reads mediaList, selectedList, selectionMode and imageParams directly from the enclosing
     * fragment, so changes there show on the next bind.
     */
    private class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

        @Override
        public void onBindViewHolder(GifViewHolder holder, final int position) {
            try {
                holder.itemLayout.setLayoutParams(imageParams);
                // Glide loads the content URI string held in getName as an animated GIF, with the
                // loading drawable as placeholder.
                GifTypeRequest<Uri> requestItem = Glide.with(GifCreationsFragment.this.getContext()).load(Uri.parse(mediaList.get(position).getName())).asGif();
                requestItem.placeholder(R.drawable.loading);
                requestItem.thumbnail(1.0f);
                requestItem.into(holder.image);


                holder.cardView.setOnClickListener(v -> {
                    try {
                        if (!selectionMode) {
                            // After 150 ms an interstitial is requested through AdManager. Its
                            // callback records clickedPosition, then opens the share screen for
                            // the item at the position captured at bind time.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> AdManager.showInterstitial(activity, () -> {
                                try {
                                    clickedPosition = position;
                                    // The activity is fetched again if it was never captured, and
                                    // isAdded keeps a detached fragment from launching the share
                                    // screen.
                                    if (activity == null) activity = GifCreationsFragment.this.getActivity();
                                    if (activity != null && GifCreationsFragment.this.isAdded()) {
                                        Intent intent = new Intent(activity, MyShareActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The Media item travels as a parcelable under
                                        // "media_object" with isFrom set to true, and its result
                                        // comes back under request code 12345.
                                        bundle.putParcelable("media_object", mediaList.get(position));
                                        intent.putExtras(bundle);
                                        intent.putExtra("isFrom", true);
                                        GifCreationsFragment.this.startActivityForResult(intent, 12345);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 4), 150);
                        } else {
                            if (selectedList.contains(mediaList.get(position))) {
                                selectedList.remove(mediaList.get(position));
                                ((CreationDisplay) activity).deleteCountView.setText(String.valueOf(selectedList.size()));
                                // The spoken description uses a 1-based position, so the first
                                // cell is announced as 1.
                                holder.cardView.setContentDescription((position + 1) + " image unselected from deletion.");
                            } else {
                                selectedList.add(mediaList.get(position));
                                ((CreationDisplay) activity).deleteCountView.setText(String.valueOf(selectedList.size()));
                                holder.cardView.setContentDescription((position + 1) + " image selected for delete.");
                            }
                            // Rebinding this cell updates its tick from selectedList.
                            notifyItemChanged(position);
                            // Deselecting the last item leaves selection mode and restores the
                            // normal header.
                            if (selectedList.size() == 0) {
                                selectionMode = false;
                                ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
                                ((CreationDisplay) activity).titleView.setVisibility(View.VISIBLE);
                                ((CreationDisplay) activity).deleteCountView.setVisibility(View.GONE);
                                ((CreationDisplay) activity).cancelView.setVisibility(View.GONE);
                                ((CreationDisplay) activity).backView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // A long press always enters selection mode and adds the item unless it is
                // already in selectedList.
                holder.cardView.setOnLongClickListener(v -> {
                    try {
                        selectionMode = true;
                        ((CreationDisplay) activity).deleteView.setVisibility(View.VISIBLE);
                        ((CreationDisplay) activity).titleView.setVisibility(View.GONE);
                        ((CreationDisplay) activity).deleteCountView.setVisibility(View.VISIBLE);
                        ((CreationDisplay) activity).cancelView.setVisibility(View.VISIBLE);
                        ((CreationDisplay) activity).backView.setVisibility(View.GONE);
                        if (!selectedList.contains(mediaList.get(position)))
                            selectedList.add(mediaList.get(position));
                        ((CreationDisplay) activity).deleteCountView.setText(String.valueOf(selectedList.size()));
                        notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                });

                // Both visibilities are set because holders are recycled and may still show a tick
                // from an earlier item.
                if (selectedList.contains(mediaList.get(position)))
                    holder.tickSymbol.setVisibility(View.VISIBLE);
                else
                    holder.tickSymbol.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = GifCreationsFragment.this.getLayoutInflater().inflate(R.layout.image_adapter_gif, parent, false);
            return new GifViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        /**
         * Caches the cell's GIF view, tick overlay, sizing layout and clickable card, looked up
         * once when the holder is created.
         */
        class GifViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            FrameLayout tickSymbol;
            RelativeLayout itemLayout;
            CardView cardView;

            GifViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.gif);
                tickSymbol = view.findViewById(R.id.tick_symbol);
                itemLayout = view.findViewById(R.id.rl_griditem_creation);
                cardView = view.findViewById(R.id.card);
            }
        }
    }


}
