/*
 * Builds and configures a collage screen of one to eight photo slots inside an inflated layout,
 * with margins between slots and a colour or bitmap background. The two factory methods pack the
 * layout resource, the slot count and the display options into the argument Bundle, and
 * onCreateView reads them back to wire each slot's view, layout params, touch and click handlers
 * and filter type. applyFrameMargins fills the per-slot margins for one numbered arrangement. The
 * layoutParams1 to layoutParams8 fields are the state these steps share: params built with
 * isReplace true before onCreateView runs are the ones onCreateView attaches. Params edited with
 * isReplace false after onCreateView has run are changed in place and the slots re-laid out.
 * decodeResourceSampled is the reduced-size decoder used when showing the background bitmap runs
 * out of memory.
 */
package galsavio.new_year_2015_fireworks.collage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import galsavio.new_year_2015_fireworks.CollageConfig;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.filter.effects.core.EffectKinds.FilterType;

/**
 * Declares no fields of its own: slotN, spinN, layoutParamsN, frameMode, effectStrength,
 * squareBlur, backgroundResId, backgroundColor, containerLayout and previewImage are all inherited
 * from PhotoSlotFragment. Slots are numbered from 1, and that number is used in the same way
 * everywhere in this class: as the view id suffix, the layoutParams field, the index given to
 * ImageTouchListener, the content description, the filter key and the value passed to
 * notifyTouchDown.
 */
