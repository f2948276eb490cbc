/*
 * Form for starting a new forum thread with a title, a body, a tags field and media attachments,
 * controlled by CreateThreadPresenter. Attachments come from the camera (request 1) or a picker
 * (request 2). onActivityResult adds each returned Uri to attachmentUris, which the four-column
 * grid adapter shows, and starts its upload through the presenter. isUploading is set at that
 * point and hideLoading clears it; while it is set, the reply action shows a toast instead of
 * calling createThread. The presenter reads input through getThreadTitle, getMessage and
 * getPrefix, and reports validation through the show, clear and get error methods.
 */
package net.cyveto.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.adapters.AttachmentAdapter;
import net.cyveto.createthread.CreateThreadPresenter;
import net.cyveto.createthread.CreateThreadView;
import net.cyveto.utils.PrefsHelper;

public class CreateThreadActivity extends AppCompatActivity implements CreateThreadView {

    private TextInputLayout titleContainer;
    private TextInputLayout contentContainer;
    private TextInputLayout tagsContainer;

    private CircularProgressView progressView;

    /**
     * A "file:" URI string for the photo the camera is writing. onActivityResult reads it back
     * once the camera returns, and onSaveInstanceState preserves it.
     */
    private String cameraFileUri;

    /**
     * Shared with attachmentAdapter. New entries are added here, and then attachmentAdapter.notifyDataSetChanged() is
     * called, as onActivityResult does.
     */
    private ArrayList<Uri> attachmentUris = new ArrayList<>();

    private GridLayoutManager attachmentLayoutManager;
    private AttachmentAdapter attachmentAdapter;

    private CreateThreadPresenter presenter;

    /**
     * Package-visible flag that is true from the start of an attachment upload until hideLoading.
     */
    boolean isUploading = false;

    private void initPresenter() {
        presenter = new CreateThreadPresenter(this, getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_thread);

        initPresenter();
        if (savedInstanceState != null) {
            // Reads back the key written in onSaveInstanceState; on a first launch the field stays
            // null.
            cameraFileUri = savedInstanceState.getString("camera_file_uri");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.create_thread));

        Bundle data = getIntent().getExtras();

        if (data != null) {
            if (data.containsKey("forum_id")) {
                int forumId = data.getInt("forum_id");
            }
            presenter.loadArguments(data);
        }

        titleContainer = findViewById(R.id.frameLayoutTitleContainer);
        contentContainer = findViewById(R.id.frameLayoutContentContainer);
        tagsContainer = findViewById(R.id.frameLayoutThreadContainer);

        progressView = findViewById(R.id.threadProgressView);

        App.getBaseApi();

        PrefsHelper.getInt("user_id", 0);
        PrefsHelper.getString("auth_token", "");

        // Four columns: for example, five attachments fill one row of four and a second row
        // holding one.
        attachmentLayoutManager = new GridLayoutManager(this, 4);
        RecyclerView attachmentRecyclerView = findViewById(R.id.attachmentListRecyclerView);
        attachmentRecyclerView.setLayoutManager(attachmentLayoutManager);
        attachmentAdapter = new AttachmentAdapter(this, attachmentUris);
        attachmentRecyclerView.setAdapter(attachmentAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_thread_reply, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleContainer.getWindowToken(), 0);

            // Up finishes with RESULT_CANCELED, so the caller can tell a cancel apart from a
            // created thread.
            setResult(RESULT_CANCELED);
            finish();

