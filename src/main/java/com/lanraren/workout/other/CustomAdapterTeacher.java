/*
 * Lists DataModelTeacher rows (teacher, class, subject) in a RecyclerView and opens a row's PDF
 * when its icon is tapped, fetching it into the external cache first when it is not there. viewPDF
 * resolves the cache path and rejects names that land outside the cache directory. It then either
 * launches DownloadPDF or hands the file to a PDF viewer through ACTION_VIEW. DownloadPDF pulls
 * the file from a server folder named by the suggestion id, rebinds the list so cached icons turn
 * grey, and calls viewPDF once more to open it. All file, dialog and activity work uses the static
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

public class CustomAdapterTeacher extends RecyclerView.Adapter<CustomAdapterTeacher.MyViewHolder> {

    /**
     * Stored as passed in, without a copy; PhotosFragment gives each new adapter the row list of
     * one fetch.
     */
    private ArrayList<DataModelTeacher> dataSet;

    /**
     * Holds the row's four child views, found once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView teacher_name;
        TextView class_name;
        TextView subject;
        ImageView pdf_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.teacher_name = itemView.findViewById(R.id.name);
            this.class_name = itemView.findViewById(R.id.class_name);
            this.subject = itemView.findViewById(R.id.subject);
            this.pdf_icon = itemView.findViewById(R.id.item_info);
        }
    }

    public CustomAdapterTeacher(ArrayList<DataModelTeacher> data) {
        this.dataSet = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_set_list_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {

        TextView teacher_name = holder.teacher_name;
        TextView class_name = holder.class_name;
        TextView subject = holder.subject;
        ImageView pdf_icon = holder.pdf_icon;

        // grey out the icon when the PDF is already cached
        File file = new File(MainActivity.context.getExternalCacheDir() + "/" + dataSet.get(listPosition).getPdf_path().replaceAll(" ", "%20"));
        // The path is formed exactly as in viewPDF and DownloadPDF, with spaces turned into %20,
        // so a cached "Set 2.pdf" is found as "Set%202.pdf".
        if(file.exists()) {
            pdf_icon.setColorFilter(Color.argb(150, 200, 200, 200));
        }
        else {
            // Recycled holders may carry the grey filter from a previous row, so it is removed
            // explicitly.
            pdf_icon.setColorFilter(null);
        }

        teacher_name.setText(dataSet.get(listPosition).getTeacher_name());
        class_name.setText(dataSet.get(listPosition).getClass_name());
        subject.setText(dataSet.get(listPosition).getSubject());

        pdf_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               viewPDF(dataSet.get(listPosition).getSug_id(), dataSet.get(listPosition).getPdf_path());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }


    public void viewPDF(String sug_id, String file_name) {
        String fileName = file_name.replaceAll(" ", "%20");
        File file = new  File(MainActivity.context.getExternalCacheDir() + "/" + fileName);
        // Names resolving outside the cache directory, for example "../x.pdf", end the call with
        // no download and no viewer.
        if (!isInsideCacheDir(file)) {
            return;
        }

        if(! file.exists() ) {
            // When the download succeeds, onPostExecute calls viewPDF again, which opens the file
            // once it exists.
            new DownloadPDF().execute(sug_id, fileName);
        }
        else {
            Intent target = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri data = FileProvider.getUriForFile(MainActivity.context.getApplicationContext(), MainActivity.context.getPackageName() + ".provider", file);
                target.setDataAndType(data, "application/pdf");
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                target.setDataAndType(Uri.fromFile(file), "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            try {
                MainActivity.context.startActivity(target);
            } catch (ActivityNotFoundException e) {
                // Reached when no app on the device can view application/pdf.
                Toast.makeText(MainActivity.context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator keeps a sibling directory like ".../cache2" from matching ".../cache" and makes
     * the cache directory itself fail. A null cache directory or an IOException also gives false.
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
     * Arguments are the suggestion id, used as the server folder, and the file name. The
     * background step runs on a worker thread; onPostExecute runs on the main thread, so it can
     * rebind rows and open the viewer.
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
                    // Already encoded by viewPDF, so no spaces remain and this is a no-op on that
                    // path.
                    fileName =  params[1].replaceAll(" ", "%20");
                    String url = "https://portal.example/BACKEND/UPLOADED_DOCUMENTS/SUGGESTION/"+folderId+"/"+fileName;
                    File rootPath = MainActivity.context.getExternalCacheDir();
                    File outputFile = new File(rootPath, fileName);
                    // Repeated here since execute can be called with any name, not only from
                    // viewPDF.
                    if (!isInsideCacheDir(outputFile)) {
                        return null;
                    }
                    try {
                        // Returns false for an existing file; an IOException is logged and the
                        // download is tried regardless.
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileDownloader.downloadFile(url, outputFile);
                    // Reached only when downloadFile returned without an exception.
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
            // Rebinds every row so the icon of the new file turns grey.
            notifyDataSetChanged();
            // A failed download left no file, so it is not opened.
            if (downloaded) {
                viewPDF(folderId, fileName);
            }
        }

    }
}
