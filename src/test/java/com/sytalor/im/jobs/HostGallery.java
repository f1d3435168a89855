package com.sytalor.im.jobs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.sytalor.im.Host;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's media store for the picture tests (authority "media"): lists the photos added with
 * add(), in one album "Camera", for MediaStore.Images queries, and opens them by id.
 */
public class HostGallery extends Host.ReadOnlyProvider {
    final List<File> photos = new ArrayList<File>();

    void add(File photo) {
        photos.add(photo);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = photos.size() - 1; i >= 0; i--) {
            File f = photos.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.ImageColumns.DISPLAY_NAME:
                        row[c] = f.getName();
                        break;
                    case MediaStore.Images.ImageColumns.DATA:
                        row[c] = f.getPath();
                        break;
                    case MediaStore.Images.ImageColumns._ID:
                        row[c] = i + 1;
                        break;
                    case MediaStore.Images.ImageColumns.BUCKET_ID:
                        row[c] = "1";
                        break;
                    case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME:
                        row[c] = "Camera";
                        break;
                    default:
                        row[c] = 640;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** A photo's bytes, for content://media/external/images/media/<id>. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(photos.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
