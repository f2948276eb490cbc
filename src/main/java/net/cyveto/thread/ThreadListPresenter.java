/*
 * Loads pages of threads and sub-forums for a forum node and passes them to a ThreadListView.
 * loadArguments takes the node and title from a Bundle and asks the view for the current user.
 * loadThread can build a single thread from another Bundle and place it at the top. loadThreads
 * then requests pages of 10 using those fields, passes each item to the view, and finishes with
 * replaceThreads for page 1 or appendThreads for later pages. All of this state lives in fields,
 * so the Bundle methods must run before loadThreads.
 */
package net.cyveto.thread;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.api.ApiService;
import net.cyveto.model.ForumNode;
import net.cyveto.model.ThreadItem;
import net.cyveto.model.ThreadListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadListPresenter {
    private final ApiService api;
    private final ThreadListView view;
    private final Context context;
    private String logTag = "ThreadListActivity";
    private ThreadItem thread;
    public ThreadListPresenter(ThreadListView view, Context context){
        this.view = view;
        this.context = context;
        api = App.getBaseApi();
    }

    /**
     * threadUserId is set only by loadThread and is otherwise sent to getThreads as 0. totalPages
     * takes the response's total_threads value.
     */
    private int currentUserId, nodeId, threadId, threadUserId, totalPages, replyCount, forumNodeId, viewCount;
    private long postDate;
    private String currentUsername, title, threadTitle, threadUsername, threadAvatar;
    private Boolean sticky;
    private boolean canPostInForum;
    public int getNodeId(){
        return this.nodeId;
    }

    public void loadThreads(int pageNumber, final Boolean isRefreshing) {
        // Arguments go as current user id, thread user id, node id, current username, page size 10
        // and page number. The view is touched only once the response arrives, so a refresh clears
        // the list at that point rather than when the request is sent.
        api.getThreads(currentUserId, threadUserId, nodeId, currentUsername, 10, pageNumber).enqueue(new Callback<ThreadListResponse>() {
            @Override
            public void onResponse(Call<ThreadListResponse> call, Response<ThreadListResponse> response) {
                ArrayList<ThreadItem> threads = new ArrayList<>();
                ArrayList<ForumNode> childNodes = new ArrayList<>();
                ArrayList<ForumNode> categoryChildren=new ArrayList<>();
                if(isRefreshing){
                    view.clearThreads();
                    view.showLoading();
                }
                // showLoading runs again on every response, refresh or not, and each branch below
                // ends with hideLoading.
                view.hideEmptyView();
                view.showLoading();
                if(response.isSuccessful()){
                    ThreadListResponse jsonResponse = response.body();
                    if (jsonResponse.status == 1) {
                        ThreadListResponse.ThreadList data = jsonResponse.data;
                        totalPages = data.total_threads;

                        List<ThreadItem> rawThreads = data.threads;
                        // A null list leaves the empty ArrayList in place, so the loops below run
                        // zero times.
                        if (rawThreads != null)
                            threads = (ArrayList<ThreadItem>) rawThreads;

                        List<ForumNode> rawNodes = data.children;
                        if (rawNodes != null)
                            childNodes = (ArrayList<ForumNode>) rawNodes;

                        for(int i = 0; i < threads.size(); ++i)
                        {
                            view.addThread(threads.get(i));
                        }

                        for(int i = 0; i < childNodes.size(); ++i)
                        {
                            ForumNode forumNode = childNodes.get(i);
                            // A Category hands over its own children list, while a Forum sets it
                            // to null so the node is built without children.
                            if(forumNode.getNodeTypeId() != null && (forumNode.getNodeTypeId().equals("Forum") || forumNode.getNodeTypeId().equals("Category"))){
                                categoryChildren = (forumNode.getNodeTypeId().equals("Category")) ? (ArrayList<ForumNode>) forumNode.children : null;
                            }
                            if(forumNode.lastPostDate == null){
                                forumNode.lastPostDate = null;
                            }
                            // A missing canPostInForum becomes false, so the constructor below
                            // receives a non-null value.
                            if(forumNode.getCanPostInForum() == null){
                                forumNode.canPostInForum = false;
                            }
                            ForumNode tempForumModel;
                            // With no children list, the node keeps its canPostInForum flag. A
                            // Category instead gets its children serialised by Gson: two child
                            // forums, for example, become a JSON array string of two objects, and
                            // no canPostInForum is passed. A Category whose children list is null
                            // is built the first way.
                            if(categoryChildren == null) {
                                tempForumModel = new ForumNode(
                                        forumNode.getTitle(),
                                        forumNode.getNodeTypeId(),
                                        forumNode.lastPostDate,
                                        forumNode.getNodeId(),
                                        forumNode.getParentNodeId(),
                                        forumNode.getCanPostInForum());
                            }
                            else
                            {
                                // A Category carries its children as JSON for the sub-forum screen.
                                tempForumModel = new ForumNode(
                                        forumNode.getTitle(),
                                        forumNode.getNodeTypeId(),
                                        new Gson().toJson(categoryChildren),
                                        forumNode.lastPostDate,
                                        forumNode.getNodeId(),
                                        forumNode.getParentNodeId());
                            }
                            view.addForum(tempForumModel);
                        }

                        // The view is told to replace its list for page 1 and to append for any
                        // other page, after every item of this page has been passed in.
                        if(pageNumber == 1)
                            view.replaceThreads();
                        else
                            view.appendThreads();

                        view.hideLoading();
                    } else {
                        Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
                        view.hideLoading();
                    }
                }
                else{
                    try {
                        // The error body is parsed as {"error":{"message":...}} and its message is
                        // toasted; a read or parse failure is only printed.
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Log.d(logTag, response.toString());
                        final String message = errorObject.getJSONObject("error").getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    view.hideLoading();
                }
            }

            @Override
            public void onFailure(Call<ThreadListResponse> call, Throwable t) {
                 // A network failure gets the same generic toast as a status other than 1.
                 t.printStackTrace();
                 Toast.makeText(context, R.string.error_fetching_data, Toast.LENGTH_SHORT).show();
                 view.hideLoading();
            }
        });
    }

    public void loadArguments(Bundle arguments){
        if(arguments.containsKey("title"))
            title = arguments.getString("title");
        if(arguments.containsKey("node_id"))
            nodeId = arguments.getInt("node_id");
        // The post button is shown or hidden only when the key is present; otherwise the view is
        // left as it was.
        if(arguments.containsKey("can_post_in_forum")) {
            canPostInForum = arguments.getBoolean("can_post_in_forum");
            if(canPostInForum)
                view.showPostButton();
            else
                view.hidePostButton();
        }
        // The current user comes from the view, not from the Bundle, and every later loadThreads
        // call sends it.
        this.currentUserId = view.getCurrentUserId();
        this.currentUsername = view.getCurrentUsername();
    }

    public String getTitle(){
        return title;
    }

    /**
     * Reads a single thread from camelCase keys, which differ from the snake_case keys that
     * loadArguments reads. An absent key keeps the field's earlier value, which is 0 or null at
     * first; sticky is a Boolean, so it stays null rather than false.
     */
    public void loadThread(Bundle arguments){
        if(arguments.containsKey("nodeId"))
            forumNodeId = arguments.getInt("nodeId");

        if(arguments.containsKey("threadId"))
            threadId = arguments.getInt("threadId");

        if(arguments.containsKey("replyCount"))
            replyCount = arguments.getInt("replyCount");

        if(arguments.containsKey("viewCount"))
            viewCount = arguments.getInt("viewCount");

        // This id also becomes the thread-user argument of later getThreads requests.
        if(arguments.containsKey("userId"))
            threadUserId = arguments.getInt("userId");

        if(arguments.containsKey("title"))
            threadTitle = arguments.getString("title");

        if(arguments.containsKey("username"))
            threadUsername = arguments.getString("username");

        if(arguments.containsKey("avatar"))
            threadAvatar = arguments.getString("avatar");

        if(arguments.containsKey("sticky"))
            sticky = arguments.getBoolean("sticky");

        if(arguments.containsKey("postDate"))
            postDate = arguments.getLong("postDate");

        // The last constructor argument is an empty string; the item goes to the top, and the view
        // is then told to append.
        thread = new ThreadItem(forumNodeId,threadId,replyCount,viewCount,threadUserId,threadTitle,threadUsername,threadAvatar,postDate,sticky,"");
        view.addThreadToTop(thread);
        view.appendThreads();
    }
}