public class CollageFragment extends PhotoSlotFragment {
	
	
	/**
	 * Stores every setting in the argument Bundle, which the framework keeps and hands back after
	 * it recreates the fragment. onCreateView reads "layout" as the layout resource to inflate. It
	 * does not read "layout" as one of the small variant numbers that applyFrameMargins switches
	 * on. It reads the slot count back from "tab". No filter keys are written here, so every slot
	 * of a fragment made this way starts with FilterType.Normal.
	 */
	public static CollageFragment newInstance(int layout, int slotCount,boolean isReplace,boolean square_blur,int color,int bg,int margin) {
		CollageFragment fragment = new CollageFragment();
		// A new Bundle for each fragment, so two fragments built by this method never share
		// argument state.
		Bundle args=new Bundle();
		args.putInt("layout", layout);
		// The slot count is stored under "tab", and onCreateView reads "tab" with a default of 1.
		// A fragment whose Bundle lacks this key therefore shows a single slot.
		args.putInt("tab", slotCount);
		// onCreateView reads none of the isReplace, square_blur, color, bg or margin keys. It
		// takes squareBlur, backgroundColor and backgroundResId from fields, and margins come only
		// from applyFrameMargins.
		args.putBoolean("isReplace", isReplace);
		args.putBoolean("square_blur", square_blur);
		args.putInt("color", color);
		args.putInt("bg", bg);
		args.putInt("margin", margin);
		// All keys are written before setArguments. The framework rejects setArguments once the
		// fragment's state has been saved, so the arguments must be set here, while the fragment
		// is still unattached.
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Builds the same arguments as newInstance and can also attach a filter to one slot. The
	 * filter is stored only when isReplace is true and slotCount is between 1 and 8. It goes under
	 * "frame_<slotCount>_filter_type", so it always lands on the slot whose number equals the slot count,
	 * which is the last slot. Any other slot gets no entry, and onCreateView falls back to
	 * FilterType.Normal for it.
	 */
	public static CollageFragment newInstanceWithFilter(int layout, int slotCount,boolean isReplace,boolean square_blur,int color,int bg,int margin,FilterType filterType) {
		CollageFragment fragment = new CollageFragment();
		Bundle args=new Bundle();
		args.putInt("layout", layout);
		args.putInt("tab", slotCount);
		args.putBoolean("isReplace", isReplace);
		args.putBoolean("square_blur", square_blur);
		args.putInt("color", color);
		args.putInt("bg", bg);
		args.putInt("margin", margin);
		// With isReplace false the filterType argument is ignored. The resulting Bundle then
		// matches the one newInstance builds.
		if(isReplace){
		// Example: slotCount 3 with isReplace true writes only "frame_3_filter_type". A slotCount
		// of 0, a negative count or one above 8 reaches the empty default, and the filter is
		// dropped.
		switch (slotCount) {
		 case 1:args.putSerializable("frame_1_filter_type", filterType );
		 break;
		 case 2:args.putSerializable("frame_2_filter_type", filterType );
		 break;
		 case 3:args.putSerializable("frame_3_filter_type", filterType );
		 break;
		 case 4:args.putSerializable("frame_4_filter_type", filterType );
		 break;
		 case 5:args.putSerializable("frame_5_filter_type", filterType );
		 break;
		 case 6:args.putSerializable("frame_6_filter_type", filterType );
		 break;
		 case 7:args.putSerializable("frame_7_filter_type", filterType );
		 break;
		 case 8:args.putSerializable("frame_8_filter_type", filterType );
		 break;
		default:			
		}
		}
		// As in newInstance, every key, including the optional filter entry, is in the Bundle
		// before it is attached.
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Decodes a drawable resource at a reduced resolution and steps down further each time
     * decoding runs out of memory. The level is turned into inSampleSize = 2^level: level 0 gives
     * 1, level 1 gives 2, level 2 gives 4 and level 3 gives 8. Each step halves the width and
     * height, so the decoded bitmap holds a quarter of the previous pixels. The method returns
     * null when the level passes 3 or when decoding throws anything other than OutOfMemoryError.
     * It can also return null when BitmapFactory cannot decode the resource.
     */
    public Bitmap decodeResourceSampled(int level,int res) {
    	// This bound ends the recursion below: an OutOfMemoryError at level 3 calls back with
    	// level 4, which returns null here without decoding.
    	if(level>3){
    		return null;
    	}
       try { 
        // Decode bitmap with inSampleSize set
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Math.pow returns a double, and the cast is exact for levels 0 to 3. Example: level 1
        // gives inSampleSize 2, so a 1200×800 drawable decodes to 600×400, using a quarter of the
        // memory.
        options.inSampleSize =(int) Math.pow(2, level);
        // getResources needs the fragment to be attached to a host. Otherwise it throws
        // IllegalStateException, which the general catch below turns into a null result.
        return BitmapFactory.decodeResource(getResources(), res, options);
        }
        catch(OutOfMemoryError e)
        {
            // The retry runs from inside the catch block, after the failed allocation has been
            // dropped, and asks for half the width and height. Starting from level 1, as
            // onCreateView does, there are at most three decodes, at sample sizes 2, 4 and 8,
            // before null.
            e.printStackTrace();
            // retry with a coarser sample size
            return decodeResourceSampled(level+1,res);
        }catch(Exception e)
        {
        	// Any failure other than running out of memory is only logged. It is not retried at a
        	// coarser level and falls through to the null return.
        	e.printStackTrace();
        }
        return null;
       }

	/**
	 * Writes left, top, right and bottom margins, in the order
	 * RelativeLayout.LayoutParams.setMargins takes them, into the params of each slot used by one
	 * arrangement. frameCount picks how many params are written, and layout picks the variant
	 * within that count, matched against case numbers from 0 to 17. In the usual pattern, an edge
	 * on the collage border gets the full margin and an edge shared with a neighbour gets margin /
	 * 2, so two neighbours together leave roughly one full margin between them. Example: margin
	 * 20, TWO_FRAMES, variant 0 gives slot 1 (20, 20, 10, 20) and slot 2 (10, 20, 20, 20), a
	 * 20-pixel gap everywhere.
	 */
	public void applyFrameMargins(CollageConfig.FrameCount frameCount,
			int layout, int margin, boolean isReplace) {
		// With isReplace true, new MATCH_PARENT params are stored in the fields only; no view is
		// touched, and the margins show once onCreateView passes those fields to setLayoutParams.
		// With isReplace false, every slotN and layoutParamsN that the count uses must be
		// non-null, or a NullPointerException is thrown. A null frameCount throws from this
		// switch, and an enum value with no case changes nothing.
		switch (frameCount) {
		case SINGLE_FRAMES:
			if (isReplace) {
				 // Without isReplace, layoutParams1 must already exist and be the object attached
				 // to slot1, because the margins are written into it in place.
				 this.layoutParams1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
			}

			// A variant number with no case sets no margins. On the isReplace path the new params
			// then keep margins of zero. On the in-place path the previous margins stay.
			switch (layout) {
			case 0:
				 
				// Variant 0 insets the single slot by the full margin on all four sides.
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 1:
				 
				// Only the right edge is halved. Integer division rounds down, so margin 7 gives
				// (7, 7, 3, 7); two such halves meeting leave 6 pixels, not 7.
				layoutParams1.setMargins(margin, margin, margin / 2, margin);

				break;

			case 2:

				// Mirror of variant 1: the left edge is the halved one, so margin 10 gives (5, 10,
				// 10, 10).
				layoutParams1.setMargins(margin / 2, margin, margin, margin);

				break;
			case 3:
				 
				// Only the bottom edge is halved.
				layoutParams1.setMargins(margin, margin, margin, margin / 2);

				break;

			case 4:
				 
				// Only the top edge is halved.
				layoutParams1.setMargins(margin, margin / 2, margin, margin);

				break;
			case 13:

				// Top and bottom halved, sides full: margin 12 gives (12, 6, 12, 6).
				layoutParams1.setMargins(margin, margin / 2, margin, margin / 2);
				break;
			case 12:

				// Only the right edge keeps the full margin here.
				layoutParams1.setMargins(margin / 2, margin / 2, margin,
						margin / 2);
				break;
			case 14:

				// Only the left edge keeps the full margin here.
				layoutParams1.setMargins(margin, margin / 2, margin / 2,
						margin / 2);
				break;
			case 5:
				 
				// Variants 5 to 11 give the same full margin on every side as variant 0.
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 10:
				 
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 11:
				 
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 9:
				 
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 6:
				 
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			case 8:
				 
				layoutParams1.setMargins(margin, margin, margin, margin);

				break;
			}

			// Only the in-place path requests a new layout pass. On the isReplace path the params
			// are not yet attached to any view, so there is nothing to measure again.
			if (!isReplace) {

				 // Without requestLayout the edited margins would sit unused in the attached
				 // params until some other change caused a layout pass.
				 slot1.requestLayout();
			}
			break;
		case TWO_FRAMES:
			if (isReplace) {
				 
				// Every field this count uses is recreated, so fresh params start at zero margins
				// and no value from an earlier arrangement can carry over.
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
		 
			switch (layout) {
			// Variants 0, 7 and 9 set identical values: slot 1 halves its right edge and slot 2
			// its left, so the two share a vertical seam. Variants 1, 6 and 8 halve slot 1's
			// bottom and slot 2's top instead, so the seam is horizontal.
			case 0:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin);

				break;
			case 9:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin);

				break;
			case 1:
				 
				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin,
						margin);

				break;
			case 6:
				 
				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin,
						margin);

				break;

			case 8:
				 
				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin,
						margin);

				break;
			case 2:

				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				// Variant 2 gives slot 2 a top margin of 0 and halves its other three edges:
				// margin 10 gives slot 1 (10, 10, 10, 5) and slot 2 (5, 0, 5, 5).
				layoutParams2.setMargins(margin / 2, 0,  margin/ 2,
						margin/ 2);
				break;
			case 3:

				// Variant 3 turns variant 2 over: slot 1 has a zero bottom and halved sides and
				// top, and slot 2 carries the full outer margins.
				layoutParams1.setMargins(margin / 2, margin / 2, margin / 2, 0);
				layoutParams2.setMargins(margin, margin / 2, margin,
						margin);
				break;
			case 4:

				layoutParams1.setMargins(margin, margin, margin / 2, margin);
				// Here the zero falls on slot 2's left edge: margin 10 gives (0, 5, 5, 5) beside
				// slot 1's (10, 10, 5, 10).
				layoutParams2.setMargins(0, margin / 2, margin / 2,
						margin / 2);
				break;
			case 5:

				// Mirror of variant 4: slot 1 has the zero right edge and slot 2 carries the full
				// outer margins.
				layoutParams1.setMargins(margin / 2, margin / 2, 0, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin);
				break;
			case 10:

				// Variant 10 gives slot 1 the full margin all round and halves every edge of slot
				// 2; margin 10 gives (10, 10, 10, 10) and (5, 5, 5, 5).
				layoutParams1.setMargins(margin, margin, margin, margin);
				layoutParams2.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				break;
			case 11:

				// Variant 11 halves every edge of slot 1 except its left, while slot 2 halves only
				// its left edge.
				layoutParams1.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin);
				break;
			case 12:

