/*
 * Runs queued class-state posts in the background. For each item it uploads the attachments one at
 * a time through an UploadManager, then posts the item through ClassStateApi with retries, and
 * reports progress in a single status-bar notification. Items live in an id-keyed map guarded by
 * its own lock. onStartCommand decides for each intent whether work is queued, overwritten,
 * skipped or stopped, and onHandleIntent processes items one by one on the IntentService worker
 * thread. Each file upload is posted to UploadHandler while the worker waits on fileLatch and
 * attachmentLatch, so every started upload must lead to a countDown before work can go on.
 * Persisted items are reloaded and started again when the service is created.
 */
package com.sytalor.im.imservice;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.ui.SafeHandler;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class UploadClassStateService extends IntentService {
    public UploadClassStateService(String name) {
        super(name);
    }
    /**
     * All progress, success, failure and cancel notifications share this id, so each one replaces
     * the previous one.
     */
    private static final int NOTIFICATION_ID = 111;

    public UploadClassStateService() {
        this("UploadClassStateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.logDebug("服务启动");
        notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        uploader = new UploadManager(ApiUrls.uploadConfiguration());
        // Only items that still allow upload are put in the map and started again. With no network
        // at creation, nothing is resumed.
        ArrayList<UploadClassStateItem> allTasks = UploadClassStateRepository.findAll();
        if (allTasks != null && NetworkUtil.isNetworkAvailable()) {
            App.logDebug("onCreate任务Num" + allTasks.size());
            for (UploadClassStateItem item : allTasks) {
                if (item == null) {
                    new NullPointerException("UploadClassStateItem is null").printStackTrace();
                    continue;
                }
                if (item.isAllowUpload()) {
                    itemMap.put(item.getId(), item);
                    // The item is already in the map, so a later start for it with the default
                    // type keeps the stored copy and still queues the work.
                    ActivityNavigator.startUploadClassState(item);
                }
            }
        }
    }

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_OVERWRITE = 1;
    public static final int TYPE_SKIP_IF_EXISTS = 2;
    public static final int TYPE_STOP = 3;
    public static final int TYPE_NETWORK_CHANGED = 4;
    /**
     * TYPE_RESEND has the same value, 1, as TYPE_OVERWRITE, so an overwrite request replaces a
     * stored item.
     */
    private static final int TYPE_RESEND = 1;
    public static final String EXTRA_TYPE = "type";
    private String imageToken;
    private String audioToken;
    private String videoToken;
    /**
     * Every access goes through getItem or putItem under this map's lock, because onStartCommand
     * runs on the main thread and onHandleIntent runs on the worker thread.
     */
    private LongSparseArray<UploadClassStateItem> itemMap = new LongSparseArray<UploadClassStateItem>();
    /**
     * Holds ids whose processing has begun. Success leaves the id here, so a repeat intent for it
     * is skipped. Cancel and failure remove it so the item can run again.
     */
    private HashSet<Long> processingIds = new HashSet<Long>();
    ResultListener uploadTask;
    private NotificationManager notificationManager;
    int attachmentCount;
    /**
     * Notification percent: 0 per intent, 10 once attachments start, plus 80/attachmentCount for
     * each already-uploaded file, and 100 on success.
     */
    int progress = 0;
    CountDownLatch attachmentLatch;
    CountDownLatch fileLatch;
    private UploadManager uploader;
    UploadHandler handler = new UploadHandler(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean canStart = true;
        UploadClassStateItem item = (UploadClassStateItem) intent.getSerializableExtra("uploadClassStateItem");
        int type = intent.getIntExtra(EXTRA_TYPE, TYPE_DEFAULT);
        App.logDebug("onStartCommand任务" + item + " type:" + type);
        // A network-change start never queues work. It only stops this start id.
        if (type == TYPE_NETWORK_CHANGED) {
            App.logDebug("网络变化启动服务，停止因为网络而启动的服务");
            canStart = false;
        } else if (item != null) {
            long id = item.getId();
            UploadClassStateItem storedItem = getItem(id);
            if (type == TYPE_STOP) {
                App.logDebug("onStartCommand任务-" + item + " 终止");
                if (storedItem != null) {
                    App.logDebug(storedItem.getId() + " 终止命中");
                    storedItem.setForceStop();//设置终止状态，待循环发现停止，终止当前状态
                } else {//接收终止命令时任务未发布，忽略
                    App.logDebug(item.getId() + " 终止未命中，忽略");
                }
            } else {
                // A new id is always stored. An id already present is replaced only for
                // TYPE_RESEND (value 1), is dropped for TYPE_SKIP_IF_EXISTS, and otherwise keeps
                // its stored copy while the intent is still queued.
                if (storedItem == null) { //新任务
                    App.logDebug("任务未包含");
                    putItem(id, item);
                } else if (type == TYPE_RESEND) {
                    App.logDebug("任务已包含,覆盖重试");
                    putItem(id, item);
                } else if (type == TYPE_SKIP_IF_EXISTS) {
                    App.logDebug("发布任务已包含,跳过");
                    canStart = false;
                } else {
                    App.logDebug("oncreate添加任务已包含,跳过");
                }
            }
        }


        // Without network even a valid request is dropped, but any map change made above stays.
        if (!NetworkUtil.isNetworkAvailable()) {
            App.logDebug("没有网络任务终止");
            canStart = false;
        }
        if (canStart) {
            // Only this path passes the intent on to onHandleIntent. Otherwise stopSelf(startId)
            // ends the service only when no later start is pending.
            return super.onStartCommand(intent, flags, startId);
        } else {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UploadClassStateItem tempItem = (UploadClassStateItem) intent.getSerializableExtra("uploadClassStateItem");
        progress = 0;
        if (tempItem != null) {
            long id = tempItem.getId();
            // The intent supplies only the id. The stored item supplies the data, and items that
            // are missing or force-stopped are skipped.
            if (getItem(id) != null && !getItem(id).isForceStop()) {
                if (processingIds.contains(id)) {
                    App.logDebug("当前任务已被处理，跳过");
                    return;
                }
                processingIds.add(id);
                boolean uploadSuccess = false;
                if (NetworkUtil.isNetworkAvailable()) {
                    UploadClassStateItem item = getItem(tempItem.getId());
                    ArrayList<AttachmentItem> attachments = item.getAttachments();
                    attachmentCount = attachments.size();
                    // uploadAttachments counts this latch down once for each attachment it skips.
                    // The others must be counted down when their upload ends, or await blocks.
                    // With zero attachments, await returns at once.
                    attachmentLatch = new CountDownLatch(attachmentCount);
                    uploadAttachments(item);
                    try {
                        attachmentLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //3.上传完附件 发布动态
                    boolean isNetWorking = NetworkUtil.isNetworkAvailable();
                    // Failed files are checked only while online, so dropping offline does not
                    // mark the item as a send error.
                    if (isNetWorking) {
                        for (AttachmentItem attachmentItem : attachments) {
                            if (attachmentItem.isUploadSuccess == false) {//出现了上传失败的文件，置本地错误状态true
                                item.setIsSendError(true);
                                break;
                            }
                        }
                    }
                    // The post is retried while isAllowRetry holds and the network stays up, and
                    // the retry count is raised before each attempt.
                    if (item.isAllowUpload() && isNetWorking) { // 发布动态
                        App.logDebug("发布动态。。。");
                        uploadSuccess = uploadItem(item);
                        while (!uploadSuccess && item.isAllowRetry() && NetworkUtil.isNetworkAvailable()) {
                            App.logDebug("发布动态 重试中。。。");
                            item.increaseRetryTime();
                            uploadSuccess = uploadItem(item);
                        }
                    }
                    // A failure while the network is still up is marked as a send error. A failure
                    // after losing the network is left unmarked.
                    if (!uploadSuccess && NetworkUtil.isNetworkAvailable()) { //网络没断,但是任务发布失败
                        item.setIsSendError(true);
                    }
                    // The progress notification is cleared before the final one is shown under the
                    // same id.
                    notificationManager.cancel(NOTIFICATION_ID);
                    // Success and cancel both delete the stored item. Failure keeps it stored with
                    // its updated error and retry state, and broadcasts the failure.
                    if (uploadSuccess) {
                        App.logDebug("发布完成");
                        progress = 100;
                        showNotification("动态发布完成", "上传完成", progress);
                        UploadClassStateRepository.delete(String.valueOf(item.getId()));
                        ActivityNavigator.broadcastUploadStateSuccess();
                    } else if (item.isForceStop()) {
                        processingIds.remove(id);
                        App.logDebug("发布取消");
                        showNotification("动态发布取消", "上传取消", progress);
                        UploadClassStateRepository.delete(String.valueOf(item.getId()));
                    } else {
                        App.logDebug("发布失败");
                        processingIds.remove(id);
                        showNotification("动态发布失败", "上传失败", progress);
                        UploadClassStateRepository.update(item);
                        ActivityNavigator.broadcastUploadStateFail();
                    }
                } else {
                    // Offline at this point, the id stays in processingIds and the item is neither
                    // updated nor deleted. A later intent for the same id in this service instance
                    // is therefore skipped.
                    App.logDebug("暂无网络");
                    showNotification("动态发布失败", "暂无网络", progress);
                }

            }
            synchronized (itemMap) {
                App.logDebug("map size:" + itemMap.size());
            }
        }
    }

    private UploadClassStateItem getItem(long id) {
        synchronized (itemMap) {
            return itemMap.get(id);
        }
    }

    private void putItem(long id, UploadClassStateItem item) {
        synchronized (itemMap) {
            itemMap.put(id, item);
        }
    }

    /**
     * Any exception from the post counts as a failure, which lets the retry loop in onHandleIntent
     * try again.
     */
    private boolean uploadItem(UploadClassStateItem item) {
        boolean uploadSuccess = false;
        try {
            uploadSuccess = ClassStateApi.postStatusItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadSuccess;
    }


    private void uploadAttachments(UploadClassStateItem uploadItem) {
        //2.上传所有附件
        ArrayList<AttachmentItem> attachments = uploadItem.getAttachments();
        if (attachments.size() > 0) {
            progress = 10;
            showNotification("动态发布中", "上传", progress);
            for (final AttachmentItem attachmentItem : attachments) {
                // Type 4 attachments are never uploaded. They only count down the item latch.
                if (attachmentItem.msg_type == 4) {
                    attachmentLatch.countDown();
                    continue;
                }
                if (attachmentItem.isForceStop()) {
                    attachmentLatch.countDown();
                    continue;
                } else if (attachmentItem.isUploadSuccess) {
                    App.logDebug("已上传成功,无需上传:" + attachmentItem.filePath);
                    // Already-uploaded files add their share of 80. With 4 attachments each adds
                    // 20, so progress runs 10, 30, 50 and so on. Integer division drops
                    // remainders, so with 3 attachments each adds 26.
                    progress += 80 / attachmentCount;
                    attachmentLatch.countDown();
                    continue;
                } else {
                    // A new one-count latch for each file makes the loop wait below until this
                    // file's upload is done.
                    fileLatch = new CountDownLatch(1);
                    uploadAttachment(attachmentItem);
                }
                // A token is fetched synchronously only while the cached token for that media type
                // (1 image, 2 audio, 3 video) is empty, so one token serves every later file of
                // that type in this service instance.
                if (attachmentItem.msg_type == 2 && TextUtils.isEmpty(audioToken)) {
                    //没有上次失败或者第一次请求：
                    fetchUploadToken(2);
                } else if (attachmentItem.msg_type == 3 && TextUtils.isEmpty(videoToken)) {
                    //没有上次失败或者第一次请求：
                    fetchUploadToken(3);
                } else if (attachmentItem.msg_type == 1 && TextUtils.isEmpty(imageToken)) {
                    //没有上次失败或者第一次请求：
                    fetchUploadToken(1);
                }
                // A stop requested during the token fetch skips the send. The item latch is
                // counted down and fileLatch is not awaited.
                if (attachmentItem.isForceStop()) {
                    attachmentLatch.countDown();
                    continue;
                } else {
                    // The upload is posted to the handler, and the loop then blocks until
                    // fileLatch reaches zero.
                    sendUploadMessage(handler, attachmentItem.filePath, attachmentItem.fileKey, attachmentItem.msg_type);
                }
                try {
                    fileLatch.await();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void uploadAttachment(final AttachmentItem attachmentItem) {
        // The listener is kept in uploadTask and replaces the one for the previous file.
        uploadTask = new AttachmentUploadListener(this, attachmentItem);
    }

    private void handleUploadMessage(Message msg) {
        Bundle data = msg.getData();
        int msg_type = data.getInt("MSG_TYPE");
        String token = null;
        // Types 3 and 2 use the video and audio tokens. Any other type, including 1, uses the
        // image token, which is still null if its fetch never succeeded.
        if (msg_type == 3) {
            token = videoToken;
        } else if (msg_type == 2) {
            token = audioToken;
        } else {
            token = imageToken;
        }
        requestUpload(data.getString("filePath"), data.getString("fileKey"), token);
    }

    private void requestUpload(String filePath, String fileKey, String token) {
        // The manager receives path, key and token, together with completion and progress
        // listeners bound to this service.
        uploader.put(filePath, fileKey, token, new UploadCompleteListener(this), new UploadOptions(null, null, false, new UploadProgressListener(this), null));
    }

    /**
     * Only what code 1 is acted on, by calling handleUploadMessage. Other codes are ignored.
     */
    static class UploadHandler extends SafeHandler<UploadClassStateService> {
        public UploadHandler(UploadClassStateService context) {
            super(context);
        }

        @Override
        public void onMessage(UploadClassStateService service, Message msg) {
            switch (msg.what) {
                case 1:
                    service.handleUploadMessage(msg);
                    break;
            }
        }

    }

    /**
     * Packs the path, key and media type under the keys that handleUploadMessage reads. The path
     * is put as a Serializable but read back with getString, which works because it is a String.
     */
    final void sendUploadMessage(UploadHandler handler, String filePath, final String fileKey, int msgType) {
        Message task = Message.obtain();
        task.what = 1;
        Bundle taskData = new Bundle();
        taskData.putString("fileKey", fileKey);
        taskData.putSerializable("filePath", filePath);
        taskData.putInt("MSG_TYPE", msgType);
        task.setData(taskData);
        handler.sendMessage(task);
    }


    private void fetchUploadToken(int msgType) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Type 3 asks for a video token and type 2 for an audio token. Any other type posts
            // with no parameters, and the result is kept as the image token.
            if (msgType == 3) {
                map.put("type", "video");
            } else if (msgType == 2) {
                map.put("type", "audio");
            } else {
                map = null;
            }
            String requestJson = HttpRequestHelper.postRequest("https://api.app.example/api/1.0/user/get_uptoken", map);
            JSONObject json = new JSONObject(requestJson);
            ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
            // Only a SUCCESS response changes the cached token. Error replies, unparsable replies
            // and exceptions leave it as it was, so an empty token is fetched again for the next
            // file.
            if (errorCode == ApiErrorCode.SUCCESS) {
                if (msgType == 2) {
                    audioToken = json.optString("data", null);
                } else if (msgType == 3) {
                    videoToken = json.optString("data", null);
                } else {
                    imageToken = json.optString("data", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a determinate progress bar out of 100, with the percent shown as content info.
     * FLAG_AUTO_CANCEL removes the notification when it is tapped.
     */
    void showNotification(String notificationTitle, String contentTitle, int progress) {
        int width = 100;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setTicker(notificationTitle)
                .setContentTitle(contentTitle)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setContentInfo(progress + "%")
                .setProgress(width, progress, false);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        App.logDebug("服务终止");
    }


}
