/*
 * Loads the forum tree for the logged-in user and shows it in an expandable list inside a
 * WallActivity, one group per top-level node. onCreateView reads the user id and token, creates
 * the empty categories list and forumsByCategory map, and starts loadForums. The load callback
 * fills both, builds the ForumListAdapter, expands every group and swaps the progress view for the
 * list. Group titles come from categories by position and their rows from forumsByCategory by
 * title, so the two must stay in step. A row click opens threads, subforums or a web page by node
 * type, passing on the subCategories JSON gathered while parsing.
 */
package net.cyveto.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cyveto.App;
import net.cyveto.Arabicrap.R;
import net.cyveto.activities.SubForumsActivity;
import net.cyveto.activities.ThreadListActivity;
import net.cyveto.activities.WallActivity;
import net.cyveto.activities.WebBrowserActivity;
import net.cyveto.adapters.ForumListAdapter;
import net.cyveto.api.ApiService;
import net.cyveto.model.ForumNode;
import net.cyveto.utils.AnimatedExpandableListView;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Fragment} class for showing users a list of forums grouped by category.
 */

public class ForumListFragment extends Fragment {

    /**
     * Set in onCreateView before loadForums runs; the id reads as 0 and the token as an empty
     * string when preferences hold none.
     */
    ApiService api;
    int userId;


    String authToken;

    /**
     * Group titles in response order; the adapter and the row click handler index it by group
     * position.
     */
    List<String> categories;
    /**
     * Rows of each group, keyed by the group's title string, not by node id.
     */
    HashMap<String, List<ForumNode>> forumsByCategory;
    ForumListAdapter forumAdapter;
    AnimatedExpandableListView listView;
    CircularProgressView progressView;
    /**
     * Scratch slot for the node being built during parsing; it is reassigned for every matched
     * item.
     */
    ForumNode currentNode;
    /**
     * The node under the last row click, resolved from categories and forumsByCategory.
     */
    ForumNode clickedNode;
    /**
     * Raw JSON of every Category and LinkForum row met while parsing; it is recreated on each
     * response and passed whole to ThreadListActivity.
     */
    JSONArray subCategories;
    private final String tag = WallActivity.class.getSimpleName();

