package net.cyveto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.Arabicrap.R;
import net.cyveto.adapters.ForumThreadAdapter;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.ForumNode;
import net.cyveto.model.ThreadItem;
import net.cyveto.thread.ThreadListPresenter;
import net.cyveto.thread.ThreadListView;
import net.cyveto.utils.PrefsHelper;

/**
 * A forum's sub-forums and threads, ten threads a page, under sticky section headers. The
 * presenter hands rows one by one; replaceThreads or appendThreads then shows the page.
 */
public class ThreadListActivity extends AppCompatActivity implements ThreadListView {
    private ThreadListPresenter presenter;
    private ForumThreadAdapter adapter;
    private final List<ForumNode> forums = new ArrayList<>();
    private final List<ThreadItem> threads = new ArrayList<>();
    private final List<ForumNode> newForums = new ArrayList<>();
    private final List<ThreadItem> newThreads = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private CircularProgressView progressView;
    private FloatingActionButton createThreadButton;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.threadListRecyclerView);
        swipeRefresh = findViewById(R.id.swipeRefreshThreadLayout);
        progressView = findViewById(R.id.progressView);
        emptyView = findViewById(R.id.noContentTextView);
        createThreadButton = findViewById(R.id.createThreadButton);
        createThreadButton.setVisibility(View.GONE);
        createThreadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThreadListActivity.this, CreateThreadActivity.class);
                intent.putExtra("forum_id", presenter.getNodeId());
                startActivityForResult(intent, 1);
            }
        });

        presenter = new ThreadListPresenter(this, this);
        if (getIntent().getExtras() != null) {
            presenter.loadArguments(getIntent().getExtras());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(presenter.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ForumThreadAdapter(this, forums, threads);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        attachScrollListener();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadThreads(1, true);
                attachScrollListener();
            }
        });
        progressView.setVisibility(View.VISIBLE);
        presenter.loadThreads(1, false);
    }

    private void attachScrollListener() {
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, this, false) {
            @Override
            public void onLoadMore(int page) {
                presenter.loadThreads(page, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            presenter.loadThread(data.getExtras());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public String getForumName() {
        return presenter.getTitle();
    }

    public void showProgress(Boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hidePostButton() {
        createThreadButton.setVisibility(View.GONE);
    }

    @Override
    public void showPostButton() {
        createThreadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideLoading() {
        swipeRefresh.setRefreshing(false);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(forums.isEmpty() && threads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addThreadToTop(ThreadItem thread) {
        threads.add(0, thread);
    }

    @Override
    public void addThread(ThreadItem thread) {
        newThreads.add(thread);
    }

    @Override
    public void addForum(ForumNode node) {
        newForums.add(node);
    }

    /**
     * A later page adds only its threads; the forum's sub-forums came with page 1.
     */
    @Override
    public void appendThreads() {
        threads.addAll(newThreads);
        newThreads.clear();
        newForums.clear();
        adapter.updateThreads(this, threads);
    }

    @Override
    public void replaceThreads() {
        forums.clear();
        forums.addAll(newForums);
        threads.clear();
        threads.addAll(newThreads);
        newForums.clear();
        newThreads.clear();
        adapter.updateThreads(this, threads);
    }

    @Override
    public void clearThreads() {
        forums.clear();
        threads.clear();
        adapter.updateThreads(this, threads);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public int getCurrentUserId() {
        return PrefsHelper.getInt("user_id", 0);
    }

    @Override
    public String getCurrentUsername() {
        return PrefsHelper.getString("username", "");
    }
}
