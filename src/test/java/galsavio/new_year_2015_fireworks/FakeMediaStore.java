/*
 * Stands in for the system MediaStore in tests: install registers it under MediaStore.AUTHORITY,
 * and screens then reach it through their ContentResolver. Rows live in a list in insertion order,
 * each with an id from a running counter and a file in a temporary folder made in onCreate. query
 * sorts rows by dateTaken and filters them by an item Uri and by simple OR selections, and insert
 * and openFile create and write rows. call records a delete request without removing anything; the
 * rows go only when the test calls approveDeleteRequest.
 */
package galsavio.new_year_2015_fireworks;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for tests: images kept in memory, their files in a temporary folder.
 * It answers the queries, inserts, opens and deletes the screens make, and a delete request
 * (Android 11's consent dialog) that the test then approves.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * One image: its id, display name, album (bucket), date taken and the file that holds its
     * bytes.
     */
    private static class Row {
        long id;
        String name;
        String bucket;
        long dateTaken;
        File file;
    }

    private final List<Row> rows = new ArrayList<>();
    /**
     * The Uris of the latest delete request only; call replaces them.
     */
    private final List<Uri> deleteRequest = new ArrayList<>();
    /**
     * Set in onCreate, so no row can be made before the provider is created.
     */
    private File folder;
    /**
     * Ids start at 1 and are never reused, even after a delete.
     */
    private long lastId;

    /** Registers a fresh store under the MediaStore authority. */
    public static FakeMediaStore install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // create(info) runs onCreate, so the temporary folder exists before any row is added.
        return Robolectric.buildContentProvider(FakeMediaStore.class).create(info).get();
    }

    /** Puts a width x height PNG photo into the album bucket and returns its Uri. */
    public Uri addPhoto(String bucket, String name, int width, int height, long dateTaken) throws IOException {
        // Writes PNG bytes whatever the name's extension, so "5000.gif" still holds a PNG.
        Row row = newRow(name, bucket, dateTaken);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Every pixel gets the same value.
                image.setRGB(x, y, 0xff3366cc);
            }
        }
        ImageIO.write(image, "png", row.file);
        return uriOf(row);
    }

    public boolean contains(Uri uri) {
        return find(uri) != null;
    }

    /** Names in the bucket, newest first. */
    public List<String> names(String bucket) {
        List<String> names = new ArrayList<>();
        // sorted(true) puts the largest dateTaken first.
        for (Row row : sorted(true)) {
            if (row.bucket.equals(bucket)) {
                names.add(row.name);
            }
        }
        return names;
    }

    /**
     * The Uri must be in the store; find returns null for any other.
     */
    public File fileOf(Uri uri) {
        return find(uri).file;
    }

    /** What the system does when the user allows the last delete request. */
    public void approveDeleteRequest() {
        for (Uri uri : deleteRequest) {
            // Uris already gone give null from find, and removing null from the list changes
            // nothing.
            rows.remove(find(uri));
        }
        // Emptied so that approving again removes nothing more.
        deleteRequest.clear();
    }

    @Override
    public boolean onCreate() {
        try {
            // Each store gets its own new folder, so files from earlier stores never show up.
            folder = Files.createTempDirectory("media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection the cursor carries these five columns.
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // A sort order containing "DESC" gives newest first, anything else oldest first; rows with
        // equal dates keep their insertion order because List.sort is stable.
        for (Row row : sorted(sortOrder != null && sortOrder.contains("DESC"))) {
            // An item Uri (ending in digits) keeps only that id; a collection Uri keeps every row
            // the selection matches.
            if ((isItem(uri) && row.id != ContentUris.parseId(uri)) || !matches(row, selection, selectionArgs)) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Columns value does not know come back as null.
                values[i] = value(row, projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The album is the last folder of RELATIVE_PATH, so "Pictures/Photo Frames/" gives "Photo
        // Frames"; no path gives "" and no DATE_TAKEN gives 0. The row's file is written later,
        // through openFile.
        String path = values.getAsString(MediaStore.Images.Media.RELATIVE_PATH);
        Long dateTaken = values.getAsLong(MediaStore.Images.Media.DATE_TAKEN);
        Row row = newRow(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME),
                path == null ? "" : new File(path).getName(), dateTaken == null ? 0 : dateTaken);
        return uriOf(row);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes at once, ignoring the selection, and reports 1 row or 0 when the Uri is unknown.
        return rows.remove(find(uri)) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing; it only reports 1 for a known row and 0 otherwise.
        return find(uri) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An unknown Uri, or one already deleted, fails as a missing file.
        Row row = find(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode string decides reading or writing; a writing mode such as "w" lets an inserted
        // row's file be created.
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode));
    }

    /** MediaStore.createDeleteRequest: remembers the items and hands back the consent dialog. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name is not checked, and any earlier request is dropped, so only the latest
        // can be approved.
        deleteRequest.clear();
        ClipData clipData = extras.getParcelable("clip_data");
        for (int i = 0; i < clipData.getItemCount(); i++) {
            deleteRequest.add(clipData.getItemAt(i).getUri());
        }
        Bundle result = new Bundle();
        // The dialog is a PendingIntent under "result"; firing it shows nothing, as the removal
        // happens only in approveDeleteRequest.
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                new Intent("android.provider.action.REQUEST_DELETE"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    private Row newRow(String name, String bucket, long dateTaken) {
        Row row = new Row();
        row.id = ++lastId;
        row.name = name;
        row.bucket = bucket;
        row.dateTaken = dateTaken;
        // The id prefix keeps two rows of the same name from sharing a file.
        row.file = new File(folder, row.id + "_" + name);
        rows.add(row);
        return row;
    }

    private static Uri uriOf(Row row) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.id);
    }

    private static boolean isItem(Uri uri) {
        // For example ".../images/media/7" is an item Uri with id 7, and ".../images/media" is
        // not.
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    private Row find(Uri uri) {
        for (Row row : rows) {
            // A collection Uri matches no row, so find returns null for it.
            if (isItem(uri) && row.id == ContentUris.parseId(uri)) {
                return row;
            }
        }
        return null;
    }

    private List<Row> sorted(boolean newestFirst) {
        List<Row> sorted = new ArrayList<>(rows);
        Comparator<Row> byDate = Comparator.comparingLong(row -> row.dateTaken);
        sorted.sort(newestFirst ? byDate.reversed() : byDate);
        return sorted;
    }

    /** Selections of the form "column=? OR column=?", as the screens write them. */
    private static boolean matches(Row row, String selection, String[] args) {
        if (selection == null) {
            return true;
        }
        // Term i is checked against args[i], and any one match is enough; for example
        // "bucket_display_name=? OR bucket_display_name=?" with {"Camera", "Photo Frames"} keeps
        // rows of either album. Values are compared as strings, so id 7 matches "7".
        String[] terms = selection.split(" OR ");
        for (int i = 0; i < terms.length; i++) {
            String column = terms[i].trim().replace("=?", "").trim();
            if (String.valueOf(value(row, column)).equals(args[i])) {
                return true;
            }
        }
        return false;
    }

    private static Object value(Row row, String column) {
        switch (column) {
            case MediaStore.Images.Media._ID:
                return row.id;
            case MediaStore.Images.Media.DISPLAY_NAME:
                return row.name;
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
                return row.bucket;
            case MediaStore.Images.Media.BUCKET_ID:
                // Derived from the album name, so rows of the same album share one BUCKET_ID.
                return String.valueOf(row.bucket.hashCode());
            case MediaStore.Images.Media.DATE_TAKEN:
                return row.dateTaken;
            default:
                return null;
        }
    }
}