				layoutParams1.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				break;
			case 13:

				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin / 2, margin, margin);
				break;
			case 14:

				layoutParams1.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin / 2, margin / 2, margin);
				break;

			}
			// slot2 is non-null only if onCreateView ran with a slot count above 1 and the
			// inflated layout contained curved_image_view_2.
			if (!isReplace) {

				slot1.requestLayout();
				slot2.requestLayout();
			}
			break;
		case THREE_FRAMES:
			if (isReplace) {
				 
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				 
				this.layoutParams3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
			// Variants 0, 10 and 16 set identical values. Slot 1 keeps full left, top and right
			// margins with a halved bottom. Slots 2 and 3 halve their tops and the edge they
			// share, right for slot 2 and left for slot 3.
			switch (layout) {
			case 0:
				 
				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin);

				break;
			case 16:
				 
				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin);

				break;
			case 10:
				 
				layoutParams1.setMargins(margin, margin, margin,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin);

				break;
			// Variant 1 reverses that shape: slots 1 and 2 halve their bottoms and their shared
			// side edge, and slot 3 keeps full left, right and bottom margins.
			case 1:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin,
						margin);

				break;
			// Variants 2 and 17 set identical values, as do 3 and 11, and 4 and 15.
			case 2:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin);

				break;
			case 17:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin);

				break;
			case 3:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin, margin,
						margin);

				break;
			case 11:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin, margin,
						margin);

				break;
			case 4:
				 
				// Variant 4 keeps every top and bottom full and halves only the side edges between
				// slots. With margin 10 the middle slot gets (5, 10, 5, 10).
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin, margin,
						margin);

				break;
			case 15:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin, margin,
						margin);

				break;

			case 9:
				 
				// Variant 9 staggers the tops and bottoms: slot 1 halves its top, slot 3 its
				// bottom, and slot 2 keeps both full.
				layoutParams1.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2,
						margin);
				layoutParams3.setMargins(margin / 2, margin, margin,
						margin / 2);

				break;
			case 5:
				 
				// Variant 5 keeps every left and right edge full and halves only the edges between
				// slots vertically. With margin 10 the middle slot gets (10, 5, 10, 5).
				layoutParams1.setMargins(margin, margin,  margin,  margin/ 2);
				layoutParams2.setMargins( margin,  margin / 2, margin,  margin/ 2);
				layoutParams3.setMargins( margin,  margin / 2, margin,  margin);

				break;
			case 12:
				 
				layoutParams1.setMargins(margin, margin / 2, margin / 2, margin);
				// The middle slot of variant 12 is halved on every side, so with margin 10 it is
				// inset 5 all round.
				layoutParams2.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins( margin / 2, margin, margin,  margin/ 2);

				break;
			case 13:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins( margin / 2, margin/ 2, margin,  margin);

				break;
			case 14:
				 
				layoutParams1.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams2.setMargins( margin/ 2, margin / 2, margin / 2, margin/ 2);
				layoutParams3.setMargins( margin/ 2, margin / 2, margin,  margin/ 2);

				break;
			case 6:
				 
				// Variant 6 differs from variant 8 in slots 1 and 2: slot 1 halves its left edge
				// where variant 8 halves its right.
				layoutParams1.setMargins(margin / 2,margin,  margin,  margin/ 2);
				layoutParams2.setMargins(margin,  margin / 2, margin / 2,  margin/ 2);
				layoutParams3.setMargins(margin / 2,  margin/ 2, margin,  margin);

				break;
			case 8:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2,  margin/ 2);
				layoutParams2.setMargins(margin , margin / 2, margin,  margin/ 2);
				layoutParams3.setMargins(margin / 2,  margin/ 2, margin,  margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin , margin/ 2,  margin/ 2,  margin);
				layoutParams2.setMargins(margin / 2,  margin, margin / 2,  margin/ 2);
				layoutParams3.setMargins(margin / 2,  margin/ 2, margin,  margin);

				break;
			}
			// Same rule as the smaller counts: the three slots are re-laid out only when their
			// attached params were edited in place.
			if (!isReplace) {

				slot1.requestLayout();
				slot2.requestLayout();
				slot3.requestLayout();
			}
			break;

		case FOUR_FRAMES:
			if (isReplace) {
				 
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
			switch (layout) {
			case 7:
				 
				// Variants 0, 7, 11, 12 and 15 set identical values. Each slot has full margins on
				// its two border edges and halved ones on its two inner edges. With margin 10,
				// slot 1 gets (10, 10, 5, 5), slot 2 (5, 10, 10, 5), slot 3 (10, 5, 5, 10) and
				// slot 4 (5, 5, 10, 10).
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2,
						margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 0:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin,
						margin);

				break;
			case 10:
				 
				// Variant 10: slots 1 and 2 keep full tops and bottoms, while slots 3 and 4 halve
				// the edge they share vertically and keep full right edges.
				layoutParams1.setMargins(margin, margin, margin / 2, margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin , margin, margin/ 2);
				layoutParams4.setMargins(margin / 2, margin /2, margin, margin);

				break;
			case 1:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 12:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin  , margin /2, margin/ 2, margin );
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 15:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin  /2, margin/ 2, margin );
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 5:
				 
				// Variant 5 keeps every left and right edge full. Only slot 1's top and slot 4's
				// bottom are full vertically, and every edge between two slots is halved.
				layoutParams1.setMargins(margin, margin, margin, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin, margin);

				break;
			case 17:
				 
				// Variants 16 and 17 set identical values: slots 1 to 3 share full tops and slot 4
				// keeps full left, right and bottom margins.
				layoutParams1.setMargins(margin, margin, margin/ 2, margin/ 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin, margin);

				break;
			case 16:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2, margin/ 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin, margin);

				break;
			case 11:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2, margin/ 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin/ 2, margin/ 2, margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 14:
				 
				// Variants 14 and 6 set identical values: every slot keeps a full top and bottom,
				// and only the side edges between neighbours are halved.
				layoutParams1.setMargins(margin, margin, margin/ 2, margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin);

				break;
			case 13:
				 
				// Variant 13 alternates: slots 1 and 3 halve their tops and keep full bottoms,
				// while slots 2 and 4 keep full tops and halve their bottoms.
				layoutParams1.setMargins(margin, margin/ 2, margin/ 2, margin);
				layoutParams2.setMargins(margin / 2,  margin, margin / 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2,  margin, margin, margin/ 2);

				break;
			case 4:
				 
				// Variant 4 gives slots 1 and 4 full left and right edges, while slots 2 and 3
				// halve the side they share.
				layoutParams1.setMargins(margin, margin, margin, margin / 2);
				layoutParams2.setMargins(margin, margin/ 2, margin/ 2, margin/ 2);
				layoutParams3.setMargins(margin / 2,  margin/ 2, margin, margin/ 2 );
				layoutParams4.setMargins(margin , margin/ 2, margin, margin);

				break;

			case 9:
				 
				layoutParams1.setMargins(margin, margin, margin, margin/ 2);
				layoutParams2.setMargins(margin, margin/ 2, margin, margin/ 2);
				layoutParams3.setMargins(margin ,margin/ 2,  margin/ 2, margin);
				layoutParams4.setMargins(margin / 2,  margin/ 2, margin, margin );

				break;
			case 6:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2, margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin);

				break;
			case 8:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2, margin/ 2);
				layoutParams2.setMargins(margin / 2,  margin, margin, margin/ 2);
				layoutParams3.setMargins(margin,  margin/ 2, margin, margin/ 2);
				layoutParams4.setMargins(margin,  margin/ 2, margin, margin);

				break;
			case 2:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin);

				break;
			case 3:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin);

				break;

			}
			// The requests run in slot order; a null slot throws at that point and the slots after
			// it are not re-laid out.
			if (!isReplace) {
				 slot1.requestLayout();
				 slot2.requestLayout();
				 slot3.requestLayout();
				 slot4.requestLayout();
			}
			break;
		case FIVE_FRAMES:
			if (isReplace) {
				 
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams5 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
			switch (layout) {
			case 0:
				 
				// Variants 0 and 9 set identical values, as do 2 and 15. In variant 0 slot 5 keeps
				// a full left edge and bottom: margin 16 gives (16, 8, 8, 16).
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin,
						margin);
				layoutParams5.setMargins(margin , margin / 2, margin / 2, margin);

				break;
			case 9:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin,
						margin);
				layoutParams5.setMargins(margin , margin / 2, margin / 2, margin);

				break;
			case 15:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin , margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin/ 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 1:
				 
				// Variant 1 gives slots 1, 4 and 5 full left edges and slots 2 and 3 full right
				// edges.
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin, margin);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);

				break;
			case 17:
				 
				// Variant 17 keeps slot 1 full on three sides with only its bottom halved, while
				// slots 2 to 5 all keep full bottoms.
				layoutParams1.setMargins(margin, margin, margin, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin/ 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 2:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin/ 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 13:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin , margin / 2, margin/ 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin , margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 12:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin , margin, margin/ 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 3:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin , margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin , margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin , margin, margin/ 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 4:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 5:
				 
				// Variant 5 is variant 17's top slot above a different lower part: slots 2 and 4
				// keep full left edges, and slots 3 and 5 keep full right edges.
				layoutParams1.setMargins(margin, margin , margin , margin / 2);
				layoutParams2.setMargins(margin , margin / 2, margin/ 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin, margin/ 2);
				layoutParams4.setMargins(margin , margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 14:
				 
				// Variant 14 gives slot 1 a full left, top and bottom and slot 5 a full top, right
				// and bottom. Slot 3 is halved on every side, so with margin 10 it is inset 5 all
				// round.
				layoutParams1.setMargins(margin, margin , margin / 2, margin );
				layoutParams2.setMargins(margin/ 2, margin , margin / 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin/ 2, margin/ 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin, margin, margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin );
				layoutParams2.setMargins(margin/ 2, margin , margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin , margin, margin/ 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 6:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin );
				layoutParams2.setMargins(margin/ 2, margin , margin / 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 8:
				 
				// Variant 8 gives slots 1 and 2 full left and right edges, so only the edge
				// between them is halved.
				layoutParams1.setMargins(margin, margin , margin, margin / 2);
				layoutParams2.setMargins(margin , margin / 2, margin, margin/ 2);
				layoutParams3.setMargins(margin, margin / 2, margin/ 2, margin);
				layoutParams4.setMargins(margin/ 2, margin / 2, margin/ 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 16:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin , margin / 2, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin , margin/ 2, margin/ 2);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin , margin / 2, margin, margin);

				break;
			case 11:
				 
				layoutParams1.setMargins(margin, margin , margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin , margin, margin/ 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin/ 2, margin / 2, margin, margin/ 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 10:
				 
				// Variant 10 keeps slot 1 full on three sides, with only its right edge halved.
				layoutParams1.setMargins(margin, margin , margin / 2, margin );
				layoutParams2.setMargins(margin / 2, margin , margin, margin/ 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin, margin/ 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin/ 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			}
			if (!isReplace) {
				slot1.requestLayout();
				 slot2.requestLayout();
				 slot3.requestLayout();
				 slot4.requestLayout();
				 slot5.requestLayout();
			}
			break;
		case SIX_FRAMES:
			if (isReplace) {
				 
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams5 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams6 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
			switch (layout) {
			case 0:
				 
				// Variant 0 gives slots 2 to 5 full right edges and halved left edges, and slot 6
				// a full left edge and bottom.
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin,
						 margin/ 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin,
						margin );
				layoutParams6.setMargins(margin , margin / 2, margin / 2, margin);

				break;

			case 1:
				 
				// Variant 1 gives slots 1 to 4 full left edges and slots 5 and 6 full right edges.
				// With margin 10 the inner slots 2 and 3 get (10, 5, 5, 5).
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2,
						margin/ 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2,
						margin/ 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2,
						 margin);
				layoutParams5.setMargins(margin / 2, margin , margin,
						margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						margin );

				break;

			case 2:
				 
				// Variant 2 gives slots 4 and 5 a halved top, left and right with a full bottom.
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin /2, margin, margin,
						margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2,
						 margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2,
						margin );
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2,
						margin );
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						 margin);

				break;
			case 10:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin,
						margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin,
						margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2,
						margin  );
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						 margin);

				break;
			case 16:
				 
				// Variants 16, 17, 3 and 14 set identical values: slots 1 to 3 keep full tops,
				// slots 4 to 6 keep full bottoms, and only slots 1 and 4 keep full left edges.
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2,
						margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						 margin );

				break;
			case 17:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2,
						margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 3:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						 margin);

				break;
			case 15:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin ,
						 margin/ 2);
				layoutParams3.setMargins(margin , margin / 2, margin / 2,
						 margin/ 2);
				layoutParams4.setMargins(margin / 2 , margin /2, margin ,
						 margin/ 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						 margin);

				break;
			case 4:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin/ 2, margin, margin,
						 margin/ 2);
				layoutParams3.setMargins(margin , margin / 2, margin / 2,
						 margin/ 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin , margin /2, margin / 2,
						margin
						);
				layoutParams6.setMargins(margin / 2, margin / 2, margin,
						 margin);

				break;
			case 13:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin/ 2 ,
						 margin/ 2);
				layoutParams3.setMargins(margin / 2, margin , margin ,
						 margin/ 2);
				layoutParams4.setMargins(margin / 2 , margin/ 2, margin  ,
						 margin);
				layoutParams5.setMargins(margin , margin /2, margin / 2,
						margin
						);
				layoutParams6.setMargins(margin / 2, margin / 2, margin/ 2,
						 margin);

				break;
			case 6:
				 
				layoutParams1.setMargins(margin, margin, margin / 2,
						margin );
				layoutParams2.setMargins(margin / 2, margin, margin/ 2 ,
						 margin/ 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin /2, margin / 2,
						margin
						);
				layoutParams6.setMargins(margin / 2, margin, margin, margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2,
						 margin);
				layoutParams2.setMargins(margin / 2, margin, margin / 2 ,
						 margin);
				layoutParams3.setMargins(margin / 2, margin , margin  ,
						 margin/ 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin/ 2, margin,
						 margin);

				break;
			case 8:
				 
				// Variant 8 keeps full left and right edges on slots 1 to 3, and slots 4 to 6
				// halve the side edges between them.
				layoutParams1.setMargins(margin, margin, margin,
						 margin/ 2);
				layoutParams2.setMargins(margin , margin/ 2, margin ,
						 margin/ 2);
				layoutParams3.setMargins(margin, margin / 2, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin /2, margin / 2,
						 margin
						);
				layoutParams6.setMargins(margin / 2, margin/ 2, margin,
						 margin);

				break;
			case 9:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin/ 2, margin,
						 margin);

				break;
			case 12:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2,
						 margin/ 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				// Slot 3 of variant 12 is halved on every side; with margin 10 it is inset 5 all
				// round.
				layoutParams3.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin , margin /2, margin/ 2,
						 margin
						);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 11:
				 
				layoutParams1.setMargins(margin, margin, margin/ 2,
						 margin/ 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin  , margin /2, margin/ 2 ,
						 margin
						 );
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 14:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 5:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			}
			if (!isReplace) {
				slot1.requestLayout();
				 slot2.requestLayout();
				 slot3.requestLayout();
				 slot4.requestLayout();
				 slot5.requestLayout();
				 slot6.requestLayout();
			}
			break;
		case SEVEN_FRAMES:
			if (isReplace) {
				 
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams5 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams6 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				 
				this.layoutParams7 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
			switch (layout) {
			case 0:
				 
				// Variants 5, 13 and 14 set identical values for all seven slots. In each, slot 4
				// is halved on every side.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 4:
				 
				// Variant 4 gives slots 1 to 4 full left edges and slots 5 to 7 full right edges.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 12:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin, margin, margin);

				break;
			case 1:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 10:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 15:
				 
				// In variant 15, slots 5 and 6 are halved on all four sides, and slot 7 keeps full
				// top, right and bottom margins.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams7.setMargins(margin / 2, margin, margin, margin);

				break;
			case 9:
				 
				// Variant 9 gives slots 1 and 7 full left and right edges; slots 2 to 6 each keep
				// at most one full side.
				layoutParams1.setMargins(margin, margin, margin, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin, margin / 2, margin, margin);

				break;
			case 17:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin / 2);

				break;
			case 6:
				 
				// Variant 6 gives slot 7 full left, right and bottom edges and halves its top.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin, margin / 2, margin, margin);

				break;
			case 14:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 11:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 5:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 3:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);
				break;

			case 16:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);
				break;
			case 13:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);
				break;
			case 2:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);
				break;
			case 8:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin);
				break;

			}
			// Seven slots are re-laid out in order when editing in place; slot7 is only non-null
			// when onCreateView ran with a count of 7 or more.
			if (!isReplace) {
				 slot1.requestLayout();
				 slot2.requestLayout();
				 slot3.requestLayout();
				 slot4.requestLayout();
				 slot5.requestLayout();
				 slot6.requestLayout();
				 slot7.requestLayout();
			}
			break;
		case EIGHT_FRAMES:
			if (isReplace) {
				 
				this.layoutParams1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams3 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams4 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams5 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams6 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				 
				this.layoutParams7 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

				 
				this.layoutParams8 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

			}
			switch (layout) {
			case 0:
				 
				// Variant 0 keeps full left edges on the odd slots and full right edges on the
				// even ones. Slots 1 and 2 hold the full top and slots 7 and 8 the full bottom:
				// margin 10 gives slot 3 (10, 5, 5, 5).
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 1:
				 
				// Variant 1 gives slots 1 to 3 full left edges and slots 6 to 8 full right edges,
				// with slots 4 and 5 between them.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams4.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 13:
				 
				// Variants 13 and 2 set identical values, as do 4 and 8, 7 and 10, and 16 and 17.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 2:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 6:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 4:
				 
				// Variant 4 pairs the slots: odd slots keep the full top and even slots the full
				// bottom. Full left edges appear only on slots 1 and 2, and full right edges only
				// on slots 7 and 8.
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 8:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 10:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 7:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 3:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 5:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				// Variant 5 halves slot 4 on all four sides; with margin 10 it is inset 5
				// everywhere.
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams7.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 14:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 15:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 9:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams6.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 16:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			case 17:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams5.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 11:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams3.setMargins(margin, margin / 2, margin / 2, margin / 2);
				layoutParams4.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams5.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin, margin / 2);
				layoutParams7.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;
			case 12:
				 
				layoutParams1.setMargins(margin, margin, margin / 2, margin / 2);
				layoutParams2.setMargins(margin, margin / 2, margin / 2, margin);
				layoutParams3.setMargins(margin / 2, margin, margin / 2, margin / 2);
				layoutParams4.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams5.setMargins(margin / 2, margin / 2, margin / 2, margin / 2);
				layoutParams6.setMargins(margin / 2, margin / 2, margin / 2, margin);
				layoutParams7.setMargins(margin / 2, margin, margin, margin / 2);
				layoutParams8.setMargins(margin / 2, margin / 2, margin, margin);

				break;

			}
			// The eight requests run in slot order, so a null slot stops the remaining ones with a
			// NullPointerException.
			if (!isReplace) {
				 slot1.requestLayout();
				 slot2.requestLayout();
				 slot3.requestLayout();
				 slot4.requestLayout();
				 slot5.requestLayout();
				 slot6.requestLayout();
				 slot7.requestLayout();
				 slot8.requestLayout();
			}
			break;

		}
	}
	 
	/**
	 * Builds the collage view from the arguments. It inflates the layout resource and wires slots
	 * 1 to slotCount, giving each its layout params, touch listener, content description, filter
	 * type and click handler. It then sets up the background image. Params left in the fields by
	 * an earlier applyFrameMargins call with isReplace true are reused with their margins.
	 * Otherwise each slot gets zero-margin MATCH_PARENT params. Any exception is logged, and
	 * whatever view exists at that point is returned. The annotation silences the lint check
	 * raised by setting touch listeners on the slot views.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stays null when the fragment is restored from saved state or when inflation throws, and
		// the method returns it unchanged in those cases.
		View v = null;
		// Setup runs only on a first creation. With a non-null savedInstanceState nothing is
		// inflated and the method returns null.
		if (savedInstanceState == null) {

			try {

				// Null arguments make the next line throw a NullPointerException, which the outer
				// catch logs. Both factory methods always set arguments.
				Bundle args = getArguments();
				// The single-slot layout is used only when the "layout" key is absent. A value
				// that is not a layout resource makes inflate throw.
				int layout = args
						.getInt("layout", R.layout.single1_fragment_layout);
				// The count decides how many slot ids are looked up below. For example, 3 binds
				// slots 1 to 3 and leaves slot4 to slot8 as they were.
				int slotCount = args.getInt("tab", 1);

				// attachToRoot is false because the framework adds the returned view to the
				// container itself.
				v = inflater.inflate(layout, container, false);
				// Slot 1 is used without a null check, so every layout passed in must contain
				// curved_image_view_1. Without it setLayoutParams throws, and all later setup,
				// including the background, is skipped.
				slot1 = v
						.findViewById(R.id.curved_image_view_1);
				 
				// The progress view is stored as found, with no null check, and is not used again
				// in this method.
				spin1=v.findViewById(R.id.progress1);
				// Params built by applyFrameMargins with isReplace true before this point are kept
				// along with their margins. Only a missing one is created here, with zero margins.
				if (layoutParams1 == null) {
					layoutParams1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				}
				slot1.setLayoutParams(layoutParams1);
				// Each slot gets its own ImageTouchListener, built from frameMode, the slot's
				// 1-based index, this fragment (in two argument positions) and a new
				// SlotTransformListener.
				slot1.setOnTouchListener(new ImageTouchListener(
						frameMode, 1, this, new SlotTransformListener(), this));
				slot1.setContentDescription("image 1");
				
				// Only a key written by newInstanceWithFilter is found here. A value of another
				// type makes the cast throw, which ends setup through the outer catch.
				FilterType filterType=(FilterType) args.getSerializable("frame_1_filter_type");
				if(filterType==null){
					filterType=FilterType.Normal;
				}
				// The Normal fallback runs first, so setup is never called with a null filter
				// type.
				slot1.setup(effectStrength,filterType);
				// A click reports the slot number through notifyTouchDown. This handler is
				// separate from the touch listener set above.
				slot1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyTouchDown(1);
					}
				});
				 
				
				// Slots 2 to 8 repeat slot 1's steps, but each view is null-checked. A layout with
				// fewer slot views than slotCount skips the absent ones instead of failing.
				if (slotCount > 1) {
					 slot2 = v
							.findViewById(R.id.curved_image_view_2);
					 // The spinner is assigned whether or not slot2 is found, and it may itself be
					 // null.
					 spin2=v.findViewById(R.id.progress2);
					 
					 // When the view is absent, slot2 stays null. A later applyFrameMargins call
					 // with isReplace false would then throw at slot2.requestLayout().
					 if(slot2!=null){ 
							if (layoutParams2 == null) {
								layoutParams2 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot2.setLayoutParams(layoutParams2);
							slot2
									.setOnTouchListener(new ImageTouchListener(
											frameMode, 2, this,
											new SlotTransformListener(), this));
							slot2.setContentDescription("image 2");
							
							// Same lookup and Normal fallback as slot 1, under this slot's own
							// numbered key.
							FilterType filterType2=(FilterType) args.getSerializable("frame_2_filter_type");
							if(filterType2==null){
								filterType2=FilterType.Normal;
							}
							slot2.setup(effectStrength,filterType2);
							slot2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(2);
								}
							});
					 }
					 
				}
				// Each count test stands alone: slotCount 5 passes the tests for slots 2 to 5 and
				// fails the rest.
				if (slotCount > 2) {
					 slot3 = v
							.findViewById(R.id.curved_image_view_3);
					 spin3=v.findViewById(R.id.progress3);
					 if(slot3!=null){ 
							if (layoutParams3 == null) {
								layoutParams3 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot3.setLayoutParams(layoutParams3);
							slot3
									.setOnTouchListener(new ImageTouchListener(
											frameMode, 3, this,
											new SlotTransformListener(), this));
							slot3.setContentDescription("image 3");
							
							FilterType filterType3=(FilterType) args.getSerializable("frame_3_filter_type");
							if(filterType3==null){
								filterType3=FilterType.Normal;
							}
							slot3.setup(effectStrength,filterType3);
							slot3.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(3);
								}
							});
					 }
				}
				if (slotCount > 3) {
				 slot4 = v
							.findViewById(R.id.curved_image_view_4);
					 spin4=v.findViewById(R.id.progress4);
					 if(slot4!=null){ 
							if (layoutParams4 == null) {
								layoutParams4 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot4.setLayoutParams(layoutParams4);
							slot4
									.setOnTouchListener(new ImageTouchListener(
											frameMode, 4, this,
											new SlotTransformListener(), this));
							slot4.setContentDescription("image 4");
							// The filter for slot 4 comes only from "frame_4_filter_type"; a key
							// for any other slot number has no effect here.
							FilterType filterType4=(FilterType) args.getSerializable("frame_4_filter_type");
							if(filterType4==null){
								filterType4=FilterType.Normal;
							}
							slot4.setup(effectStrength,filterType4);
							slot4.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(4);
								}
							});
					 }
				}
				if (slotCount > 4) {
					 slot5 = v
							.findViewById(R.id.curved_image_view_5);
					 spin5=v.findViewById(R.id.progress5);
					 if(slot5!=null){ 
							if (layoutParams5 == null) {
								layoutParams5 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot5.setLayoutParams(layoutParams5);
							slot5
									.setOnTouchListener(new ImageTouchListener(
											frameMode, 5, this,
											new SlotTransformListener(), this));
							slot5.setContentDescription("image 5");
							
							FilterType filterType5=(FilterType) args.getSerializable("frame_5_filter_type");
							if(filterType5==null){
								filterType5=FilterType.Normal;
							}
							slot5.setup(effectStrength,filterType5);
							slot5.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(5);
								}
							});
					 }
				}
				if (slotCount > 5) {
					 slot6 = v
							.findViewById(R.id.curved_image_view_6);
					 spin6=v.findViewById(R.id.progress6);
					 if(slot6!=null){ 
							if (layoutParams6 == null) {
								layoutParams6 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot6.setLayoutParams(layoutParams6);
							slot6
							.setOnTouchListener(new ImageTouchListener(
									frameMode, 6, this,
									new SlotTransformListener(), this));
							slot6.setContentDescription("image 6");
							
							FilterType filterType6=(FilterType) args.getSerializable("frame_6_filter_type");
							if(filterType6==null){
								filterType6=FilterType.Normal;
							}
							slot6.setup(effectStrength,filterType6);
							slot6.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(6);
								}
							});
					 }
				}
				if (slotCount > 6) {
					 slot7 = v
							.findViewById(R.id.curved_image_view_7);
					 spin7=v.findViewById(R.id.progress7);
					 if(slot7!=null){ 
							if (layoutParams7 == null) {
								layoutParams7 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot7.setLayoutParams(layoutParams7);
							slot7
							.setOnTouchListener(new ImageTouchListener(
									frameMode, 7, this,
									new SlotTransformListener(), this));
							slot7.setContentDescription("image 7");
							 
							FilterType filterType7=(FilterType) args.getSerializable("frame_7_filter_type");
							if(filterType7==null){
								filterType7=FilterType.Normal;
							}
							
							slot7.setup(effectStrength,filterType7);
							slot7.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(7);
								}
							});
					 }
				}
				// A count above 8 binds the same eight slots as a count of 8, since no test looks
				// for a ninth id.
				if (slotCount > 7) {
					 slot8 = v
							.findViewById(R.id.curved_image_view_8);
					 spin8=v.findViewById(R.id.progress8);
					 if(slot8!=null){ 
							if (layoutParams8 == null) {
								layoutParams8 = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
							}
							slot8.setLayoutParams(layoutParams8);
							slot8
									.setOnTouchListener(new ImageTouchListener(
											frameMode, 8, this,
											new SlotTransformListener(), this));
							slot8.setContentDescription("image 8");
							
							FilterType filterType8=(FilterType) args.getSerializable("frame_8_filter_type");
							if(filterType8==null){
								filterType8=FilterType.Normal;
							}
							slot8.setup(effectStrength,filterType8);
							slot8.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									notifyTouchDown(8);
								}
							});
					 }
				}

				 
				// Looked up in the same inflated view; if the layout has no linny view,
				// containerLayout is null.
				containerLayout = v
						.findViewById(R.id.linny);
				 
				// previewImage is dereferenced below without a null check. If the layout lacks
				// this view, the NullPointerException is caught by the outer handler after the
				// slots are already wired.
				previewImage = v.findViewById(R.id.background_image_view);
				 
				// With squareBlur set, the colour and bitmap branches are skipped and
				// notifyTouchUp is called instead.
				if(squareBlur){

					    notifyTouchUp();
					 
				}else{
					// A resource id of -1 means no background resource, and backgroundColor is
					// painted instead.
					if (backgroundResId == -1) {

						// This fills the view's background, which is separate from the image
						// content that the bitmap branch sets.
						previewImage.setBackgroundColor(backgroundColor);

					}else{

						try{
						 // The shared CollageConfig.sharedBackground is shown, not the bitmap
						 // decoded from backgroundResId. The resource is decoded only if this step
						 // runs out of memory.
						 Bitmap bitmap=CollageConfig.sharedBackground;
						 
						 previewImage.setImageBitmap(bitmap);
						 
						}catch(OutOfMemoryError e)
						{
							// The fallback decode starts at level 1, so at most three decodes are
							// tried, at sample sizes 2, 4 and 8, before it gives up.
							Bitmap bitmap=decodeResourceSampled(1,backgroundResId);
							// A null result from the decoder leaves the image as it was.
							if(bitmap!=null){
								previewImage.setImageBitmap(bitmap);
								
							}
					    
					        // The error is logged after the fallback has run, whether or not the
					        // fallback produced a bitmap.
					        e.printStackTrace();
					    }catch(Exception e)
					    {
					    	e.printStackTrace();
					    }
					}
				}
				 
				// Requests a redraw after whichever background branch ran. If previewImage is null
				// this throws and is caught below.
				previewImage.invalidate(); 
	 
				
			} catch (Exception e) {
				// Errors anywhere in setup are only logged. The method still returns v, which may
				// be a partly wired view, or null if inflation failed.
				e.printStackTrace();
			}

		}
		return v;
	}

	/**
	 * Runs the superclass teardown first and then calls System.gc. That call is only a hint, and
	 * the runtime may not collect at that point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();		 
	}

}
