/*
 * Loads teacher-wise suggestion sets from a JSON endpoint and lists them in a RecyclerView, with a
 * search action whose autocomplete offers the teacher names and class names seen in the responses.
 * onCreate starts a GetQuestionSets task on the unfiltered endpoint, onCreateView prepares the
 * RecyclerView, and onCreateOptionsMenu builds the search field and its suggestion adapter.
 * Choosing a suggestion rebuilds the request with a class and/or suggestion_from parameter and
 * runs a new task. Each task parses its response into a fresh row list and merges names into
 * static suggestion lists shared by every instance. It then swaps in a new list adapter and a new
 * suggestion adapter on the main thread.
 */
package com.lanraren.workout.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lanraren.workout.R;
import com.lanraren.workout.activity.MainActivity;
import com.lanraren.workout.other.CustomAdapterTeacher;
import com.lanraren.workout.other.DataModelTeacher;
import com.lanraren.workout.other.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Combined autocomplete entries, teacher names first and then class names; static, so entries
     * gathered by earlier fetches persist across fetches and fragment instances.
     */
    private static List<String> dataSearch = new ArrayList<String>();
    /**
     * Names from each response's "suggestion_from" array; choosing one of these adds a
     * suggestion_from parameter to the next request.
     */
    private static ArrayList<String> dataSearchTeacher = new ArrayList<String>();
    /**
     * Names from each response's "class" array; choosing one of these adds a class parameter,
     * converted by Utilities.getWordToNumber.
     */
    private static ArrayList<String> dataSearchClass = new ArrayList<String>();

    int startIndex = 1, endIndex = 10;
    /**
     * Holds a request URL before each task starts; inside a task it is overwritten with the raw
     * response text.
     */
    String getQuestionSets = "";
    private OnFragmentInteractionListener mListener;

    private static RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private static RecyclerView.Adapter adapter;
    private static ArrayList<DataModelTeacher> data;
    static View.OnClickListener myOnClickListener;
    private static ArrayList<Integer> removedItems;
    ArrayAdapter<String> suggestionAdapter;

    public PhotosFragment() {
        // Required empty public constructor
    }

    /**
     * The SearchView's text field, set in onCreateOptionsMenu; each finished task installs its
     * refreshed suggestion adapter here.
     */
    SearchView.SearchAutoComplete searchAutoComplete;

    /**
     * Stores both strings in the argument bundle, which onCreate reads back; arguments survive the
     * framework recreating the fragment, unlike constructor parameters.
     */
    public static PhotosFragment newInstance(String param1, String param2) {
        Log.d("=====","newInstance");
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("=====","onCreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);

        getQuestionSets = "https://portal.example/BACKEND/API/fetch_teacher_wise_suggestion_set.php";
        // No query parameters, so the first fetch loads every set and seeds the suggestion lists.
        new GetQuestionSets().execute(getQuestionSets);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("=====","onCreateView");
        View view = inflater.inflate(R.layout.fragment_home, container, false);


        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        return view;
    }

    /**
     * Forwards the uri only when mListener is non-null; onDetach sets it back to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
        Log.d("=====","onButtonPressed");
    }

    @Override
    public void onAttach(Context context) {
        Log.d("=====","onAttach");
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.action_bar_search_example_menu, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.app_bar_menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(myActionMenuItem);
        searchView.setQueryHint("By School/Class");

        // search_src_text is the support SearchView's own text field, an AutoCompleteTextView,
        // which is why it can take an ArrayAdapter and show a drop-down.
        searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setBackgroundColor(Color.WHITE);
        searchAutoComplete.setTextColor(Color.BLACK);
        searchAutoComplete.setDropDownBackgroundResource(android.R.color.holo_red_light);

        //Array Adapter For Autocompleteview
        suggestionAdapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_dropdown_item_1line, dataSearch.toArray(new String[0]));
        // The adapter gets an array copy of dataSearch taken at this moment, so later additions to
        // dataSearch do not show until a task installs a new adapter.
        searchAutoComplete.setAdapter(suggestionAdapter);
        searchAutoComplete.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                        // The chosen text is tested against both lists; a name found in both gets
                        // both parameters, class first, and the second one is joined with "&"
                        // because the URL already contains "?".
                        String queryString = (String) adapterView.getItemAtPosition(i);
                        searchAutoComplete.setText("" + queryString);
                        // Starting again from the base URL keeps parameters from an earlier choice
                        // from piling up.
                        getQuestionSets = "https://portal.example/BACKEND/API/fetch_teacher_wise_suggestion_set.php";
                        if(dataSearchClass.contains(queryString)) {
                            getQuestionSets = getQuestionSets + "?class=" + Utilities.getWordToNumber(queryString);
                        }
                        if(dataSearchTeacher.contains(queryString)) {
                            getQuestionSets = getQuestionSets + (getQuestionSets.contains("?") ? "&" : "?") + "suggestion_from=" + queryString;
                        }
                        // Example: choosing the teacher name "A B" gives the base URL plus
                        // "?suggestion_from=A%20B".
                        getQuestionSets = getQuestionSets.replaceAll(" ", "%20");
                        Log.d("==========",getQuestionSets);
                        new GetQuestionSets().execute(getQuestionSets);
                    }
                });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Shows the typed keyword only; no request is made, and returning false leaves the
                // submit to the SearchView's default handling.
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.context).create();
                alertDialog.setMessage("Search keyword is " + query);
                alertDialog.show();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        Log.d("=====","menu close");
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Callback for passing interactions in this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Runs one fetch: onPreExecute shows a progress dialog on the main thread, doInBackground
     * downloads and parses the JSON on a worker thread and posts the view updates, and
     * onPostExecute closes the dialog. The only argument is the request URL.
     */
    class GetQuestionSets extends AsyncTask<String, Void, Void> {
        Dialog pDialog;
        ArrayList<DataModelTeacher> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run, kept by this task, so the list shows only one response, never
            // a merge with another run's.
            data = new ArrayList<>();
            rows = data;
            // A translucent, untitled dialog showing the progress layout; being cancelable, the
            // user can close it, which does not stop the task.
            pDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.setContentView(R.layout.custom_progress_dialog);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... f_url) {
            try{
                getQuestionSets = Utilities.getJson(f_url[0]);
                Log.d("====",getQuestionSets);
                // Any failure from here on, such as invalid JSON or a missing key, jumps to the
                // catch and skips the remaining steps including the screen update, so the list
                // keeps its previous adapter.
                JSONObject response = new JSONObject(getQuestionSets);
                JSONArray res = response.getJSONArray("teacher_wish_suggestion_sets");
                for (int i=0; i<res.length(); i++){
                    JSONObject json_obj = res.getJSONObject(i);
                    // JSON keys map in order to the DataModelTeacher constructor, so file_name
                    // becomes the pdf_path field.
                    rows.add(new DataModelTeacher(
                            json_obj.getString("teacher_name"),
                            json_obj.getString("class"),
                            json_obj.getString("subject"),
                            json_obj.getString("file_name"),
                            json_obj.getString("sug_id"),
                            json_obj.getString("medium"),
                            json_obj.getString("session")
                    ));
                }
                JSONArray resTeacherName = response.getJSONArray("suggestion_from");
                for (int i=0; i<resTeacherName.length(); i++){
                    JSONObject json_obj = resTeacherName.getJSONObject(i);
                    // A name is added, trimmed, only when its untrimmed form is not already in the
                    // list.
                    if(!dataSearchTeacher.contains(json_obj.getString("name"))) {
                        dataSearchTeacher.add(json_obj.getString("name").trim());
                    }
                }
                JSONArray resClass = response.getJSONArray("class");
                for (int i=0; i<resClass.length(); i++){
                    JSONObject json_obj = resClass.getJSONObject(i);
                    if(!dataSearchClass.contains(json_obj.getString("name"))) {
                        dataSearchClass.add(json_obj.getString("name").trim());
                    }
                }

                // Example: with teachers [A, B], classes [Five] and dataSearch already [A, B,
                // Five] from an earlier fetch, the two addAll calls give [A, B, Five, A, B, Five],
                // which the next step reduces to [A, B, Five].
                dataSearch.addAll(dataSearchTeacher);
                dataSearch.addAll(dataSearchClass);
                // drop duplicate suggestions while keeping their order
                LinkedHashSet hashSet = new LinkedHashSet(dataSearch);
                dataSearch = new ArrayList<>(hashSet);

                // Views may only be changed on the main thread while doInBackground runs on a
                // worker thread, so the updates are posted; they use the recyclerView set in
                // onCreateView and the searchAutoComplete set in onCreateOptionsMenu.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps this run's rows rather than the static data, which a later run may
                        // already have replaced.
                        adapter = new CustomAdapterTeacher(rows);
                        recyclerView.setAdapter(adapter);
                        suggestionAdapter = new ArrayAdapter<String>(MainActivity.context, android.R.layout.simple_dropdown_item_1line, dataSearch.toArray(new String[0]));
                        searchAutoComplete.setAdapter(suggestionAdapter);
                        suggestionAdapter.notifyDataSetChanged();
                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs whether or not the fetch succeeded; the isShowing check covers a dialog the
            // user already cancelled.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

    }


}
