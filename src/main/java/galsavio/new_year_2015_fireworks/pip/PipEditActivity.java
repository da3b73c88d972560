/*
 * Builds one picture-in-picture image off the main thread and lets the user save it. onCreate sets
 * up the loading dialog and buttons and, when a "Uri" extra is present, starts ComposeTask. The
 * task decodes the photo, frame and mask, layers them, and hands the result to onPostExecute,
 * which stores it in pipBitmap. saveAndShare reads pipBitmap, so Save does nothing until composing
 * has succeeded.
 */
package galsavio.new_year_2015_fireworks.pip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import galsavio.new_year_2015_fireworks.AdManager;
import galsavio.new_year_2015_fireworks.BackgroundTask;
import galsavio.new_year_2015_fireworks.MyShareActivity;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.filecomparators.FileNameComparator;
import galsavio.new_year_2015_fireworks.image_down_loading.LoadingDialog;
import galsavio.new_year_2015_fireworks.imageutils.BitmapLoader;
import galsavio.new_year_2015_fireworks.imageutils.ImageSaver;
import galsavio.new_year_2015_fireworks.media.Media;

import java.io.File;
import java.util.Arrays;

/**
 * PIP editor. Puts the cropped photo ("Uri") into the PIP frame at "position" of PipFramesActivity's
 * list: the four bundled frames, then the downloaded ones in name order. The photo fills the frame
 * blurred, and shows sharp through the frame's mask. Save stores the picture as a creation, returns
 * RESULT_OK so the frame grid reloads, and opens the share screen.
 */
public class PipEditActivity extends AppCompatActivity {

	private final Integer[] builtinFrameIds = {R.drawable.pip1, R.drawable.pip2, R.drawable.pip3, R.drawable.pip4};
	private final Integer[] builtinMaskIds = {R.drawable.pipmask1, R.drawable.pipmask2, R.drawable.pipmask3, R.drawable.pipmask4};
	private ImageView pipImageView;
	private Bitmap pipBitmap;
	private LoadingDialog progressHud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pip_edit);
		// Any setup failure is only logged; the screen then stays open without a picture.
		try {
			pipImageView = findViewById(R.id.pip_view);
			progressHud = LoadingDialog.create(this);
			progressHud.setStyle(LoadingDialog.ProgressStyle.SPIN_INDETERMINATE);
			progressHud.setWindowColor(ContextCompat.getColor(this, R.color.White));
			progressHud.setDimAmount(0.5f);
			progressHud.setCancellable(false);
			progressHud.setLabel("LOADING....", getResources().getColor(R.color.grey_600));

			findViewById(R.id.back).setOnClickListener(view -> finish());
			findViewById(R.id.save).setOnClickListener(view -> saveAndShare());

			String uri = getIntent().getStringExtra("Uri");
			if (uri != null) {
				// Without a "position" extra the first bundled frame is used; without a "Uri" no
				// task runs, so pipBitmap stays null and Save does nothing.
				new ComposeTask(Uri.parse(uri), getIntent().getIntExtra("position", 0)).execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The frame or mask at position: a bundled drawable for the first four, else the file at
	 * position - 4 of the folder in name order, the order PipFramesActivity lists them in.
	 */
	private Bitmap decodeFrame(int position, Integer[] builtinIds, String folderName) {
		// Example: position 6 with four bundled frames reads the file at index 2 of the sorted
		// folder.
		if (position < builtinIds.length) {
			return BitmapFactory.decodeResource(getResources(), builtinIds[position]);
		}
		File[] files = new File(getExternalFilesDir(null).getAbsolutePath() + "/Photo Frames/Pip/" + folderName).listFiles();
		// listFiles gives null for a missing folder; that or too few files yields null, which
		// makes the task return no picture.
		if (files == null || files.length <= position - builtinIds.length) {
			return null;
		}
		// listFiles returns files in no set order, so this sort is needed for the index to reach
		// the chosen entry.
		Arrays.sort(files, FileNameComparator.INSTANCE);
		return BitmapFactory.decodeFile(files[position - builtinIds.length].getAbsolutePath());
	}

	private void saveAndShare() {
		// Null while composing runs or after it failed.
		if (pipBitmap == null) {
			return;
		}
		try {
			// The same timestamp goes to ImageSaver and into the media path "<time>.jpg".
			long currentTime = System.currentTimeMillis();
			Uri imageUri = ImageSaver.saveImage(this, pipBitmap, currentTime);
			// A null Uri means nothing was saved; then no result is set and the share screen is
			// not opened.
			if (imageUri != null) {
				Media media = new Media();
				media.setName(imageUri.toString());
				media.setPath(currentTime + ".jpg");
				setResult(RESULT_OK, new Intent());
				// The share screen opens from this callback, after AdManager has handled the
				// interstitial.
				AdManager.showInterstitial(getApplicationContext(), () -> {
					Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
					intent.putExtra("media_object", media);
					intent.putExtra("isFrom", false);
					startActivity(intent);
				}, 5);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The String parameter is unused; the Bitmap result is the finished picture or null.
	 */
	private class ComposeTask extends BackgroundTask<String, Void, Bitmap> {
		private final Uri photoUri;
		private final int position;

		ComposeTask(Uri photoUri, int position) {
			this.photoUri = photoUri;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressHud != null && !progressHud.isShowing()) {
				progressHud.show();
			}
		}

		@Override
		protected Bitmap doInBackground(String dummy) {
			Bitmap photo = BitmapLoader.decodeBitmap(PipEditActivity.this, photoUri);
			Bitmap frame = decodeFrame(position, builtinFrameIds, ".PIP Frames");
			Bitmap mask = decodeFrame(position, builtinMaskIds, ".PIP Masks");
			// If any part is missing the task returns null, so pipBitmap stays null.
			if (photo == null || frame == null || mask == null) {
				return null;
			}
			// The output takes the frame's size; photo and mask are stretched to it without
			// keeping their aspect ratio.
			int width = frame.getWidth();
			int height = frame.getHeight();
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// Scaling down by 16 and back up again blurs the photo behind the frame.
			Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, width / 16), Math.max(1, height / 16), true);
			// Example: an 800x600 frame shrinks the photo to 50x37 (600 / 16 truncates) and
			// stretches it back to 800x600; Math.max keeps a frame under 16 pixels from giving a
			// zero size.
			canvas.drawBitmap(Bitmap.createScaledBitmap(small, width, height, true), 0, 0, null);
			// The sharp photo is cut to the mask's opaque part.
			Bitmap window = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas windowCanvas = new Canvas(window);
			windowCanvas.drawBitmap(Bitmap.createScaledBitmap(photo, width, height, true), 0, 0, null);
			Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the photo only where the mask has alpha, scaled by that alpha, so
			// transparent mask areas become holes and half-transparent edges fade into the blur.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			windowCanvas.drawBitmap(Bitmap.createScaledBitmap(mask, width, height, true), 0, 0, maskPaint);
			// The order matters: blurred layer first, the sharp masked photo over it, and the
			// frame last so its opaque parts cover both.
			canvas.drawBitmap(window, 0, 0, null);
			canvas.drawBitmap(frame, 0, 0, null);
			return result;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (progressHud != null && progressHud.isShowing()) {
				progressHud.dismiss();
			}
			// Stored even when null, so a failed composition leaves Save doing nothing.
			pipBitmap = result;
			if (result != null) {
				pipImageView.setImageBitmap(result);
			}
		}
	}
}
