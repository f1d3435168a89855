/*
 * Shows one image full-screen as a ViewSwitcher with two children: index 0 is a frame holding a
 * centered CircleProgressBar, index 1 is the image view, a GifView or a PhotoView. loadImage
 * starts an ImageLoadTask that downloads the url into BitmapCache's file or reads a local path.
 * The task checks the file header for GIF and returns raw bytes or a decoded Bitmap. onPostExecute
 * swaps child 1 to the matching view type and shows it. reset cancels the task and releases the
 * views, and taps on the photo view reach the activity through onViewTap.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.FileUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.libwidget.gifview.GifView;
import com.sytalor.im.sdk.libwidget.gifview.ScaleMode;
import com.sytalor.im.sdk.libwidget.photoview.PhotoView;
import com.sytalor.im.sdk.libwidget.photoview.PhotoViewHelper;
import com.sytalor.im.ui.IMImageViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageSwitcherView extends ViewSwitcher implements PhotoViewHelper.OnViewTapListener {

    @Override
    public void onViewTap(View view, float x, float y) {
        activity.toggleBanner();
    }

    /**
     * Holds the switcher only through a WeakReference, so a running task does not keep a closed
     * view alive; each step reads it again and stops if it is gone.
     */
    static class ImageLoadTask extends AsyncTask<Void,Integer,Object> {

        private WeakReference<ImageSwitcherView> viewRef;
        private String url;
        public ImageLoadTask(ImageSwitcherView switcher, String url) {
            this.viewRef = new WeakReference<ImageSwitcherView>(switcher);
            this.url = url;
        }
        @Override
        protected void onPreExecute() {
            ImageSwitcherView switcher = viewRef.get();
            if (switcher != null) {
                switcher.setDisplayedChild(0);
            }
        }

        /**
         * Progress across a load: 0 at start, 5 once the client is built, 15 after the response
         * arrives, 20 to 90 while reading, 97 before decoding, then 100 here.
         */
        @Override
        protected void onPostExecute(Object result) {
            ImageSwitcherView switcher = viewRef.get();
            if (switcher == null) {
                return;
            }
            if(result != null) {
                publishProgress(99);
                // isGif here was set from the file header in the background step, which may differ
                // from the constructor's guess from the url text.
                if(switcher.isGif) {
                    byte[] gifData = (byte[]) result;
                    if(gifData != null && gifData.length != 0) {
                        if(switcher.gifView == null) {
                            if(switcher.photoView != null) {
                                switcher.removeView(switcher.photoView);
                            }
                            switcher.gifView = new GifView(switcher.getContext());
                            switcher.gifView.setScaleMode(ScaleMode.COVER);
                            switcher.gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            switcher.gifView.prepare();
                            switcher.addView(switcher.gifView, 1);
                        }
                        switcher.gifView.setGifData(gifData);
                    }
                } else {
                    // A GifView being replaced is stopped and released before it is dropped, so
                    // its playback does not go on off screen.
                    if(switcher.photoView == null) {
                        if(switcher.gifView != null) {
                            switcher.removeView(switcher.gifView);
                            switcher.gifView.stop();
                            switcher.gifView.release();
                            switcher.gifView = null;
                        }
                        switcher.photoView = new PhotoView(switcher.getContext());
                        switcher.photoView.setOnViewTapListener(switcher);
                        switcher.addView(switcher.photoView, 1);
                    }
                    if(switcher.photoView != null) {
                        Bitmap bitmap = (Bitmap) result;
                        switcher.photoView.setImageBitmap(bitmap);
                    }
                }
                switcher.progressBar.setProgress(MAX_PROGRESS);
                switcher.setDisplayedChild(1);
            } else {
                switcher.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
           updateProgress(values);
        }

        protected void updateProgress(Integer... values) {
            ImageSwitcherView switcher = viewRef.get();
            if (switcher == null) {
                return;
            }
            // The bar only moves forward and never past MAX_PROGRESS; e.g. the 99 published in
            // onPostExecute arrives after the bar was set to 100 and is ignored.
            int progress = values[0];
            if( switcher.progressBar.getProgress() <= progress && progress <= MAX_PROGRESS) {
                switcher.progressBar.setProgress(progress);
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            return loadImage(voids);
        }

        protected Object loadImage(Void... voids){
            publishProgress(0);

            boolean downloaded = true;
            File file = null;

            // Only urls starting with http are downloaded; any other url is taken as a local file
            // path and treated as already present.
            if(url.startsWith("http")) {
                file = BitmapCache.getInstance().getFile(url);;
                downloaded = downloadFile(url, file);
                // one retry on failure
                if(!downloaded) {
                    file = BitmapCache.getInstance().getFile(url);;
                    downloaded = downloadFile(url, file);
                }
            } else {
                file = new File(url);
            }

            ImageSwitcherView switcher = viewRef.get();
            Object result = null;
            if(downloaded && switcher != null) {
                publishProgress(97);
                // The type comes from the file's first bytes, not the url, so a GIF without "gif"
                // in its url is still played as a GIF.
                switcher.isGif = ImageType.fromBytes(FileUtil.readFileHeader(file)) == ImageType.GIF;
                if(switcher.isGif) {
                    result = FileUtil.readFileBytes(file);
                } else {
                    result = ImageUtils.decodeFileSafely(file);
                }
            }
            return result;
        }

        public boolean downloadFile(String url, File destFile) {

            publishProgress(0);
            // An existing non-empty cache file counts as a finished download, and no request is
            // made.
            if (destFile.exists() && destFile.length() > 0) {
                return true;
            }

            long target = 0;
            boolean complete = false;
            HttpGet get = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                get = new HttpGet(ApiUrls.toServer(url));
                BasicHttpParams httpParams = new BasicHttpParams();
                // The connection must open within 10 s, and each read wait is limited to 20 s.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParams);
                publishProgress(5);
                if (isCancelled()) {
                    return false;
                }

                BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(get);
                HttpEntity httpEntity = httpResponse.getEntity();

                int code = httpResponse.getStatusLine().getStatusCode();
                publishProgress(15);

                if (code == HttpStatus.SC_NOT_FOUND) {
                    return false;
                } else if (code == HttpStatus.SC_OK) {
                    inputStream = httpEntity.getContent();
                    fileOutputStream = new FileOutputStream(destFile);
                    target = httpEntity.getContentLength();
                    // totalSize is the number of 4096-byte chunks, at least 1, and gap spreads 70
                    // progress points over them. Example: 40960 bytes gives 10 chunks and a gap of
                    // 7, so progress goes 27, 34, ... 90. Bodies of more than 70 chunks give a gap
                    // of 0 and the bar stays at 20; an unknown length jumps to 90 on the first
                    // read.
                    int totalSize = target <= 0 ? 1 : (int) Math.ceil(target / 4096f);
                    int progress = 20;
                    int gap = 70 / totalSize;
                    int readCount;
                    byte[] buf = new byte[4096];
                    while (true) {
                        readCount = inputStream.read(buf);
                        if (readCount == -1) {
                            fileOutputStream.flush();
                            complete = true;
                            break;
                        }
                        fileOutputStream.write(buf, 0, readCount);
                        progress += gap;
                        // Reads may return fewer than 4096 bytes, so there can be more reads than
                        // chunks; this cap keeps published values at 90 or below.
                        if (progress <= 90) {
                            publishProgress(progress);
                        }
                        // Cancellation is checked after each chunk; returning false lets the
                        // finally block delete the partial file.
                        if (isCancelled()) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            } catch (OutOfMemoryError e) {
                return false;
            } finally {
                // A file whose size differs from Content-Length, or an unfinished one when no
                // length is sent, is deleted. This keeps a cancelled
                // or cut-off download from passing the cached-file check later.
                if (destFile.exists() && (target >= 0 ? target != destFile.length() : !complete)) {
                    destFile.delete();
                }

                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (get != null) {
                        // Aborting the request releases its connection even when the body was not
                        // read to the end.
                        get.abort();
                    }
                } catch (Exception e) {
                }
            }

            return true;
        }
    }

    private static final int MAX_PROGRESS = 100;
    private IMImageViewActivity activity;

    private String url;
    private ImageLoadTask loadTask;

    PhotoView photoView = null;
    GifView gifView = null;
    CircleProgressBar progressBar;
    boolean isGif = false;

    /**
     * The url text only picks the first view type; the file header decides it again after loading.
     */
    public ImageSwitcherView(IMImageViewActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        if(url.contains("gif")) {
            isGif = true;
        }
        addProgressBar(this.activity);
        addImageView(this.activity);
    }

    private void addProgressBar(Context context) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        progressBar = new CircleProgressBar(context);
        progressBar.setProgress(0);
        progressBar.setMax(MAX_PROGRESS);
        frame.addView(progressBar, frameLayoutParams);
        // The frame is index 0, so setDisplayedChild(0) shows the bar and setDisplayedChild(1)
        // shows the image.
        addView(frame, 0);
    }

  private void addImageView(Context context) {
      if(isGif) {
          gifView  = new GifView(context);
          gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
          gifView.setScaleMode(ScaleMode.COVER);
          gifView.prepare();
          addView(gifView, 1);
      } else {
          photoView = new PhotoView(context);
          photoView.setOnViewTapListener(this);
          addView(photoView, 1);
      }
  }

    public String getUrl() {
        return url;
    }

    public void scaleToFit() {
        if(isGif) {
            gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            if(photoView != null) {
                photoView.scaleToFit();
            }
        }
    }

    public void scaleToInside() {
        if(isGif) {
            gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            if(photoView != null) {
                photoView.scaleToInside();
            }
        }
    }

    /**
     * Leaves the switcher on the progress child with the bar hidden; a later loadImage starts
     * over.
     */
    public void reset() {
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if(gifView != null) {
            gifView.stop();
            gifView.release();
            gifView = null;
        }

        if(photoView != null) {
            photoView.setImageBitmap(null);
            photoView = null;
        }
        setDisplayedChild(0);
        progressBar.setVisibility(View.GONE);
    }

    public void loadImage() {
        // Returns early when the current image view already shows a drawable, so repeated calls do
        // not reload.
        if((gifView != null && gifView.getDrawable() != null) || (photoView != null && photoView.getDrawable() != null)) {
            return;
        }

        // Any earlier task is cancelled first so only one load writes to the views.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ImageLoadTask(this, url);
        TaskExecutor.execute(loadTask, new Void[0]);
    }
}
