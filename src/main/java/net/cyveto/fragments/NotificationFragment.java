/*
 * Shows the signed-in user's notifications in a paged list inside a WallActivity, with
 * pull-to-refresh and more pages loaded as the user scrolls. onCreateView reads the user id and
 * token from PrefsHelper, wires the RecyclerView to an adapter over the items list and asks for
 * page 1; the scroll listener asks for later pages through loadNotifications. On a good reply
 * loadNotifications parses the JSON alerts into Notification objects, appends them to items and
 * hands the list to the adapter. stopLoading turns off both the swipe spinner and the host
 * activity's progress indicator.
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
import net.cyveto.adapters.NotificationAdapter;
import net.cyveto.api.ApiService;
import net.cyveto.listeners.EndlessScrollListener;
import net.cyveto.model.Notification;
import net.cyveto.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    ApiService apiService;
    NotificationAdapter adapter;

    private final String TAG = NotificationFragment.class.getSimpleName();

    /**
     * Read once in onCreateView; they are 0 and empty text when PrefsHelper holds no stored value.
     */
    int userId;
    String authToken;

    SwipeRefreshLayout swipeRefresh;

    RecyclerView recyclerView;
    /**
     * Pages are appended to this list, and a refresh empties it before the new page is added.
     */
    ArrayList<Notification> items;
    LinearLayoutManager layoutManager;
    /**
     * Shown in place of the list whenever items is empty after a good reply.
     */
    TextView emptyView;

    /**
     * Replaces any earlier scroll listener on the list with a new EndlessScrollListener whose
     * onLoadMore asks for the page number it is given, appending and never clearing.
     */
    private void setupScrollListener() {
        Log.d(TAG, "item count = " + adapter.getItemCount());
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager, getActivity(),
                false) {
            @Override
            public void onLoadMore(int page) {
                Log.d(TAG, "Load data now");
                loadNotifications(page, false);
            }
        });
    }

    /**
     * Fetches one page of notifications; refresh true means the list is emptied before this page
     * is added. Retrofit delivers the callback on the main thread, so the views are touched
     * directly.
     */
    private void loadNotifications(int page, final Boolean refresh) {
        // Sends the user id, token, 10 and the page number; the call is queued and this method
        // returns at once.
        apiService.getNotifications(userId, authToken, 10, page).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if(response.isSuccessful()) {
                            try {
                                // The body is read once as a string. org.json throws JSONException
                                // for any missing key below; it is printed, parsing stops there
                                // and items already added stay in the list.
                                JSONObject mainObject = new JSONObject(response.body().string());
                                int status = mainObject.getInt("status");
                                if(status == 1) {
                                    // Clearing happens only once a good reply arrives, so the old
                                    // list stays on screen meanwhile and after a failed refresh.
                                    if(refresh) {
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    JSONObject data = mainObject.getJSONObject("data");
                                    JSONArray alerts = data.getJSONArray("alerts");
                                    // Each alert must carry all seven fields; for example, an
                                    // alert without "avatar" throws at getString and the rest of
                                    // the array is not read.
                                    for (int i = 0; i < alerts.length(); i++) {
                                        JSONObject item = alerts.getJSONObject(i);
                                        int alertId = item.getInt("alert_id");
                                        String contentType = item.getString("content_type");
                                        String action = item.getString("action");
                                        Long eventDate = item.getLong("event_date");
                                        JSONObject content = item.getJSONObject("content");
                                        String title = item.getString("title");
                                        String avatar = item.getString("avatar");
                                        Notification notification = new Notification(action,
                                                alertId, content, contentType,
                                                eventDate, title, avatar);
                                        // An alert whose built notification gives the text "null"
                                        // as its body is left out of the list.
                                        if(!notification.getBody().equals("null")) {
                                            items.add(notification);
                                        }
                                    }
                                    // Visibility depends on the whole list, not this page, so a
                                    // later page with no alerts still leaves earlier items on
                                    // screen.
                                    if(items.size() != 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                    // The adapter gets the list only after every alert of the page
                                    // has been added.
                                    adapter.setData(App.getContext(), items);
                                    swipeRefresh.setRefreshing(false);
                                    // The fragment may have been detached by the time the reply
                                    // arrives; then only the swipe spinner is stopped.
                                    if (getActivity() != null) {
                                        ((WallActivity) getActivity())
                                                .setProgressVisible(false);
                                    }
                                } else {
                                    // A status other than 1 shows a toast, leaves the list as it
                                    // was and stops the indicators.
                                    Toast.makeText(App.getContext(), R.string.error_fetching_notification,
                                            Toast.LENGTH_SHORT).show();
                                    stopLoading();
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An unsuccessful HTTP reply is expected to carry an object with
                            // error.message, which is shown as a toast; a body of another shape is
                            // only printed.
                            try {
                                String errorString;
                                JSONObject mainObject = new JSONObject(response.errorBody().string());
                                JSONObject error = mainObject.getJSONObject("error");
                                errorString = error.getString("message");
                                Toast.makeText(App.getContext(), errorString,
                                        Toast.LENGTH_SHORT).show();
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure is logged and stops the indicators; the list stays.
                        t.printStackTrace();
                        Log.d(TAG, "Request Failed.");
                        stopLoading();
                    }
                });
    }

    /**
     * The activity check covers replies that arrive after the fragment has left its activity.
     */
    private void stopLoading() {
        swipeRefresh.setRefreshing(false);
        if (getActivity() != null) {
            ((WallActivity) getActivity()).setProgressVisible(false);
        }
    }

    /**
     * The host must be a WallActivity, since it is cast without a check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notification_view, container, false);

        ((WallActivity)getActivity()).setAppBarExpanded(false);
        ((WallActivity)getActivity()).checkMenuItem(4);
        ((WallActivity)getActivity())
                .setWallTitle(getString(R.string.notification_view_appbar_title));

        // Must run before the first load, which sends these values.
        userId = PrefsHelper.getInt("user_id", 0);
        authToken = PrefsHelper.getString("auth_token", "");

        apiService = App.getBaseApi();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshNotificationLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.notificationRecyclerView);
        emptyView = (TextView) rootView.findViewById(R.id.noNotificationFoundTextView);
        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new NotificationAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Page 1 is asked for without refresh because items is still empty; the scroll listener is
        // added afterwards to fetch later pages.
        loadNotifications(1, false);
        setupScrollListener();
        // This SwipeRefreshLayout is used to reload the notification list
        swipeRefresh.setRefreshing(true);
        // The spinner set on just above stays on until the first reply's handling stops it.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.swipeRefreshColor));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull waits 2500 ms, then asks for page 1 with refresh and installs a new
                // scroll listener; the spinner is turned off right then, before that reply
                // arrives.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNotifications(1, true);
                        setupScrollListener();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });

        return rootView;
    }
}
