/*
 * Backs a thread reply screen. restoreState loads the thread id, security hash and saved message
 * from a Bundle and the login from preferences; sendReply and uploadAttachment build their API
 * calls from those fields, so restoreState must run first. uploadAttachment turns a picked Uri
 * into a multipart upload, copying content Uris into app storage first, and on success appends an
 * attachment tag to the message text. The uploading flag blocks sendReply while an upload is in
 * flight. createImageFile supplies a fresh file for a camera photo.
 */
package net.cyveto.reply;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.api.ApiService;
import net.cyveto.model.StatusResponse;
import net.cyveto.model.UploadResponse;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPresenter {
    private final ReplyView view;
    private final Context context;
    private ApiService api;
    private int userId;
    private String authToken;
    private int threadId;
    private String securityHash;
    private String message = " ";
    /**
     * True from the moment an upload is enqueued until either of its callbacks runs; sendReply
     * refuses to post while it is set.
     */
    private boolean uploading = false;

    public ReplyPresenter(ReplyView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getBaseApi();
    }

    /**
     * Copies the content behind a content Uri into the app's private files directory under the
     * provider's display name and returns that path. Only the last path segment of the display
     * name is kept, and an existing file with that name is overwritten.
     */
    private static String copyUriToFile(Uri uri, Context context) {
        // Instantiate a cursor
        Cursor returnCursor =
                context.getContentResolver().query(uri, null, null, null, null);

        /*
         * Get the column indices of the data in the Cursor,
         * move to the first row in the Cursor, get the data,
         * and set values.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String name = new File(returnCursor.getString(nameIndex)).getName();
        String size = Long.toString(returnCursor.getLong(sizeIndex));
        returnCursor.close();

        File file = new File(context.getFilesDir(), name);

        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(file);
            int read = 0;
            int maxBufferSize = 1024 * 1024;
            int bytesAvailable = inputStream.available();

            // The buffer follows InputStream.available(), capped at 1 MiB. For example, 300000
            // available bytes give a 300000-byte buffer and 5 MB give 1048576 bytes.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            if (bufferSize <= 0) {
                // read() into an empty buffer never reports the end of the stream
                bufferSize = 8192;
            }

            final byte[] buffers = new byte[bufferSize];
            // Reads until the end of the stream, so the whole content is copied even when
            // available() reported less than the full size.
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

            Log.e("File Size", "Size " + file.length());
            inputStream.close();
            outputStream.close();

            Log.e("File Path", "Path " + file.getPath());
        } catch (Exception e) {

            // Failures are only logged, and the path is returned either way.
            Log.e("Exception", e.getMessage());
        }
        return file.getPath();
    }

    /**
     * Posts the text currently in the view as a reply to threadId, passing the user id in both
     * user parameters.
     */
    public void sendReply() {
        message = view.getMessageText();
        // An upload in progress takes precedence in the toast: while uploading, the wait message
        // is shown even if the text is empty.
        if ((message.length() > 0) && !uploading) {
            api.postReply(userId, userId, authToken, message, threadId, securityHash)
                    .enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            if (response.isSuccessful()) {
                                // A successful HTTP response with a status other than 1 shows the
                                // reply error toast and skips onReplyPosted. An HTTP error shows
                                // the server's error.message instead.
                                if (response.body().status != 1) {
                                    Toast.makeText(context, R.string.error_replying_to_the_thread, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {
                                    view.onReplyPosted();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    JSONObject error = jObjError.getJSONObject("error");
                                    String message = error.getString("message");
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                } catch (JSONException | IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        } else {
            Toast.makeText(context, uploading ? R.string.please_wait_for_the_attachment_to_be_uploaded : R.string.please_enter_a_message_to_post,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Content Uris get their extension and media type from the content resolver and are uploaded
     * from a private copy. Any other Uri is uploaded from its own path with the media type
     * "image/" plus the URL extension, so /sdcard/a.png is sent as image/png.
     */
    public void uploadAttachment(Uri inputPath) {
        File file = new File(inputPath.getPath());
        String extension = null;
        final ContentResolver contentResolver = view.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        RequestBody fileBody;
        String extensionBase = "image/";
        if (inputPath.getScheme().equals("content")) {
            extension = mime.getExtensionFromMimeType(view.getContentResolver().getType(inputPath));
            file = new File(copyUriToFile(inputPath, context));
            fileBody = RequestBody.create(MediaType.parse(contentResolver.getType(inputPath)), file);
        } else {
            String fileUrl = Uri.fromFile(new File(inputPath.getPath())).toString();
            extension = MimeTypeMap.getFileExtensionFromUrl(fileUrl);
            fileBody = RequestBody.create(MediaType.parse(extensionBase + extension), file);
        }

        // The file goes in the "upload" form part. User id, thread id, token, action "post",
        // security hash and comment go as plain parts.
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("upload", file.getName(), fileBody);
        MediaType multiPartData = MediaType.parse("multipart/form-data");

        RequestBody userIdBody = RequestBody.create(multiPartData, String.valueOf(userId));

        RequestBody threadIdBody = RequestBody.create(multiPartData, String.valueOf(threadId));

        RequestBody securityTokenBody = RequestBody.create(multiPartData, authToken);

        RequestBody actionBody = RequestBody.create(multiPartData, "post");

        RequestBody securityHashBody = RequestBody.create(multiPartData, securityHash);

        // The extension is appended directly after the period, so a png gives "Uploaded via
        // Android app.png".
        String attachmentComment = "Uploaded via Android app." + extension;

        RequestBody attachmentCommentBody = RequestBody.create(multiPartData, attachmentComment);

        Call<UploadResponse> uploadCall =
                api.uploadAttachment(userIdBody, securityTokenBody, threadIdBody, actionBody, securityHashBody,
                        attachmentCommentBody, multipartBody);
        // Set just before enqueue and cleared in both callbacks.
        uploading = true;
        uploadCall.enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                uploading = false;
                UploadResponse uploadResponse = response.body();
                // A null body or a status other than 1 counts as failure, which also covers HTTP
                // error responses.
                int stringResId = uploadResponse != null && uploadResponse.status == 1 ? R.string.attachment_uploaded_successfully :
                        R.string.attachment_could_not_be_uploaded;
                if (uploadResponse != null && uploadResponse.status == 1) {
                    // The tag goes after the text currently in the view: "Hi" with attachment id
                    // 42 becomes "Hi[ATTACH=full]42[/ATTACH]".
                    view.insertText(view.getMessageText() + "[ATTACH=full]" + uploadResponse.data.attachmentId + "[/ATTACH]");
                }
                Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                uploading = false;
                Toast.makeText(context, R.string.failed_to_upload_image, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void restoreState(Bundle savedInstanceState) {
        savedInstanceState.getString("thread_title");
        // Bundle.getInt returns 0 and getString returns null for missing keys, so a missing
        // thread_id or hash reaches the requests as 0 or null.
        threadId = savedInstanceState.getInt("thread_id");
        message = savedInstanceState.getString("message");
        securityHash = savedInstanceState.getString("hash");

        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");
    }

    /**
     * Creates a new, uniquely named empty file in the app's external pictures directory. Its name
     * is JPEG_, a yyyyMMdd_HHmmss timestamp, an underscore, the characters createTempFile adds,
     * and .jpg. If getExternalFilesDir returns null, createTempFile uses the system temporary
     * directory.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        String mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }
}