    /**
     * A method for fetching all the forums that can be accessed by the logged in user.
     */
    private void loadForums(){
        // userId goes in both of the first two arguments; the answer is handled asynchronously in
        // the callback below.
        Call<ResponseBody> call = api.getForums(userId, userId, authToken);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A fragment that was left before the answer came has no activity to show it in.
                if (getActivity() == null) {
                    return;
                }
                // Reset before parsing so it holds only this response; categories and
                // forumsByCategory are not cleared here, and onCreateView creates fresh ones
                // before each call.
                subCategories = new JSONArray();
                if(response.isSuccessful()){       //HTTP OK
                    try {
                    JSONObject jsonResponse = new JSONObject(response.body().string());
                        if(jsonResponse.getInt("status") == 1) {     // A successful call to fetch forum list
                            // data is an array of top-level nodes; only items of type Category or
                            // Forum become groups, and any other type is skipped without a group.
                            JSONArray forumList = jsonResponse.getJSONArray("data");

                            for(int i=0; i<forumList.length(); i++) {
                                // A fresh row list for each top-level item; it is stored under the
                                // item's title only if the item becomes a group.
                                List<ForumNode> forums = new ArrayList<>();
                                JSONObject item = forumList.getJSONObject(i);
                                // A Category item: its title becomes a group, and its children,
                                // filtered below, become that group's rows.
                                if (item.getString("node_type_id").equals("Category")) {
                                    String category = item.getString("title");
                                    categories.add(category);
                                    JSONArray forumsInCategory = item.getJSONArray("children");
                                    for (int j = 0; j < forumsInCategory.length(); j++) {
                                        JSONObject forum = forumsInCategory.getJSONObject(j);
                                        // Only Forum, Category and LinkForum children become rows;
                                        // a child of any other type is dropped.
                                        if ( (forum.getString("node_type_id").equals("Forum") || forum.getString("node_type_id").equals("Category") || forum.getString("node_type_id").equals("LinkForum")) ) {
                                            String title = null;
                                            Long lastPostDate = null;
                                            String nodeTypeId = null;
                                            int nodeId = 0;
                                            int parentNodeId = 0;
                                            Boolean canPostInForum = null;
                                            JSONArray children = null;
                                            // Category and LinkForum rows are also recorded in
                                            // subCategories and keep their own children array,
                                            // which later selects the ForumNode constructor that
                                            // takes the children as a JSON string.
                                            if(forum.getString("node_type_id").equals("Category")){
                                                subCategories.put(forum);
                                                children = forum.getJSONArray("children");
                                            } else if (forum.getString("node_type_id").equals("LinkForum")) {
                                                subCategories.put(forum);
                                                children = forum.getJSONArray("children");
                                            }
                                            title = forum.getString("title");
                                            // last_post_date is optional; when the key is absent
                                            // the node gets null.
                                            if (forum.has("last_post_date")) {
                                                lastPostDate = forum.getLong("last_post_date");
                                            }
                                            nodeTypeId = forum.getString("node_type_id");
                                            nodeId = forum.getInt("node_id");
                                            parentNodeId = forum.getInt("parent_node_id");
                                            // Only Forum rows read can_post_in_forum, and a
                                            // missing or JSON-null value gives false; every other
                                            // type gets false. Example: a Forum with
                                            // can_post_in_forum true gets true, while a LinkForum
                                            // gets false whatever the field says.
                                            if (forum.getString("node_type_id").equals("Forum")) {
                                                if (!forum.isNull("can_post_in_forum")) {
                                                    canPostInForum = forum.getBoolean("can_post_in_forum");
                                                } else {
                                                    canPostInForum = false;
                                                }
                                            } else {
                                                canPostInForum = false;
                                            }


                                            // isOwned is always true, so every row that passes the
                                            // type filter is added.
                                            Boolean isOwned = true;

                                            // A non-null children array picks the constructor
                                            // without canPostInForum; Forum rows use the one that
                                            // carries it.
                                            if (children != null) {
                                                currentNode = new ForumNode(title, nodeTypeId, children.toString(), lastPostDate, nodeId, parentNodeId);
                                            } else {
                                                currentNode = new ForumNode(title, nodeTypeId, lastPostDate, nodeId, parentNodeId, canPostInForum);
                                            }
                                            if(isOwned) {
                                                forums.add(currentNode);
                                            }
                                        }

                                    }
                                    // Storing by title means two top-level items with the same
                                    // title add two entries to categories but share one map entry,
                                    // the one written later.
                                    forumsByCategory.put(category, forums);
                                }else if(item.getString("node_type_id").equals("Forum")){
                                    String category = item.getString("title");
                                    categories.add(category);

                                    String title = item.getString("title");
                                    Long lastPostDate = null;
                                    if (item.has("last_post_date")) {
                                        lastPostDate = item.getLong("last_post_date");
                                    }
                                    String nodeTypeId = item.getString("node_type_id");
                                    int nodeId = item.getInt("node_id");
                                    int parentNodeId = item.getInt("parent_node_id");
                                    Boolean canPostInForum = null;
                                    // The same rule as for rows: a missing or null
                                    // can_post_in_forum gives false.
                                    if (nodeTypeId.equals("Forum")) {
                                        if (!item.isNull("can_post_in_forum")) {
                                            canPostInForum = item.getBoolean("can_post_in_forum");
                                        } else {
                                            canPostInForum = false;
                                        }
                                    } else {
                                        canPostInForum = false;
                                    }


                                    Boolean isOwned = true;

                                    currentNode = new ForumNode(title, nodeTypeId, lastPostDate, nodeId, parentNodeId, canPostInForum);
                                    if(isOwned) {
                                        forums.add(currentNode);
                                    }
                                    // The forum's children are then appended after it, filtered
                                    // and converted exactly as the rows of a Category item,
                                    // including the additions to subCategories. A top-level Forum
                                    // without a children array throws JSONException here.
                                    JSONArray forumsInCategory = item.getJSONArray("children");
                                    for (int k = 0; k < forumsInCategory.length(); k++) {
                                        JSONObject forum = forumsInCategory.getJSONObject(k);
                                        if ((forum.getString("node_type_id").equals("Forum") || forum.getString("node_type_id").equals("Category") || forum.getString("node_type_id").equals("LinkForum"))) {
                                            String title2 = null;
                                            Long lastPostDate2 = null;
                                            String nodeTypeId2 = null;
                                            int nodeId2 = 0;
                                            int parentNodeId2 = 0;
                                            Boolean canPostInForum2 = null;
                                            JSONArray children = null;
                                            if (forum.getString("node_type_id").equals("Category")) {
                                                subCategories.put(forum);
                                                children = forum.getJSONArray("children");
                                            } else if (forum.getString("node_type_id").equals("LinkForum")) {
                                                subCategories.put(forum);
                                                children = forum.getJSONArray("children");
                                            }
                                            title2 = forum.getString("title");
                                            if (forum.has("last_post_date")) {
                                                lastPostDate2 = forum.getLong("last_post_date");
                                            }
                                            nodeTypeId2 = forum.getString("node_type_id");
                                            nodeId2 = forum.getInt("node_id");
                                            parentNodeId2 = forum.getInt("parent_node_id");
                                            if (forum.getString("node_type_id").equals("Forum")) {
                                                if (!forum.isNull("can_post_in_forum")) {
                                                    canPostInForum2 = forum.getBoolean("can_post_in_forum");
                                                } else {
                                                    canPostInForum2 = false;
                                                }
                                            } else {
                                                canPostInForum2 = false;
                                            }

                                            Boolean isOwned2 = true;

                                            if (children != null) {
                                                currentNode = new ForumNode(title2, nodeTypeId2, children.toString(), lastPostDate2, nodeId2, parentNodeId2);
                                            } else {
                                                currentNode = new ForumNode(title2, nodeTypeId2, lastPostDate2, nodeId2, parentNodeId2, canPostInForum2);
                                            }
                                            if (isOwned2) {
                                                forums.add(currentNode);
                                            }
                                        }

                                    }

                                    forumsByCategory.put(category, forums);
                                }
                            }
                            // The adapter is built only after the whole response has parsed, from
                            // the same list and map that the row click handler reads.
                            forumAdapter = new ForumListAdapter(getActivity(), categories, forumsByCategory);
                            listView.setAdapter(forumAdapter);
                            // Every group starts expanded, without animation.
                            for(int i=0; i<categories.size(); i++) {
                                listView.expandGroup(i);
                            }
                            progressView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else { // The API reported a failure
                            Toast.makeText(getActivity(), R.string.error_fetching_forums, Toast.LENGTH_SHORT).show();
                            progressView.setVisibility(View.GONE);
                        }

                    } catch (JSONException | IOException e) {
                        // Any missing required key or unreadable body lands here: nothing parsed
                        // so far is shown, and only the progress view is hidden.
                        e.printStackTrace();
                        progressView.setVisibility(View.GONE);
                    }
                } else {    // HTTP Error
                    // On an HTTP error the server's message is shown and the progress view hidden.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Log.d(tag, response.toString());
                        String errorString = jsonObject.getJSONObject("error").getString("message");
                        Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    progressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.d(tag, "Request Failed.");
                // The toast uses the application context; the progress view is hidden here as in
                // every other outcome.
                Toast.makeText(App.getContext(), R.string.error_fetching_forums, Toast.LENGTH_SHORT).show();
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A method to initialise all views/objects and prepare them for use and to initiate the call
     * to fetch data before showing the fragment to the user.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_forum_view, container, false);

        //Collapse the app bar when this fragment is created.
        ((WallActivity)getActivity()).setAppBarExpanded(false);

        //Update the menu item check mark.
        ((WallActivity)getActivity()).checkMenuItem(1);

        ((WallActivity)getActivity()).setWallTitle(getString(R.string.forums));
        //Store the currently logged in user's details in a variable.
        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");
        api = App.getBaseApi();
        progressView = (CircularProgressView) view.findViewById(R.id.progressView);
        // Stays visible until the loadForums callback hides it on success or on any failure.
        progressView.setVisibility(View.VISIBLE);
        listView = (AnimatedExpandableListView) view.findViewById(R.id.forumList);
        // Created before loadForums so that its callback can fill them.
        categories = new ArrayList<>();
        forumsByCategory = new HashMap<>();
        loadForums();
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Finds the node by group title and then row index, so it relies on the adapter
                // having been built from these same collections.
                clickedNode = forumsByCategory.get(categories.get(groupPosition)).get(childPosition);
                // A Forum opens its thread list with its id, title, parent id, posting flag and
                // the whole subCategories JSON from the last response.
                if(clickedNode.getNodeTypeId().equals("Forum")) {
                    Intent intent = new Intent(App.getContext(), ThreadListActivity.class);
                    intent.putExtra("node_id", clickedNode.getNodeId());
                    intent.putExtra("title", clickedNode.getTitle());
                    intent.putExtra("parent_node_id", clickedNode.getParentNodeId());
                    intent.putExtra("can_post_in_forum", clickedNode.getCanPostInForum());
                    String subCategoryArray = subCategories.toString();
                    intent.putExtra("sub_category_json_array", subCategoryArray);
                    getActivity().startActivity(intent);
                } else if(clickedNode.getNodeTypeId().equals("Category")) {
                    Intent intent = new Intent(App.getContext(), SubForumsActivity.class);
                    intent.putExtra("node_id", clickedNode.getNodeId());
                    intent.putExtra("title", clickedNode.getTitle());
                    intent.putExtra("parent_node_id", clickedNode.getParentNodeId());
                    String category = clickedNode.getDescription();
                    intent.putExtra("sub_category_json_array", category);
                    getActivity().startActivity(intent);
                } else if (clickedNode.getNodeTypeId().equals("LinkForum")) {
                    // A LinkForum opens WebBrowserActivity with only its id and title.
                    Intent intent = new Intent(App.getContext(), WebBrowserActivity.class);
                    intent.putExtra("node_id", clickedNode.getNodeId());
                    intent.putExtra("title", clickedNode.getTitle());
                    getActivity().startActivity(intent);
                } else {
                    // loadForums builds only the three types above, so this branch just shows an
                    // error toast.
                    Toast.makeText(getActivity(), R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Returning false in every case leaves the click unconsumed.
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the group click so the list's default expand or collapse
                // does not also run; the animated calls above do the toggling instead.
                return true;
            }
        });
        return view;
    }
}