            return true;
        } else if (item.getItemId() == R.id.action_reply) {
            // Posting waits while an attachment upload is marked as in progress, matching the
            // toast asking the user to wait for it.
            if (this.isUploading) {
                Toast.makeText(getApplicationContext(), R.string.please_wait_for_the_attachment_to_be_uploaded, Toast.LENGTH_SHORT).show();
            } else {
                presenter.createThread();
            }
        } else if (item.getItemId() == R.id.action_camera) {
            // Before Android 13 the camera path asks for storage write permission because the photo
            // is first written to a file; from 13 on that permission is never granted, and the
            // app's own FileProvider needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // Permission is not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later the permission is requested at run time with code 3,
                    // after a short explanation if the user has denied it before; below 23 this
                    // branch does nothing.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, R.string.need_storage_permission_to_save_images, Toast.LENGTH_SHORT).show();
                    }
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                }
            }
        } else if (item.getItemId() == R.id.action_gallery) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, 2);
            } else {
                // Permission is not granted
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same flow as the camera branch, but with code 4, whose callback opens the
                    // media picker.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, R.string.need_storage_permission_to_save_images, Toast.LENGTH_SHORT).show();
                    }
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                }
            }
        }

        // Every item other than Up falls through to super, including reply, camera and gallery.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // An empty grantResults array means the request was interrupted, and it is handled
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, R.string.external_storage_write_permission_has_not_been_granted, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: {
                // Opens an image-only picker on the external media store through a chooser, using
                // code 2 so its result is handled like the document picker's.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                //starts new activity to select file and return data
                startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    // Camera
    public void openCamera() {

        // If no installed app handles ACTION_IMAGE_CAPTURE, the method returns without any
        // feedback.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = presenter.createImageFile();
                // Stored as a plain "file:" path for Uri.parse in onActivityResult, while the
                // camera app receives a content URI from FileProvider below.
                this.cameraFileUri = "file:" + photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // After a failure photoFile stays null, so the camera is not launched.
                Toast.makeText(this, R.string.failed_to_upload_image, Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider declared with that authority, otherwise getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
                // The camera writes the full image to this URI instead of returning the image in
                // the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a camera result that arrives after the activity was recreated.
        outState.putString("camera_file_uri", cameraFileUri);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the attachments and isUploading
        // unchanged.
        if (resultCode == RESULT_OK) {
            Uri uri;
            if (requestCode == 1) {
                // The camera was given EXTRA_OUTPUT, so the photo's location comes from the saved
                // cameraFileUri rather than from data.
                uri = Uri.parse(this.cameraFileUri);
                if (uri != null) {
                    // Order for each attachment: add it to the shared list, mark the upload in
                    // progress, start the upload, then redraw the grid.
                    attachmentUris.add(uri);
                    isUploading = true;
                    presenter.uploadAttachment(uri);
                    attachmentAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 2) {
                // Both pickers return the chosen item's Uri in data; a null Uri is skipped.
                uri = data.getData();
                if (uri != null) {
                    attachmentUris.add(uri);
                    isUploading = true;
                    presenter.uploadAttachment(uri);
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public String getMessage() {
        return String.valueOf(contentContainer.getEditText().getText());
    }

    @Override
    public void showMessageError() {
        // Sets the error that getMessageError reports until clearMessageError resets it to null.
        contentContainer.setError("Field cannot be left blank");
    }

    @Override
    public CharSequence getPrefixError() {
        // Returns null unless showPrefixError has set an error since the last clearPrefixError.
        return tagsContainer.getError();
    }

    @Override
    public CharSequence getMessageError() {
        return contentContainer.getError();
    }

    @Override
    public CharSequence getTitleError() {
        return titleContainer.getError();
    }

    @Override
    public void showPrefixError() {
        // When the thread_tags_mandatory resource is false, no error is set, so getPrefixError
        // keeps returning null.
        if(this.getResources().getBoolean(R.bool.thread_tags_mandatory)) {
            tagsContainer.setError("Field cannot be left blank");
        }
    }

    @Override
    public void clearPrefixError() {
        tagsContainer.setError(null);
    }

    @Override
    public void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard through the content field's window token before the activity finishes
        // with RESULT_OK and data.
        imm.hideSoftInputFromWindow(contentContainer.getWindowToken(), 0);
        finish();
    }

    @Override
    public void setMessage(String text) {
        contentContainer.getEditText().setText(text);
    }

    @Override
    public void clearMessageError() {
        contentContainer.setError(null);
    }

    @Override
    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Clears the upload flag together with the spinner, so any hideLoading call makes the
        // reply action post again.
        isUploading = false;
        progressView.setVisibility(View.GONE);
    }

    @Override
    public String getThreadTitle() {
        return String.valueOf(titleContainer.getEditText().getText());
    }

    @Override
    public void showTitleError() {
        titleContainer.setError("Field cannot be left blank");
    }

    @Override
    public void clearTitleError() {
        titleContainer.setError(null);
    }

    @Override
    public String getPrefix() {
        // The tags field is what the presenter receives as the prefix.
        return String.valueOf(tagsContainer.getEditText().getText());
    }
}
