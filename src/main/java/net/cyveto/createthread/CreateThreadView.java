/*
 * Form contract for thread creation: field getters, show and clear of per-field errors, the
 * message setter used for attachment tags, and loading toggles; the presenter treats a null error
 * as valid.
 */
package net.cyveto.createthread;

import android.content.Intent;

public interface CreateThreadView {
    void showMessageError();

    CharSequence getPrefixError();

    CharSequence getMessageError();

    CharSequence getTitleError();

    void showPrefixError();

    void clearPrefixError();

    void finishWithResult(Intent intent);

    void setMessage(String s);

    void clearMessageError();

    void showTitleError();

    void clearTitleError();

    String getThreadTitle();

    String getMessage();

    String getPrefix();

    void showLoading();

    void hideLoading();
}
