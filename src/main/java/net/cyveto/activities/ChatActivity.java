/*
 * Screen for a single conversation, shown as a message list that fills from the bottom and is
 * driven by a ConversationPresenter that loads pages of posts and sends replies. The presenter
 * fills the shared messages list through addPost, then calls onPostsLoaded to hand that list to
 * the adapter. appendReply and clearMessages handle sent replies and refreshes. An
 * EndlessScrollListener requests older pages as the user scrolls. formatContent runs text through
 * a BB-code processor built from the config.xml asset.
 */
package net.cyveto.activities;

import org.kefirsf.bb.BBProcessorFactory;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.kefirsf.bb.TextProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.adapters.ChatMessageAdapter;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.Message;
import net.cyveto.conversation.ConversationPresenter;
import net.cyveto.conversation.ConversationView;

public class ChatActivity extends AppCompatActivity implements
        ConversationView {

    private ConversationPresenter presenter;
    private RecyclerView messageList;
    private CircularProgressView progressView;
    private ChatMessageAdapter adapter;
    /**
     * addPost appends here without notifying the adapter; onPostsLoaded then passes the whole list
     * to adapter.setData.
     */
    private ArrayList<Message> messages;
    private LinearLayoutManager layoutManager;
    private EditText messageInput;
    private TextView sendButton;

    private TextProcessor translator;

    private void initPresenter() {
        presenter = new ConversationPresenter(this, getBaseContext());
    }

    private void attachScrollListener() {
        // setOnScrollListener replaces any earlier listener, so calling this again on refresh
        // installs a new EndlessScrollListener instead of adding a second one.
        messageList.setOnScrollListener(new EndlessScrollListener(layoutManager, this, false) {
            @Override
            public void onLoadMore(int page) {
                presenter.loadPosts(page, false);
            }
        });
    }

    @Override
    public void onPostsLoaded() {
        adapter.setData(this, messages);
        progressView.setVisibility(View.GONE);
    }

    public void setProgressVisible(Boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    @Override
    public void addPost(Message message) {
        messages.add(message);
    }

    @Override
    public void appendReply(Message message) {
        adapter.prependMessage(message, messageList);
    }

    @Override
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        initPresenter();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed before presenter.loadArguments, so a setTitle call from the
        // presenter has an action bar to update.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle data = getIntent().getExtras();

        if (data != null) {
            presenter.loadArguments(data);
        } else {
            // Without extras no arguments are loaded, but the screen is still built and the first
            // page is still requested.
            Toast.makeText(this, R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
        }

        messageList = findViewById(R.id.messageList);
        messageInput = findViewById(R.id.createMessageContainer);
        sendButton = findViewById(R.id.createMessageSend);
        progressView = findViewById(R.id.progressView);

        // The list and the adapter exist before loadPosts, so presenter callbacks such as addPost
        // and onPostsLoaded have targets.
        messages = new ArrayList<>();

        layoutManager = new LinearLayoutManager(App.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Items fill the list from its bottom edge upward.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        // adapter
        adapter = new ChatMessageAdapter(this, messages);
        messageList.setAdapter(adapter);
        progressView.setVisibility(View.VISIBLE);

        // Page 1 is loaded here; later pages come from the scroll listener's onLoadMore.
        presenter.loadPosts(1, false);
        this.attachScrollListener();

        try {
            AssetManager am = getResources().getAssets();
            InputStream is = am.open("config.xml");
            // If the asset cannot be read, the error is only printed and translator stays null.
            translator = BBProcessorFactory.getInstance().create(is);
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = String.valueOf(messageInput.getText());
                // Only an empty string is rejected; text made of spaces, such as "  " with length
                // 2, is still sent.
                if (msg.length() != 0) {
                    presenter.sendReply(msg);
                    // clear input
                    messageInput.setText("");
                } else {
                    messageInput.setError(getString(R.string.cannot_send_an_empty_message));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        } else if (item.getItemId() == R.id.action_refresh) {
            // Refresh shows the spinner, reloads from page 1 with the second flag set and
            // reattaches the scroll listener; the event then still goes on to super.
            progressView.setVisibility(View.VISIBLE);
            presenter.loadPosts(1, true);
            this.attachScrollListener();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String formatContent(String html) {
        return translator.process(html);
    }
    @Override
    public void clearMessages() {
        // Clear RecyclerView
        messages.clear();
        adapter.notifyDataSetChanged();
    }
}
