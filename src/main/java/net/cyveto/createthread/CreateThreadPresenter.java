/*
 * Backs the new-thread form: it reads the forum id and stored credentials, uploads images as
 * attachments, and posts the thread. A random nonce is hashed once in the constructor and sent
 * with every upload and with the create call. A successful upload links the attachment into the
 * post by appending an ATTACH tag with its id to the message text held by the view. createThread
 * checks title, message and prefix through the view's error state and calls the API only when all
 * three are clear; on success it hands the new thread's fields back through finishWithResult.
 */
package net.cyveto.createthread;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.model.ThreadDetailResponse;
import net.cyveto.model.UploadResponse;
import net.cyveto.api.ApiService;
import net.cyveto.utils.AvatarUtils;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateThreadPresenter {

    private final Context context;
    private final CreateThreadView view;
    private String logTag = "CreateThreadActivity";

    private final ApiService apiClient;

    private int userId;
    private String authToken;
    private int forumId;
    private String title;
    private String message;
    private String prefix;
    /**
     * Fixed for the presenter's lifetime, so every upload and the final create call made from one
     * presenter carry the same value.
     */
    private String nonce;
    /**
     * Set true just before an upload is enqueued and reset to false in both callbacks, so it is
     * true only while an upload request is in flight.
     */
    boolean uploading;

    public CreateThreadPresenter(CreateThreadView view, Context context) {
        this.view = view;
        this.context = context;
        this.apiClient = App.getBaseApi();
        nonce = AvatarUtils.hash(String.valueOf(new
                Random().nextInt()));
    }

    // Copies the content behind the uri into the app's files directory and returns the copy's path
    private static String copyToCache(Uri uri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);

        // Only the first row of the query is read; taking getName of the display name drops any
        // directory part, so the copy always lands directly in getFilesDir().
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

        returnCursor.moveToFirst();
        String name = new File(returnCursor.getString(nameIndex)).getName();
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));
        returnCursor.close();

        // FileOutputStream truncates an existing file, so picking two documents with the same
        // display name overwrites the earlier copy.
        File file = new File(context.getFilesDir(), name);

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);

            int read;
            int maxBufferSize = 1024 * 1024;
            int bufferSize = inputStream.available();

            // The buffer is sized from available() but capped at 1 MiB: available 200000 gives a
            // 200000-byte buffer, while 0 (unknown) or 5000000 gives 1048576 bytes.
            int bufferSizeAllowed = bufferSize > 0 ? Math.min(bufferSize, maxBufferSize) : maxBufferSize;

            final byte[] buffers = new byte[bufferSizeAllowed];

            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

            Log.e("File Size", "Size " + file.length());

            inputStream.close();
            outputStream.close();

            Log.e("File Path", "Path " + file.getPath());

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return file.getPath();
    }

    /**
     * Creates an empty .jpg in the app-specific external Pictures directory; createTempFile adds a
     * random part after the timestamped prefix, so two calls in the same second still get distinct
     * names.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new
                Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,   /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    public void uploadAttachment(Uri imagePath) {
        final String ext;
        File file = new File(imagePath.getPath());
        ContentResolver cr = context.getContentResolver();
        RequestBody fbody;
        MimeTypeMap mMimeTypeMap = MimeTypeMap.getSingleton();
        // Content URIs have no usable file path, so the data is copied into app storage first, and
        // the extension and body MIME type come from the resolver. Other URIs are read from their
        // path, with the MIME type guessed as image/ plus the extension, e.g. photo.png gives
        // image/png.
        if (imagePath.getScheme().equals("content")) {
            ext = mMimeTypeMap.getExtensionFromMimeType(context.getContentResolver().getType(imagePath));
            String uriString = copyToCache(imagePath, context);
            file = new File(uriString);
            fbody = RequestBody.create(MediaType.parse(cr.getType(imagePath)), file);
        } else {
            String tempUriString = Uri.fromFile(new File(imagePath.getPath())).toString();
            ext = MimeTypeMap.getFileExtensionFromUrl(tempUriString);
            fbody = RequestBody.create(MediaType.parse("image/" + ext), file);
        }

        // The file goes in the multipart field named upload, using the local file name (the copied
        // display name for content URIs).
        MultipartBody.Part body = MultipartBody.Part.createFormData("upload", file.getName(), fbody);

        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(userId));
        RequestBody authTokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), authToken);
        RequestBody attachmentTypeBody = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(forumId));
        RequestBody typeBody = RequestBody.create(MediaType.parse("multipart/form-data"), "post");
        RequestBody nonceBody = RequestBody.create(MediaType.parse("multipart/form-data"), nonce);
        // The extension is appended with no separator, e.g. ext "jpg" yields the text ending in
        // "app.jpg"; for a content URI with an unknown MIME type ext can be null.
        RequestBody filenameBody = RequestBody.create(MediaType.parse("multipart/form-data"), "Uploaded via Android app." + ext);

        Call<UploadResponse> uploadCall = apiClient.uploadAttachment(userIdBody, authTokenBody,
                attachmentTypeBody, typeBody, nonceBody, filenameBody, body);
        // The loading indicator and the uploading flag are set before enqueue so that whichever
        // callback runs can undo both.
        view.showLoading();
        uploading = true;
        uploadCall.enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call,
                                   Response<UploadResponse> response) {
                // An unsuccessful HTTP response only hides the loading indicator; no toast is
                // shown on that path.
                uploading = false;
                view.hideLoading();
                if (response.isSuccessful()) {
                    UploadResponse apiResponse = response.body();
                    if (apiResponse.status == 1) {
                        if (apiResponse.data.attachmentId > 0) {
                            // The tag is appended only for a positive id: message "Hi" and id 42
                            // become "Hi [ATTACH=full]42[/ATTACH]".
                            view.setMessage(view.getMessage()+" [ATTACH=full]"+apiResponse.data.attachmentId+"[/ATTACH]");
                        }
                        Toast.makeText(context, R.string.attachment_uploaded_successfully, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.attachment_could_not_be_uploaded, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                uploading = false;
                view.hideLoading();
                Toast.makeText(context, R.string.failed_to_upload_image, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * forumId stays 0 when the extras lack forum_id; the credentials are read from preferences on
     * every call.
     */
    public void loadArguments(Bundle extras) {
        if (extras.containsKey("forum_id")) {
            forumId = extras.getInt("forum_id");
        }
        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");
    }

    public void createThread() {
        title = view.getThreadTitle();
        message = view.getMessage();
        prefix = view.getPrefix();

        // The three fields are checked independently, so all their errors show at once; only an
        // empty string fails, so whitespace passes.
        if (title.length() == 0) {
            view.showTitleError();
        } else {
            view.clearTitleError();
        }

        if (message.length() == 0) {
            view.showMessageError();
        } else {
            view.clearMessageError();
        }

        if (prefix.length() == 0) {
            view.showPrefixError();
        } else {
            view.clearPrefixError();
        }

        // Submission depends on the view reporting a null error for every field that was just
        // cleared; userId is passed as both of the first two arguments.
        if (view.getTitleError() == null && view.getMessageError() == null && view.getPrefixError() == null) {
            Call<ThreadDetailResponse> createThreadCall =
                    apiClient.createThread(userId, userId, authToken, forumId, title, message, nonce, prefix);
            view.showLoading();
            createThreadCall.enqueue(new Callback<ThreadDetailResponse>() {
                @Override
                public void onResponse(Call<ThreadDetailResponse> call, Response<ThreadDetailResponse> response) {
                    if (response.isSuccessful()) {
                        ThreadDetailResponse createResponse = response.body();
                        if (createResponse.status == 1) {
                            ThreadDetailResponse.ThreadDetail thread = createResponse.data;
                            Toast.makeText(context, R.string.thread_successfully_created, Toast.LENGTH_SHORT).show();
                            // These extra keys are what the activity receiving the result must
                            // read to build its entry for the new thread.
                            Intent data = new Intent();
                            data.putExtra("nodeId", thread.node_id);
                            data.putExtra("threadId", thread.thread_id);
                            data.putExtra("replyCount", thread.reply_count);
                            data.putExtra("viewCount", thread.view_count);
                            data.putExtra("userId", thread.user_id);
                            data.putExtra("title", thread.title);
                            data.putExtra("username", thread.username);
                            data.putExtra("avatar", thread.avatar);
                            data.putExtra("postDate", thread.post_date);
                            data.putExtra("sticky", thread.sticky);
                            view.finishWithResult(data);
                        } else {
                            Toast.makeText(context, R.string.error_creating_thread, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            Log.d(logTag, response.toString());
                            Toast.makeText(context, jObjError.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            Toast.makeText(context, R.string.could_not_create_thread_please_try_again_later, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                    // Runs after every onResponse branch, on success only after finishWithResult
                    // has already been called.
                    view.hideLoading();
                }

                @Override
                public void onFailure(Call<ThreadDetailResponse> call, Throwable t) {
                    t.printStackTrace();
                    Toast.makeText(context, R.string.could_not_create_thread_please_try_again_later, Toast.LENGTH_SHORT).show();
                    view.hideLoading();
                }
            });
        }
    }
}
