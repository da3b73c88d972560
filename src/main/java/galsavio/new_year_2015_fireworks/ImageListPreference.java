/*
 * A ListPreference whose dialog rows each show an image beside the entry text. The constructor
 * turns a string array of image paths, named by a styled attribute, into drawable resource ids
 * kept in itemImageIds. When the dialog is built, the entries, those ids and the index of the
 * stored value go to ListItemAdapter. This preference is the click listener, so ListPreference's
 * own selection handling applies.
 */
package galsavio.new_year_2015_fireworks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ImageListPreference extends ListPreference
{
    private int[] itemImageIds = null;

    public ImageListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);

        // The attribute position read is the number of attributes set minus one, so with a single
        // attribute in XML it reads styleable index 0. The resource it names must be a string
        // array.
        int entryObjectsResId = ta.getResourceId(ta.getIndexCount() - 1, -1);
        String[] itemImagesList = context.getResources().getStringArray(entryObjectsResId);

        itemImageIds = new int[itemImagesList.length];

        for (int i = 0; i < itemImagesList.length; i++)
        {
            // Drawable name between the last path separator and the file extension.
            String drawableName = itemImagesList[i].substring(itemImagesList[i].indexOf('/') + 1, itemImagesList[i].lastIndexOf('.'));
            // For example "res/drawable/star.png" yields "drawable/star". getIdentifier resolves
            // that with a null type because the type is inside the name. A name that matches
            // nothing stores id 0.
            itemImageIds[i] = context.getResources().getIdentifier(drawableName, null, context.getPackageName());
        }

        ta.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder paramBuilder)
    {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // "1" is the value assumed when nothing is stored yet. findIndexOfValue returns -1 when
        // the value is not among the entry values, which leaves no row marked.
        String lastValue = sharedPreferences.getString(getKey(), "1");
        int currentIndex = findIndexOfValue(lastValue);
        paramBuilder.setAdapter(new ListItemAdapter(getContext(), R.layout.listitem, getEntries(), itemImageIds, currentIndex), this);
        super.onPrepareDialogBuilder(paramBuilder);
    }
}
