/*
 * Shows the logged-in user's conversations in a paged, pull-to-refresh list inside a WallActivity.
 * onCreateView reads the user id and auth token from preferences, builds the RecyclerView around
 * one shared ArrayList, and asks for page 1. The scroll listener then requests later pages, and a
 * swipe requests page 1 again with refresh set. Every page goes through fetchConversations, whose
 * callback appends ThreadSummary objects to that same list, switches between the list and the
 * empty view, hands the list to the adapter and stops the progress indicators. openConversation
 * lets the host put a conversation at the top without a fetch.
 */
package net.cyveto.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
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
import net.cyveto.adapters.ConversationListAdapter;
import net.cyveto.api.ApiService;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.ThreadSummary;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment displaying all the conversations belonging to a logged in user.
 */

public class ConversationListFragment extends Fragment {

    /**
     * Set in onCreateView together with userId and authToken, so no fetch may start before that
     * method has run.
     */
    private ApiService api;
    /**
     * Read from PrefsHelper; a missing id reads as 0 and a missing token as an empty string, and
     * both are sent with every page request.
     */
    private int userId;

    private String authToken;

    private final String tag = WallActivity.class.getSimpleName();
    private SwipeRefreshLayout swipeRefresh;

    private LinearLayoutManager layoutManager;
    private ConversationListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The one list behind the adapter: pages are appended in the order they arrive, and only a
     * refresh that gets status 1 clears it.
     */
    private ArrayList<ThreadSummary> conversations;
    private TextView emptyView;

    /**
     * Installs a new EndlessScrollListener over layoutManager, replacing any earlier one; its
     * onLoadMore receives a page number and fetches that page with refresh false, so the page is
     * appended after what is already shown.
     */
    private void setupScrollListener(){
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(), false) {
            @Override
            public void onLoadMore(int page) {
                fetchConversations(page, false);
            }
        });
    }

    private void fetchConversations(int page, final Boolean refresh){
        // Asks for the given page with a page size of 10; for example, page 2 should hold the next
        // ten conversations after page 1.
        Call<ResponseBody> call = api.getConversations(userId, authToken, 10, page);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 2xx answer carries a JSON body with a status flag, and status 1 means
                // data.conversations holds the page; any other status only shows a toast and
                // leaves the list unchanged.
                if(response.isSuccessful()){
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if(jsonObject.getInt("status") == 1){
                            // A refresh empties the list only once a good page has come, so a
                            // failed refresh keeps the conversations on screen.
                            if(refresh){
                                conversations.clear();
                                adapter.notifyDataSetChanged();
                            }
                            JSONArray conversationsJsonArray = jsonObject.getJSONObject("data").getJSONArray("conversations");
                            for(int i=0; i<conversationsJsonArray.length(); i++){
                                JSONObject conversation = conversationsJsonArray.getJSONObject(i);
                                int conversationId = conversation.getInt("conversation_id");
                                // Inside this loop userId is the conversation's own user id and
                                // shadows the field of the same name, which still holds the
                                // logged-in user.
                                int userId = conversation.getInt("user_id");
                                int replyCount = conversation.getInt("reply_count");
                                boolean isUnread = conversation.getBoolean("is_unread");
                                String conversationTitle = conversation.getString("title");
                                String userName = conversation.getString("username");
                                Long lastMessageDate = conversation.getLong("last_message_date");
                                String avatarUrl = conversation.getString("avatar");
                                ThreadSummary threadSummary = new ThreadSummary(avatarUrl, conversationId, replyCount, lastMessageDate, conversationTitle, userId, userName, isUnread);
                                conversations.add(threadSummary);
                            }
                            // Visibility depends on the whole list, not this page: an empty later
                            // page after a full first one keeps the list visible, and only an
                            // empty list, as after a refresh that returns nothing, shows
                            // emptyView.
                            if(conversations.size() != 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // The adapter gets the same list object it was built with, now holding
                            // the new rows.
                            adapter.updateData(App.getContext(), conversations);
                            swipeRefresh.setRefreshing(false);

                            // The callback may land after the fragment is detached, when
                            // getActivity() is null; otherwise the host is cast to WallActivity.
                            if(getActivity() != null){
                                ((WallActivity)getActivity()).setProgressVisible(false);
                            }
                        } else {
                            // The API reported a failure
                            Toast.makeText(App.getContext(), R.string.error_fetching_conversation_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException | IOException e) {
                        // A body that is not JSON, or lacks a required key, stops the page here;
                        // the rows added before the bad one stay in the list but are not handed to
                        // the adapter.
                        e.printStackTrace();
                    }

                } else
                    try {
                        // A non-2xx body is read as JSON of the form error.message, whose text is
                        // shown; a body that is not such JSON only prints a stack trace.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Log.d(tag, response.toString());
                        String errorString = jsonObject.getJSONObject("error").getString("message");
                        Toast.makeText(App.getContext(), errorString, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
            }

            // A network failure is logged, and the refresh and progress indicators stop.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.d(tag, "Request Failed.");
                swipeRefresh.setRefreshing(false);
                if(getActivity() != null){
                    ((WallActivity)getActivity()).setProgressVisible(false);
                }
            }
        });
    }

    /**
     * Puts summary at the top through the adapter without a network request; the refresh spinner
     * is switched on and off within this same call.
     */
    public void openConversation(ThreadSummary summary) {
            swipeRefresh.setRefreshing(true);
            adapter.addConversationToTop(summary, recyclerView);
            swipeRefresh.setRefreshing(false);
    }

    /**
     * A method to initialise all views/objects and prepare them for use and to initiate the call
     * to fetch data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_view, container, false);

        //Collapse the app bar when this fragment is created.
        ((WallActivity)getActivity()).setAppBarExpanded(false);

        //Update the menu item check mark.
        ((WallActivity)getActivity()).checkMenuItem(2);

        ((WallActivity)getActivity()).setWallTitle(getString(R.string.conversations_fragment_appbar_title));
        //Store the currently logged in user's details in a variable.
        userId = PrefsHelper.getInt("user_id", 0);
        // Preferences are read each time the view is created, so a change of login takes effect
        // when the fragment is rebuilt.
        authToken = PrefsHelper.getString("auth_token", "");
        api = App.getBaseApi();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshConversationLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.conversationRecyclerView);
        // Created before the adapter so that the adapter, the fetch callback and the scroll
        // listener all work on this one instance.
        conversations = new ArrayList<>();
        layoutManager = new LinearLayoutManager(App.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationListAdapter(App.getContext(), conversations);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(App.getContext(), DividerItemDecoration.VERTICAL));

        emptyView = (TextView) view.findViewById(R.id.noConversationsFoundTextView);
        // The first page uses refresh false because the list is new and empty; the spinner
        // switched on below runs until the response callback or onFailure turns it off.
        fetchConversations(1, false);
        setupScrollListener();
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 2500 ms on a Handler, then fetches page 1 with refresh true
                // and replaces the scroll listener; the spinner is stopped right away, before that
                // response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchConversations(1, true);
                        setupScrollListener();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });
        return view;
    }

}
