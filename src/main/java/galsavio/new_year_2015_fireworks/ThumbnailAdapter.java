/*
 * Shows an array of drawable resource ids in a RecyclerView as thumbnails, and the editor tab
 * given at construction picks the row layout, descriptions and click target. configure fixes the
 * layout and mode once, and ThumbHolder reads mode to decide whether a card view exists.
 * onBindViewHolder loads each image with Glide and, for ALLVIEW and BG rows, sets a content
 * description from the category and position. Each tap goes to one of four listener interfaces,
 * reached by casting the adapter's context, so the host must implement the one for the tab in use.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbHolder> {


    private LayoutInflater inflater;
    /**
     * One resource id per row; getItemCount returns its length.
     */
    private final Integer[] images;
    /**
     * Set once in configure, and read both when creating holders and when binding.
     */
    private CollageConfig.EditorTab mode;
    /**
     * Layout inflated for every row; BG and PIP share bg_item. A tab that configure does not match
     * leaves it at 0.
     */
    private int layoutRes;
    /**
     * Selects the description set: "flower", "birthday", "morning" or "love". Any other value, or
     * null, sets none. The category is also passed to onThumbClick.
     */
    private final String category;
    private Context context;

    public ThumbnailAdapter(Context context, Integer[] images, CollageConfig.EditorTab editorTab, String category) {
        this.images = images;
        this.category = category;
        configure(context, editorTab);
    }

    private void configure(Context context, CollageConfig.EditorTab editorTab) {
        // The same context serves for inflation, for Glide, and as the target of every listener
        // cast.
        inflater = LayoutInflater.from(context);
        this.context = context;
        mode = editorTab;
        switch (editorTab) {
            case SHAPES:
                layoutRes = R.layout.shape_item;
                break;
            case BG:
                layoutRes = R.layout.bg_item;
                break;
            case PIP:
                layoutRes = R.layout.bg_item;
                break;
            case ALLVIEW:
                layoutRes = R.layout.allview_row;
        }
    }


    @Override
    public void onBindViewHolder(final ThumbHolder holder, final int position) {
        if (mode == CollageConfig.EditorTab.ALLVIEW) {
            // Glide's Integer overload treats the value as a resource id.
            DrawableRequestBuilder requestBuilder = Glide.with(context).load(images[position]);
            // Reveal the card once the thumbnail has loaded
            requestBuilder.listener(new RequestListener<Integer,
                    GlideDrawable>() {
                @Override
                public boolean onResourceReady(
                        GlideDrawable resource,
                        Integer model,
                        Target<GlideDrawable> target,
                        boolean isFromMemoryCache,
                        boolean isFirstResource) {
                    // The card is shown only once the image is ready, and a failed load leaves its
                    // visibility as the layout set it. Returning false lets Glide still put the
                    // drawable into the ImageView.
                    holder.cardView.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onException(
                        Exception e,
                        Integer model,
                        Target<GlideDrawable> target,
                        boolean isFirstResource) {
                    // Returning false leaves the failure to Glide's default handling.
                    return false;
                }

            });
            requestBuilder.fitCenter();
            requestBuilder.into(holder.iv);
            // Each description call has its own catch, so a failure skips only the description.
            // The click listener is still attached.
            try {
                if (category != null) {
                    switch (category) {
                        case "flower":
                            try {
                                bindFlowerDescription(holder.iv, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "birthday":
                            try {
                                bindBirthdayDescription(holder.iv, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "morning":
                            try {
                                bindMorningDescription(holder.iv, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "love":
                            try {
                                bindLoveDescription(holder.iv, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reports the position and the category string. Throws ClassCastException on tap if
            // the context does not implement OnThumbClickListener.
            holder.cardView.setOnClickListener((View view) -> ((OnThumbClickListener) context).onThumbClick(position, category));
        } else {
            DrawableRequestBuilder requestBuilder = Glide.with(context).load(images[position]);
            requestBuilder.fitCenter();
            requestBuilder.into(holder.iv);

            // BG rows get the same category descriptions as ALLVIEW rows, while PIP and other tabs
            // get none.
            if (mode == CollageConfig.EditorTab.BG) {
                try {

                    if (category != null) {


                        switch (category) {
                            case "flower":
                                try {
                                    bindFlowerDescription(holder.iv, position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "birthday":
                                try {
                                    bindBirthdayDescription(holder.iv, position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "morning":
                                try {
                                    bindMorningDescription(holder.iv, position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "love":
                                try {
                                    bindLoveDescription(holder.iv, position);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Hands the host the position and this row's ImageView.
                holder.cardView.setOnClickListener((View view) -> {
                    ((OnBgClickListener) context).onBgClick(position, holder.iv);
                });
            } else if (mode == CollageConfig.EditorTab.PIP) {
                holder.cardView.setOnClickListener((View view) -> {
                    ((OnPipClickListener) context).onPipClick(position, holder.iv);
                });
            } else {

                // Remaining tabs such as SHAPES put the click on the image, because their holders
                // never look up a card view.
                holder.iv.setOnClickListener((View view) -> ((OnSimpleClickListener) context).onSimpleClick(position));
            }
        }
    }


    @Override
    public ThumbHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = inflater.inflate(layoutRes, parent, false);
        return new ThumbHolder(view);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    interface OnSimpleClickListener {
        void onSimpleClick(int position);
    }

    public interface OnPipClickListener {
        void onPipClick(int position, ImageView iv);
    }

    public interface OnBgClickListener {
        void onBgClick(int position, ImageView iv);
    }

    /**
     * tagsArrayName receives the adapter's category string.
     */
    interface OnThumbClickListener {
        void onThumbClick(int position, String tagsArrayName);
    }

    /**
     * An inner class, so it reads the adapter's current mode when created.
     */
    class ThumbHolder extends RecyclerView.ViewHolder {

        private final ImageView iv;
        private CardView cardView;

        ThumbHolder(final View row) {
            super(row);
            iv = (ImageView) row.findViewById(R.id.iv);
            if (mode == CollageConfig.EditorTab.ALLVIEW || mode == CollageConfig.EditorTab.BG || mode == CollageConfig.EditorTab.PIP) {
                // For other tabs cardView stays null, so binding code for them must not use it.
                cardView = (CardView) row.findViewById(R.id.card_view);
            }
        }
    }

    /**
     * Maps positions 0 to 9 to fixed descriptions and sets nothing for any other position. A
     * recycled view at position 10 or above therefore keeps the description from its previous
     * binding.
     */
    private void bindBirthdayDescription(ImageView iv_item, int pos) {
        switch (pos) {
            case 0:
                iv_item.setContentDescription("birthday balloons");
                break;
            case 1:
                iv_item.setContentDescription("birthday cake");
                break;
            case 2:
                iv_item.setContentDescription("birthday celebrations");
                break;
            case 3:
                iv_item.setContentDescription("birthday small cake");
                break;
            case 4:
                iv_item.setContentDescription("white birthday celebrations");
                break;
            case 5:
                iv_item.setContentDescription("birthday blessings");
                break;
            case 6:
                iv_item.setContentDescription("birthday gifts");
                break;
            case 7:
                iv_item.setContentDescription("birthday gifts with cake");
                break;
            case 8:
                iv_item.setContentDescription("birthday pack");
                break;
            case 9:
                iv_item.setContentDescription("birthday huge balloons");
                break;
            default:
                break;
        }
    }

    /**
     * Used when category is "morning"; same 0-to-9 mapping as the birthday set.
     */
    private void bindMorningDescription(ImageView iv_item, int pos) {
        switch (pos) {
            case 0:
                iv_item.setContentDescription("morning coffee");
                break;
            case 1:
                iv_item.setContentDescription("have a nice day");
                break;
            case 2:
                iv_item.setContentDescription("morning exercise");
                break;
            case 3:
                iv_item.setContentDescription("morning snacks");
                break;
            case 4:
                iv_item.setContentDescription("two morning coffee");
                break;
            case 5:
                iv_item.setContentDescription("sun rise");
                break;
            case 6:
                iv_item.setContentDescription("forest sun rise");
                break;
            case 7:
                iv_item.setContentDescription("heart morning coffee");
                break;
            case 8:
                iv_item.setContentDescription("morning tea");
                break;
            case 9:
                iv_item.setContentDescription("table morning coffee");
                break;
            default:
                break;
        }
    }

    /**
     * Used when category is "flower"; positions outside 0 to 9 leave the description untouched.
     */
    private void bindFlowerDescription(ImageView iv_item, int pos) {
        switch (pos) {
            case 0:
                iv_item.setContentDescription("white flowers");
                break;
            case 1:
                iv_item.setContentDescription("yellow flowers");
                break;
            case 2:
                iv_item.setContentDescription("rose flowers");
                break;
            case 3:
                iv_item.setContentDescription("light rose flowers");
                break;
            case 4:
                iv_item.setContentDescription("pink flowers");
                break;
            case 5:
                iv_item.setContentDescription("sun flowers");
                break;
            case 6:
                iv_item.setContentDescription("spark flowers");
                break;
            case 7:
                iv_item.setContentDescription("spark white flowers");
                break;
            case 8:
                iv_item.setContentDescription("light pink flowers");
                break;
            case 9:
                iv_item.setContentDescription("small pink flowers");
                break;
            default:
                break;
        }
    }

    /**
     * Used when category is "love"; same 0-to-9 rule as the other sets.
     */
    private void bindLoveDescription(ImageView iv_item, int pos) {
        switch (pos) {
            case 0:
                iv_item.setContentDescription("orange love");
                break;
            case 1:
                iv_item.setContentDescription("pink love");
                break;
            case 2:
                iv_item.setContentDescription("love birds");
                break;
            case 3:
                iv_item.setContentDescription("i love you");
                break;
            case 4:
                iv_item.setContentDescription("love symbols");
                break;
            case 5:
                iv_item.setContentDescription("love heart");
                break;
            case 6:
                iv_item.setContentDescription("blue love");
                break;
            case 7:
                iv_item.setContentDescription("light pink hearts");
                break;
            case 8:
                iv_item.setContentDescription("multi love hearts");
                break;
            case 9:
                iv_item.setContentDescription("gold love");
                break;
            default:
                break;
        }
    }
}
