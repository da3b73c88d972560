/*
 * Hosts a ViewPager of seven sticker pages tied to a TabLayout, and returns a result to the caller
 * as soon as a page reports a pick. The bundled page reaches onStickerSelected by casting
 * requireActivity() to OnStickerSelectedListener. onStickerSelected packs the category, position
 * and path into the result intent and finishes at once.
 */
package galsavio.new_year_2015_fireworks;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Sticker picker that the editors start with request 1000. The first tab holds the bundled
 * stickers of StickerResources.stickerIds, the others the downloaded sticker files of one
 * category each. A pick returns RESULT_OK with "fromWhichTab" ("stickerTab" or the category),
 * "path" and "clickPosition".
 */
public class StickersActivity extends AppCompatActivity implements OnStickerSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickers);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Pages appear in the order of these calls, bundled stickers first.
        adapter.addFragment(new BundledStickerFragment(), "STICKERS");
        adapter.addFragment(StickerFragment.newInstance(), "EXPRESSION");
        adapter.addFragment(StickerFragment2.newInstance(), "SMILEY");
        adapter.addFragment(StickersFragment.newInstance(), "LOVE");
        adapter.addFragment(StickerListFragment.newInstance(), "FLOWER");
        adapter.addFragment(BirthdayStickerFragment.newInstance(), "BIRTHDAY");
        adapter.addFragment(CharacterStickerFragment.newInstance(), "CHARACTER");
        ViewPager pager = findViewById(R.id.sticker_pager);
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.sticker_tabs);
        // Called after the pager has its adapter, so the tabs are built from the pager's pages and
        // follow its swipes.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onStickerSelected(String category, int clickedPosition, String stickerPath) {
        Intent data = new Intent();
        // The caller tells bundled from downloaded stickers by this extra; clickPosition only
        // means something together with the tab named here.
        data.putExtra("fromWhichTab", category);
        data.putExtra("path", stickerPath);
        data.putExtra("clickPosition", clickedPosition);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Grid of the stickers packed with the app; a pick reports "stickerTab", the sticker's
     * resource address and its index in StickerResources.stickerIds.
     */
    public static class BundledStickerFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.stickers_fragemnt, container, false);
            GridView gridView = view.findViewById(R.id.sticker_grid);
            gridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // The grid's size and order are those of stickerIds, so the position reported
                    // on a click is also an index into that array.
                    return StickerResources.stickerIds.length;
                }

                @Override
                public Object getItem(int position) {
                    return StickerResources.stickerIds[position];
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // A recycled cell is reused as it is; only its image and its click listener
                    // are replaced for the new position.
                    View item = convertView != null ? convertView : inflater.inflate(R.layout.sticker, parent, false);
                    ImageView imageView = item.findViewById(R.id.newtag);
                    imageView.setImageResource(StickerResources.stickerIds[position]);
                    // The path is an android.resource URI made of the package name followed by the
                    // numeric resource id, a form a content resolver can open.
                    item.findViewById(R.id.main).setOnClickListener(v -> ((OnStickerSelectedListener) requireActivity()).onStickerSelected("stickerTab", position,
                            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + v.getContext().getPackageName() + "/" + StickerResources.stickerIds[position]));
                    return item;
                }
            });
            return view;
        }
    }
}
