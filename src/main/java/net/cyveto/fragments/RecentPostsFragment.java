/*
 * Shows a paged list of recent threads, fetched with a mode taken from the fragment's arguments
 * and a server search id that ties later pages to the first. onCreateView reads the user id and
 * token, builds a ThreadListAdapter over the items list and asks for page 1; the scroll listener
 * asks for later pages through loadThreads. Each good reply stores the returned search_id, parses
 * the threads into ThreadItem objects, appends them and redraws the adapter. A pull-to-refresh
 * sets the search id back to 0 and reloads page 1, emptying the list.
 */
package net.cyveto.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.WallActivity;
import net.cyveto.adapters.ThreadListAdapter;
import net.cyveto.api.ApiService;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.ThreadItem;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentPostsFragment extends Fragment {

    ApiService apiService;
    ThreadListAdapter adapter;

    private final String TAG = WallActivity.class.getSimpleName();
    /**
     * 0 until the first good reply; then the value from data.search_id is sent with each request.
     * It is set back to 0 in onCreateView and on refresh.
     */
    int searchId;
    /**
     * Set from the "recent" argument in onCreateView and passed unchanged to the API.
     */
    int recentMode = 0;

    int userId;
    String authToken;

    SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;
    ArrayList<ThreadItem> items;
    LinearLayoutManager layoutManager;
    TextView emptyView;

    private void setupScrollListener() {
        Log.d(TAG, "item count = " + adapter.getItemCount());
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(),
                false) {
            @Override
            public void onLoadMore(int page) {
                Log.d(TAG, "Load data now");
                loadThreads(page, false);
            }
        });
    }

    /**
     * Asks for the given page together with 10, the mode and the current search id; refresh true
     * empties the list.
     */
    private void loadThreads(int page, final Boolean refresh) {
        apiService.getRecentThreads(userId, authToken,
                recentMode,
                searchId,
                10, page).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A fragment that was left before the answer came has no activity to show it in.
                if (getActivity() == null) {
                    return;
                }
                // The list is emptied and the swipe spinner stopped as soon as any reply arrives,
                // before its HTTP success or status is checked.
                if(refresh) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
                swipeRefresh.setRefreshing(false);
                if(response.isSuccessful()) {
                    try {
                        JSONObject mainObject = new JSONObject(response.body().string());
                        Log.d(TAG, mainObject.toString());
                        int status = mainObject.getInt("status");
                        if(status == 1) {
                            JSONObject data = mainObject.getJSONObject("data");
                            // The server's search id replaces the stored one, so the next page
                            // request carries it.
                            searchId = data.getInt("search_id");
                            Log.d("recent_test", "received searchId = " + searchId);
                            JSONArray threads = data.getJSONArray("threads");
                            for (int i = 0; i < threads.length(); i++) {
                                JSONObject item = threads.getJSONObject(i);
                                int threadId = item.getInt("thread_id");
                                int nodeId = item.getInt("node_id");
                                int replyCount = item.getInt("reply_count");
                                int viewCount = item.getInt("view_count");
                                // This local userId hides the field inside the loop body; the
                                // field sent with requests is not changed.
                                int userId = item.getInt("user_id");
                                Boolean sticky = item.getBoolean("sticky");
                                String title = item.getString("title");
                                String username = item.getString("username");
                                String avatar = item.getString("avatar");
                                Long lastPostDate = item.getLong("last_post_date");
                                String prefix = item.getString("prefix");
                                ThreadItem threadItem = new ThreadItem(nodeId, threadId,
                                        replyCount, viewCount, userId, title, username, avatar,
                                        lastPostDate, sticky, prefix);
                                items.add(threadItem);
                            }
                            // The whole list, not just this page, goes to the adapter, and then
                            // every row is redrawn.
                            adapter.updateThreads(items, App.getContext());
                            adapter.notifyDataSetChanged();
                            // Visibility depends on the whole list, so an empty later page keeps
                            // earlier threads on screen.
                            if(items.size() != 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            ((WallActivity) getActivity()).setProgressVisible(false);
                        } else {
                            // A status other than 1 only shows a toast; the list and the
                            // activity's progress indicator are left as they are.
                            Toast.makeText(getActivity(), R.string.error_fetching_notification,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String errorString;
                        JSONObject mainObject = new JSONObject(response.errorBody().string());
                        JSONObject error = mainObject.getJSONObject("error");
                        errorString = error.getString("message");
                        // A server message equal to the no-results string only hides the
                        // activity's progress indicator, with no toast; any other message is
                        // logged and shown.
                        if(errorString.equals(getString(R.string.no_results_found_error))) {
                            ((WallActivity) getActivity()).setProgressVisible(false);
                        } else {
                            Log.d(TAG, "error : " + errorString);
                            Toast.makeText(getActivity(), errorString,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure stops the swipe spinner and is logged; the list is kept.
                swipeRefresh.setRefreshing(false);
                t.printStackTrace();
                Log.d(TAG, "Request Failed.");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recent_posts, container, false);

        // getArguments() must be non-null here; a missing "recent" key gives mode 0.
        recentMode = getArguments().getInt("recent", 0);

        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");

        // Each new view starts with search id 0, so its page 1 begins a new search.
        searchId = 0;

        apiService = App.getBaseApi();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshRecentPostsLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recentPostsRecyclerView);
        emptyView = (TextView) rootView.findViewById(R.id.noRecentPostsView);
        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ThreadListAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Page 1 is asked for without refresh since items is still empty; the scroll listener is
        // added afterwards for later pages.
        loadThreads(1, false);
        setupScrollListener();
        // This SwipeRefreshLayout is used to reload the recent posts list
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The search id is reset before page 1 is asked for, so a new search is started;
                // the spinner is turned off straight away, before the reply.
                searchId = 0;
                loadThreads(1, true);
                setupScrollListener();
                swipeRefresh.setRefreshing(false);
            }
        });

        return rootView;
    }
}
