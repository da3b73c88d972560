package galsavio.new_year_2015_fireworks.imageutils;

import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import galsavio.new_year_2015_fireworks.MediaScanner;
import galsavio.new_year_2015_fireworks.R;
import galsavio.new_year_2015_fireworks.media.Media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Saves creations into the MediaStore album Pictures/&lt;app_creations_folder_name&gt; and deletes
 * them again, and copies the files of the old "Photo Frames" folder into their new places.
 */
public class ImageSaver {

    /**
     * Compares against the running device's API level.
     */
    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Saves the bitmap as "&lt;timestamp&gt;.jpg" in the creations album and returns its content
     * Uri, or null when it could not be written.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, long timestamp) {
        // DATE_TAKEN is in milliseconds since the epoch, so timestamp must be too; the same number
        // names the file.
        String fileName = timestamp + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);
        // Relative path, "Pictures/" plus the folder name; insert resolves it per Android version.
        File folder = new File(Environment.DIRECTORY_PICTURES, context.getString(R.string.app_creations_folder_name));
        return insert(context, values, folder, fileName, out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out));
    }

    /**
     * Deletes the creation whose content Uri is the media's name. Returns null when it is gone,
     * or the request that asks the user's consent when the app may not delete it by itself.
     */
    public static IntentSender deleteMedia(Context context, Media media) {
        // The media's name holds the content Uri as a string.
        Uri uri = Uri.parse(media.getName());
        try {
            context.getContentResolver().delete(uri, null, null);
            return null;
        } catch (SecurityException e) {
            // From Android 11 any SecurityException becomes a consent request; on 10 only a
            // recoverable one; otherwise it is rethrown.
            if (isSdkAtLeast(Build.VERSION_CODES.R)) {
                return MediaStore.createDeleteRequest(context.getContentResolver(), Collections.singletonList(uri)).getIntentSender();
            }
            if (isSdkAtLeast(Build.VERSION_CODES.Q) && e instanceof RecoverableSecurityException) {
                return ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
            }
            throw e;
        }
    }

    /**
     * From Android 11 one consent request covers every item; the system deletes them once the
     * user agrees. Earlier versions delete them one by one.
     */
    public static IntentSender deleteMediaList(Context context, ArrayList<Media> mediaList) {
        // The request deletes nothing yet; the system deletes every item once the user agrees.
        if (isSdkAtLeast(Build.VERSION_CODES.R)) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (Media media : mediaList) {
                uris.add(Uri.parse(media.getName()));
            }
            return MediaStore.createDeleteRequest(context.getContentResolver(), uris).getIntentSender();
        }
        // Deletes in order and stops at the first item that needs consent; earlier items are
        // already gone, later ones untried, so the caller runs this again after consent.
        for (Media media : mediaList) {
            IntentSender intentSender = deleteMedia(context, media);
            if (intentSender != null) {
                return intentSender;
            }
        }
        return null;
    }

    /**
     * The file system path of a folder picked from the primary or a removable storage volume.
     */
    public static String getPathFromUri(Uri treeUri, Context context) {
        // E.g. "primary:Pictures/Old" maps to the external storage directory plus "/Pictures/Old",
        // and "ABCD-1234:DCIM" to "/storage/ABCD-1234/DCIM"; a bare "primary:" gives the volume
        // root.
        String[] volumeAndPath = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String volume = "primary".equalsIgnoreCase(volumeAndPath[0])
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volumeAndPath[0];
        return volumeAndPath.length > 1 && !volumeAndPath[1].isEmpty() ? volume + "/" + volumeAndPath[1] : volume;
    }

    /**
     * Before Android 10: the files at the top of source go to destination, where the gallery
     * finds them, and its folders (frame packs) go to appFolder.
     */
    public static void copyTree(Context context, File source, File destination, File appFolder) throws IOException {
        File[] files = source.listFiles();
        // Null when source is missing or unreadable; nothing is copied then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                copyFolder(file, new File(appFolder, file.getName()));
            } else {
                File target = new File(destination, file.getName());
                copyFile(file, target);
                new MediaScanner(context, target.getAbsolutePath());
            }
        }
    }

    /**
     * Recurses so the folder tree under source is rebuilt under destination.
     */
    private static void copyFolder(File source, File destination) throws IOException {
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                copyFolder(file, new File(destination, file.getName()));
            } else {
                copyFile(file, new File(destination, file.getName()));
            }
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        // Creates missing parent folders; an existing target file is overwritten.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    /**
     * Copies a document of the old folder into the creations album (folder is relative to the
     * shared storage, e.g. Pictures/Photo Frames NL).
     */
    public static void saveDocumentFile(Context context, DocumentFile document, File folder) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, document.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, document.getType());
        values.put(MediaStore.Images.Media.DATE_TAKEN, document.lastModified());
        // The stream stays open through the insert and its write, and closes after.
        try (InputStream in = context.getContentResolver().openInputStream(document.getUri())) {
            insert(context, values, folder, document.getName(), out -> copy(in, out));
        }
    }

    /**
     * Copies the document at source into destinationFolder under its display name.
     */
    public static void saveDocument(Context context, String displayName, Uri source, File destinationFolder) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(new File(destinationFolder, displayName))) {
            copy(in, out);
        }
    }

    private interface Writer {
        void write(OutputStream out) throws IOException;
    }

    private static Uri insert(Context context, ContentValues values, File folder, String fileName, Writer writer) {
        // From Android 10 the item is placed by relative path and kept pending, hidden from other
        // apps, until written; earlier versions need an absolute file path in DATA.
        if (isSdkAtLeast(Build.VERSION_CODES.Q)) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, folder.getPath());
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        } else {
            File directory = new File(Environment.getExternalStorageDirectory(), folder.getPath());
            directory.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(directory, fileName).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        // Null when the provider refuses the row; nothing is written then.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            writer.write(out);
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return null;
        }
        // Clearing IS_PENDING publishes the finished picture.
        if (isSdkAtLeast(Build.VERSION_CODES.Q)) {
            ContentValues published = new ContentValues();
            published.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, published, null, null);
        }
        return uri;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream; 0 only happens for an empty buffer.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }
}
