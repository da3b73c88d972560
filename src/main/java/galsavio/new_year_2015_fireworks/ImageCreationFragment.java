/*
 * Lists the app's saved jpg, jpeg and png images from the MediaStore in a two-column grid inside
 * the CreationDisplay host, and lets the user share or delete them. onCreateView fills mediaList
 * either by querying two album names or, after a recreation, from what onSaveInstanceState stored
 * in MediaRepository. A long press enters selection mode, tracked by selectionMode and
 * selectedList, and showSelectionBar mirrors that state on the host's toolbar views. The host
 * forwards back, cancel and delete presses to handleImageBack and onImageAction. A delete finishes
 * either at once or after a system confirmation whose result comes back in onActivityResult.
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

import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;

import com.bumptech.glide.Glide;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

/**
 * Grid of saved image creations (jpg, jpeg, png), the IMAGE tab of CreationDisplay and the
 * counterpart of GifCreationsFragment. A tap opens the share screen; a long press starts a
 * selection whose items the host's delete button removes.
 */
public class ImageCreationFragment extends Fragment implements CreationDisplay.ImageBackHandler, CreationDisplay.ImageActionListener {
    private Activity activity;
    /**
     * Every item in the grid, in display order; adapter positions are indexes into this list.
     */
    private final ArrayList<Media> mediaList = new ArrayList<>();
    /**
     * Items picked in selection mode, a subset of mediaList; contains and indexOf match entries
     * through Media.equals.
     */
    private final ArrayList<Media> selectedList = new ArrayList<>();
    /**
     * True while a selection is in progress; it turns false when the last selected item is tapped
     * off, and on cancel, back or a finished delete.
     */
    private boolean selectionMode;
    private ImageAdapter adapter;
    /**
     * Square size shared by every cell, half the screen width; for example, a 1080-pixel-wide
     * screen gives 540 by 540 cells.
     */
    private FrameLayout.LayoutParams imageParams;
    private ImageView noImageView;
    /**
     * Built once in onCreateView; onImageAction shows it only if it exists and is not already
     * showing.
     */
    private Dialog deleteDialog;
    /**
     * Adapter position of the last tapped item, read when the share screen returns under request
     * 12345.
     */
    private int clickedPosition;

    public static ImageCreationFragment newInstance() {
        return new ImageCreationFragment();
    }

    /**
     * Shows the host's delete, count and cancel views in selection mode, and its title and back
     * views otherwise.
     */
    private void showSelectionBar(boolean selecting) {
        // The attached activity must be a CreationDisplay, or this cast throws.
        CreationDisplay host = (CreationDisplay) activity;
        host.deleteView.setVisibility(selecting ? View.VISIBLE : View.GONE);
        host.titleView.setVisibility(selecting ? View.GONE : View.VISIBLE);
        host.deleteCountView.setVisibility(selecting ? View.VISIBLE : View.GONE);
        // The count shows selectedList.size() at call time, so callers change the list before
        // calling this.
        host.deleteCountView.setText(String.valueOf(selectedList.size()));
        host.cancelView.setVisibility(selecting ? View.VISIBLE : View.GONE);
        host.backView.setVisibility(selecting ? View.GONE : View.VISIBLE);
    }

    private void clearSelection() {
        // notifyItemChanged only schedules a rebind, which runs after the clear below, so each
        // rebound cell finds itself unselected and hides its tick.
        for (Media media : selectedList) {
            adapter.notifyItemChanged(mediaList.indexOf(media));
        }
        selectedList.clear();
        selectionMode = false;
        showSelectionBar(false);
    }

