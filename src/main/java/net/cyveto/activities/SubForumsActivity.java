/*
 * Lists the child nodes of a forum category, passed as a JSON array string in the launch extras,
 * with the category title shown in the toolbar. onCreate parses the array, turns each entry into a
 * ForumNode, gives them to SubForumListAdapter and shows either the list or an empty-state
 * message. Entries whose node_type_id is Forum become leaf forums with a posting flag, while any
 * other type keeps its children array as a JSON string.
 */
package net.cyveto.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.cyveto.Arabicrap.R;
import net.cyveto.adapters.SubForumListAdapter;
import net.cyveto.model.ForumNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubForumsActivity extends AppCompatActivity {

    /**
     * Log tag used for the sub-forum count message.
     */
    private final String tag = ThreadListActivity.class.getSimpleName();

    String title;
    JSONArray subCategories;
    ForumNode currentForum;
    RecyclerView recyclerView;
    SubForumListAdapter forumAdapter;
    TextView emptyView;
    JSONObject currentJson;
    /**
     * The same list instance is given to the adapter at creation and again through updateForums.
     */
    List<ForumNode> forums;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_forums);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Stays null when the extras, the key or valid JSON are missing; the loop below then
        // throws, and the catch leaves the list empty.
        subCategories = null;

        Bundle threadDataToLoadBundle = this.getIntent().getExtras();
        if (threadDataToLoadBundle != null) {

            if (threadDataToLoadBundle.containsKey("title")) {
                title = threadDataToLoadBundle.getString("title");
            }
            if (threadDataToLoadBundle.containsKey("node_id")) {
                int node_id = threadDataToLoadBundle.getInt("node_id");
            }
            if (threadDataToLoadBundle.containsKey("parent_node_id")) {
                int parentNodeId = threadDataToLoadBundle.getInt("parent_node_id");
            }
            if (threadDataToLoadBundle.containsKey("sub_category_json_array")) {
                // The array arrives as a string; a parse failure is printed and leaves
                // subCategories null.
                String jsonArray = threadDataToLoadBundle.getString("sub_category_json_array");
                if (jsonArray != null) {
                    try {
                        subCategories = new JSONArray(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            Toast.makeText(this, R.string.an_error_occurred_please_try_again_after_some_time, Toast.LENGTH_SHORT).show();
        }
        if (getSupportActionBar() != null) {
            // title is null when no title extra was given.
            getSupportActionBar().setTitle(title);
        }

        emptyView = (TextView) findViewById(R.id.noContentTextView);
        forums = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.subCategorySubForumRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        forumAdapter = new SubForumListAdapter(forums,this);
        recyclerView.setAdapter(forumAdapter);

        try {
            // A missing key or wrong type inside any entry throws and stops the loop there,
            // skipping the visibility and adapter updates below; entries added before it remain in
            // forums.
            for (int i = 0; i < subCategories.length(); i++) {

                currentJson = subCategories.getJSONObject(i);

                if (currentJson.getString("node_type_id").equals("Forum")){
                    String title=currentJson.getString("title");
                    String node_type_id=currentJson.getString("node_type_id");
                    Long last_post_date=currentJson.getLong("last_post_date");
                    int node_id=currentJson.getInt("node_id");
                    int parent_node_id=currentJson.getInt("parent_node_id");
                    Boolean can_post_in_forum;
                    // isNull is true both for an absent key and for a JSON null, so either case
                    // gives false.
                    if ( ! currentJson.isNull("can_post_in_forum")){
                         can_post_in_forum=currentJson.getBoolean("can_post_in_forum");
                    }   else can_post_in_forum=false;
                    currentForum=new ForumNode(title,node_type_id,last_post_date,node_id,parent_node_id,can_post_in_forum);
                }else {
                    String title=currentJson.getString("title");
                    String node_type_id=currentJson.getString("node_type_id");
                    // Non-forum nodes must carry a children array, which is serialized back to a
                    // string for ForumNode. Example: an entry with node_type_id Category and
                    // children [] yields the string "[]".
                    String children=currentJson.getJSONArray("children").toString();
                    Long last_post_date=currentJson.getLong("last_post_date");
                    int node_id=currentJson.getInt("node_id");
                    int parent_node_id=currentJson.getInt("parent_node_id");
                    currentForum=new ForumNode(title,node_type_id,children,last_post_date,node_id,parent_node_id);
                }

                forums.add(currentForum);

            }

            // After a successful parse, exactly one of the list and the empty message is visible.
            if (forums.size()!=0){
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            Log.d(tag, "subForumList = " + forums.size());
            // The same list passed to the constructor is handed over again before the redraw.
            forumAdapter.updateForums(forums, this);
            forumAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity, returning to whatever launched it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
