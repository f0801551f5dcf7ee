/*
 * Shows DataModel rows (school, class, subject) in a RecyclerView and opens a row's PDF when its
 * icon is tapped, downloading it into the app's external cache first if it is absent. viewPDF maps
 * the file name to a cache path and refuses any path that resolves outside the cache directory. It
 * then either starts a DownloadPDF task or sends an ACTION_VIEW intent. DownloadPDF fetches the
 * file from a server folder named by the question id, refreshes the list so the icon tint updates,
 * and calls viewPDF again to open it. Files, dialogs and activity starts all go through the static
 * MainActivity.context.
 */
package com.lanraren.workout.other;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraren.workout.R;
import com.lanraren.workout.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {

    /**
     * The caller's list itself, kept without copying.
     */
    private ArrayList<DataModel> dataSet;

    /**
     * Looks up the four child views once per inflated row so binding does not repeat findViewById.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView school_name;
        TextView class_name;
        TextView subject;
        ImageView pdf_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.school_name = itemView.findViewById(R.id.name);
            this.class_name = itemView.findViewById(R.id.class_name);
            this.subject = itemView.findViewById(R.id.subject);
            this.pdf_icon = itemView.findViewById(R.id.item_info);
        }
    }

    public CustomAdapter(ArrayList<DataModel> data) {
        this.dataSet = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_set_list_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView school_name = holder.school_name;
        TextView class_name = holder.class_name;
        TextView subject = holder.subject;
        ImageView pdf_icon = holder.pdf_icon;

        // grey out the icon when the PDF is already cached
        File file = new File(MainActivity.context.getExternalCacheDir() + "/" + dataSet.get(listPosition).getPdf_path().replaceAll(" ", "%20"));
        // Spaces become %20 here just as in viewPDF and DownloadPDF, so this checks the same file
        // they write; "Unit 1.pdf" maps to "Unit%201.pdf".
        if(file.exists()) {
            pdf_icon.setColorFilter(Color.argb(150, 200, 200, 200));
        }
        else {
            // Clearing is needed because holders are recycled; a holder reused from a cached row
            // would otherwise stay grey.
            pdf_icon.setColorFilter(null);
        }
        school_name.setText(dataSet.get(listPosition).getSchool_name());
        class_name.setText(dataSet.get(listPosition).getClass_name());
        subject.setText(dataSet.get(listPosition).getSubject());

        pdf_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               viewPDF(dataSet.get(listPosition).getQues_id(), dataSet.get(listPosition).getPdf_path());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }


    public void viewPDF(String ques_id, String file_name) {
        String fileName = file_name.replaceAll(" ", "%20");
        File file = new  File(MainActivity.context.getExternalCacheDir() + "/" + fileName);
        // A name such as "../x.pdf" resolves outside the cache directory, so nothing is downloaded
        // or opened.
        if (!isInsideCacheDir(file)) {
            return;
        }

        if(! file.exists() ) {
            // DownloadPDF calls viewPDF again when the download succeeded, which takes the open
            // branch once the file exists.
            new DownloadPDF().execute(ques_id, fileName);
        }
        else {
            Intent target = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri data = FileProvider.getUriForFile(MainActivity.context.getApplicationContext(), MainActivity.context.getPackageName() + ".provider", file);
                target.setDataAndType(data, "application/pdf");
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The viewer activity is not kept in the back stack once the user leaves it.
                target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                target.setDataAndType(Uri.fromFile(file), "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            try {
                MainActivity.context.startActivity(target);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MainActivity.context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so a sibling such as ".../cache2/a.pdf" does not pass as inside ".../cache", and the cache
     * directory itself also fails. Returns false when getExternalCacheDir gives null or path
     * resolution throws.
     */
    private static boolean isInsideCacheDir(File file) {
        File base = MainActivity.context.getExternalCacheDir();
        if (base == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parameters are [0] the folder id and [1] the file name. doInBackground runs on a worker
     * thread; onPostExecute runs on the main thread, where notifyDataSetChanged and the viewer
     * start happen.
     */
    class DownloadPDF extends AsyncTask<String, Void,Void> {
        String getQuestionSets = "";
        Dialog pDialog;
        String fileName = "";
        String folderId = "";
        boolean downloaded = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new Dialog(MainActivity.context, android.R.style.Theme_Translucent);
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog.setContentView(R.layout.custom_progress_dialog);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(String... params) {
                try {
                    folderId =  params[0];
                    // Names coming from viewPDF are already encoded, so this replace leaves them
                    // unchanged.
                    fileName =  params[1].replaceAll(" ", "%20");
                    String url = "https://portal.example/BACKEND/UPLOADED_DOCUMENTS/SCHOOL_QUESTIONS/"+folderId+"/"+fileName;
                    File rootPath = MainActivity.context.getExternalCacheDir();
                    File outputFile = new File(rootPath, fileName);
                    // Checked again because the task can be started with any name, not only
                    // through viewPDF.
                    if (!isInsideCacheDir(outputFile)) {
                        return null;
                    }
                    try {
                        // createNewFile returns false when the file exists; an IOException is only
                        // logged and the download still goes ahead.
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileDownloader.downloadFile(url, outputFile);
                    // Set only when downloadFile returns without throwing.
                    downloaded = true;
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Rebinding every row lets the icon tint pick up the new file.
            notifyDataSetChanged();
            // A failed download left no file, so it is not opened.
            if (downloaded) {
                // Passing the already encoded name works because encoding it again changes
                // nothing.
                viewPDF(folderId, fileName);
            }
        }

    }
}