    private void removeItem(Media media) {
        // The media must still be in mediaList, because indexOf returns -1 otherwise and
        // remove(-1) throws.
        int position = mediaList.indexOf(media);
        mediaList.remove(position);
        adapter.notifyItemRemoved(position);
        // Cells from the removed position onward are rebound, because their click lambdas captured
        // their old positions.
        adapter.notifyItemRangeChanged(position, mediaList.size());
        if (mediaList.size() == 0 && noImageView != null) {
            noImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once the selected items are gone from the MediaStore.
     */
    private void removeSelected() {
        // Each selected item leaves the grid before selectedList is cleared, since removeItem
        // finds it by its index in mediaList.
        for (Media media : selectedList) {
            removeItem(media);
        }
        selectedList.clear();
        selectionMode = false;
        showSelectionBar(false);
        FancyToast.makeText(requireActivity(), "Files deleted successfully.", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-applies the toolbar state, for example after a recreation restored selectionMode
            // as true; any exception is only logged.
            showSelectionBar(selectionMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The grid is not queried again after a recreation; the lists come back from here.
        MediaRepository.getInstance().setGreetings(selectedList);
        // onCreateView reads these back through getGreetings and getFrames when savedInstanceState
        // is not null.
        MediaRepository.getInstance().setFrames(mediaList);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The two setters below let the host's back, cancel and delete presses reach this
        // fragment.
        super.onViewCreated(view, savedInstanceState);
        ((CreationDisplay) requireActivity()).setImageBackHandler(this);
        ((CreationDisplay) requireActivity()).setImageActionListener(this);
    }

    /**
     * Back first leaves selection mode; only without a selection may the host close.
     */
    @Override
    public boolean handleImageBack() {
        // Returning false keeps the host open. With two items selected, the first back press
        // clears them, and a second press returns true.
        if (selectionMode) {
            clearSelection();
            return false;
        }
        return true;
    }

    @Override
    public void onImageAction(boolean isCancel) {
        // isCancel true comes from the host's cancel view; false comes from its delete view, which
        // only opens the confirmation dialog.
        if (isCancel) {
            clearSelection();
        } else if (deleteDialog != null && !deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Each request code pairs with the call that started it: 12345 with the share screen
            // in the adapter, 40048 and 40049 with the dialog's single and multiple delete
            // requests. Any result other than RESULT_OK leaves the grid and the selection
            // unchanged.
            if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
                // The share screen deleted the item that was tapped.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The removal runs 250 ms later on the main thread, and only if
                    // clickedPosition is still inside the list.
                    if (mediaList.size() > clickedPosition) {
                        removeItem(mediaList.get(clickedPosition));
                        FancyToast.makeText(requireActivity(), "Files Deleted Successfully", Toast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                    }
                }, 250);
            } else if (requestCode == 40048 && resultCode == Activity.RESULT_OK) {
                // The user allowed the delete of one item: it is tried again.
                if (ImageSaver.deleteMedia(requireActivity(), selectedList.get(0)) == null) {
                    // A null IntentSender on the retry means the delete went through, the same
                    // success test the dialog uses.
                    removeSelected();
                }
            } else if (requestCode == 40049 && resultCode == Activity.RESULT_OK) {
                // The system deleted the items the user allowed.
                removeSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for a non-Activity context, and showSelectionBar and the
        // MediaScanner calls depend on it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.creation_gif, container, false);
        // Any failure below is only logged; the view is still returned, possibly with an empty
        // grid.
        try {
            noImageView = view.findViewById(R.id.noImage);
            noImageView.setImageResource(R.drawable.no_creations);
            ((CreationDisplay) activity).deleteView.setVisibility(View.GONE);
            int width = getResources().getDisplayMetrics().widthPixels;
            imageParams = new FrameLayout.LayoutParams(width / 2, width / 2);
            adapter = new ImageAdapter();
            RecyclerView gridView = view.findViewById(R.id.grid_view);
            // Two columns; with imageParams, each cell is a half-width square.
            gridView.setHasFixedSize(true);
            gridView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // A non-null savedInstanceState means a recreation. The lists then come from
            // MediaRepository instead of a new query, and a non-empty restored selection re-enters
            // selection mode, which onResume then shows.
            if (savedInstanceState != null) {
                ArrayList<Media> selected = MediaRepository.getInstance().getGreetings();
                ArrayList<Media> media = MediaRepository.getInstance().getFrames();
                if (media != null) {
                    mediaList.addAll(media);
                }
                if (selected != null && selected.size() > 0) {
                    selectedList.addAll(selected);
                    selectionMode = true;
                }
            } else {
                // Images of both album names, newest first.
                Cursor cursor = requireActivity().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? OR " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ",
                        new String[]{"Photo Frames NL", "Photo Frames"},
                        MediaStore.Images.Media.DATE_TAKEN + " DESC");
                // A null cursor leaves mediaList empty, so the empty-state image shows.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        // The suffix test is case-sensitive, so a name such as IMG.JPG is not
                        // listed.
                        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            // As in the GIF tab, the name holds the content Uri and the path the
                            // file name, which is what the share screen reads.
                            Media media = new Media();
                            media.setName(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString());
                            media.setPath(name);
                            // The MediaStore id is also stored through setDuration.
                            media.setDuration(id);
                            mediaList.add(media);
                        }
                    }
                    cursor.close();
                }
            }
            // The adapter is attached only after mediaList is filled, so the first layout already
            // sees every item.
            gridView.setAdapter(adapter);
            noImageView.setVisibility(mediaList.size() > 0 ? View.GONE : View.VISIBLE);

            // One confirmation dialog per view, reused for every delete.
            deleteDialog = new Dialog(requireActivity());
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.setContentView(R.layout.delete_conformation_dialog);
            deleteDialog.findViewById(R.id.delete_layout).setVisibility(View.GONE);
            ((TextView) deleteDialog.findViewById(R.id.text)).setText(getString(R.string.delete_selected_images));
            deleteDialog.findViewById(R.id.yes).setOnClickListener(v -> {
                deleteDialog.dismiss();
                try {
                    // One item is deleted at once when the app may; otherwise, and for several
                    // items from Android 10, the user is asked first.
                    if (selectedList.size() == 1) {
                        // A null IntentSender means the file is already removed; otherwise the
                        // system's confirmation is launched, and the result returns under 40048.
                        IntentSender intentSender = ImageSaver.deleteMedia(requireActivity(), selectedList.get(0));
                        if (intentSender == null) {
                            // The name holds the content Uri string. It is read before
                            // removeSelected clears the list, then passed to MediaScanner.
                            String name = selectedList.get(0).getName();
                            removeSelected();
                            new MediaScanner(activity, name);
                        } else {
                            startIntentSenderForResult(intentSender, 40048, null, 0, 0, 0, null);
                        }
                    } else if (selectedList.size() > 1) {
                        // From Android 10, one system request covers the whole selection and is
                        // completed under 40049; a null sender leaves the selection as it was.
                        if (ImageSaver.isSdkAtLeast(Build.VERSION_CODES.Q)) {
                            IntentSender intentSender = ImageSaver.deleteMediaList(requireActivity(), selectedList);
                            if (intentSender != null) {
                                startIntentSenderForResult(intentSender, 40049, null, 0, 0, 0, null);
                            }
                        } else {
                            // Below Android 10, each item is deleted in turn and rescanned when
                            // deleteMedia returns null; removeSelected then drops all selected
                            // items from the grid.
                            for (Media media : selectedList) {
                                if (ImageSaver.deleteMedia(requireActivity(), media) == null) {
                                    new MediaScanner(activity, media.getName());
                                }
                            }
                            removeSelected();
                        }
                    }
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            });
            deleteDialog.findViewById(R.id.no).setOnClickListener(v -> deleteDialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Reads the fragment's mediaList, selectedList and selectionMode directly, so its item count
     * always follows mediaList.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            holder.itemLayout.setLayoutParams(imageParams);
            // The Media name is a content Uri string, which Glide loads through Uri.parse.
            Glide.with(ImageCreationFragment.this.getContext()).load(Uri.parse(mediaList.get(position).getName()))
                    .placeholder(R.drawable.loading).into(holder.image);
            // These lambdas capture this bind's position, which is why removeItem rebinds the
            // cells after a removal.
            holder.cardView.setOnClickListener(v -> {
                Media media = mediaList.get(position);
                if (!selectionMode) {
                    // The share screen opens after the interstitial; if it deletes the item, the
                    // result under 12345 removes it here.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> AdManager.showInterstitial(activity, () -> {
                        // The position is recorded only once the interstitial's callback runs;
                        // isAdded stops the launch if the fragment has left its activity by then.
                        clickedPosition = position;
                        if (isAdded()) {
                            Intent intent = new Intent(activity, MyShareActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("media_object", media);
                            intent.putExtras(bundle);
                            intent.putExtra("isFrom", true);
                            startActivityForResult(intent, 12345);
                        }
                    }, 4), 150);
                } else {
                    // A tap toggles membership. With A and B selected, tapping B leaves A; tapping
                    // A then empties the list and ends selection mode.
                    if (selectedList.contains(media)) {
                        selectedList.remove(media);
                    } else {
                        selectedList.add(media);
                    }
                    notifyItemChanged(position);
                    if (selectedList.size() == 0) {
                        selectionMode = false;
                    }
                    showSelectionBar(selectionMode);
                }
            });
            holder.cardView.setOnLongClickListener(v -> {
                // A long press only adds an item and never removes one, so pressing a selected
                // item again keeps it selected.
                if (!selectedList.contains(mediaList.get(position))) {
                    selectedList.add(mediaList.get(position));
                }
                selectionMode = true;
                showSelectionBar(true);
                notifyItemChanged(position);
                return true;
            });
            // The tick follows selectedList on every bind, which is how notifyItemChanged shows a
            // change in the selection.
            holder.tickSymbol.setVisibility(selectedList.contains(mediaList.get(position)) ? View.VISIBLE : View.GONE);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(getLayoutInflater().inflate(R.layout.image_adapter_gif, parent, false));
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            FrameLayout tickSymbol;
            RelativeLayout itemLayout;
            CardView cardView;

            ImageViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.gif);
                tickSymbol = view.findViewById(R.id.tick_symbol);
                itemLayout = view.findViewById(R.id.rl_griditem_creation);
                cardView = view.findViewById(R.id.card);
            }
        }
    }
}
