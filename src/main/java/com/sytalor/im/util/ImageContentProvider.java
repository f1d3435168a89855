package com.sytalor.im.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.sytalor.im.sdk.base.BitmapCache;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A simple content provider that returns cached image files looked up in
 * {@link BitmapCache}.
 */
public class ImageContentProvider extends ContentProvider {

    // ========================================================================
    // Constants
    // ========================================================================

    public static final String CONTENT_URI_PREFIX = "content://com.cnsmart.msg.image/";

    // ========================================================================
    // Static Methods
    // ========================================================================

    /**
     * Wraps the input key with the {@link ImageContentProvider} content
     * provider scheme config.
     *
     * @param key the key
     * @return the content URI containing the key
     */
    public static String toContentUri(final String key) {
        // The key is percent-encoded so slashes and spaces stay in one path segment, and
        // fromContentUri reverses this. Example: key "a/b c" becomes the prefix plus "a%2Fb%20c".
        return CONTENT_URI_PREFIX + Uri.encode(key);
    }

    /**
     * Extracts the key from a given content provider URI.
     *
     * @param uri the content provider URI
     * @return the key contained in the URI, or the input unchanged if it is
     * not a content provider URI
     */
    public static String fromContentUri(final String uri) {
        // Null and strings without the prefix come back unchanged, so plain keys are accepted and
        // null never throws here.
        return uri != null && uri.startsWith(CONTENT_URI_PREFIX) ? Uri
                .decode(uri.substring(CONTENT_URI_PREFIX.length())) : uri;
    }

    /**
     * Extracts the key from a content provider URI.
     *
     * @param uri the input URI
     */
    public static String uriToPath(final Uri uri) {
        // uri must not be null, because toString() is called on it directly.
        return fromContentUri(uri.toString());
    }

    // ========================================================================
    // Public Methods
    // ========================================================================

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#openFile(android.net.Uri,
     * java.lang.String)
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode)
            throws FileNotFoundException {
        // Only files BitmapCache already holds are served, and nothing is fetched here. The file
        // always opens read-only, whatever mode the caller passed.
        final String path = uriToPath(uri);
        final String resourcePath = BitmapCache
                .getInstance().getExistingPath(path);
        if (resourcePath != null) {
            return ParcelFileDescriptor.open(new File(resourcePath),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
        // A key that is not cached gives null rather than a thrown FileNotFoundException.
        return null;
    }

    // ========================================================================
    // ContentProvider Overrides
    // ========================================================================

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Nothing to prepare here; BitmapCache is looked up on each openFile call.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // This provider serves files only through openFile. delete, getType, insert, query and
        // update all throw.
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }
}
