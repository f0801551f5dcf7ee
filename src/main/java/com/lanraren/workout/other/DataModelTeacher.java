/*
 * Holds one teacher-wise suggestion set as seven strings set in the constructor. PhotosFragment
 * fills it from the JSON keys teacher_name, class, subject, file_name, sug_id, medium and session,
 * in that order. CustomAdapterTeacher displays the first three and uses sug_id and pdf_path to
 * fetch and open the PDF.
 */
package com.lanraren.workout.other;

public class DataModelTeacher {

    String teacher_name;
    String class_name;
    String subject;
    String pdf_path;
    String sug_id;
    String medium;
    String session;

    public DataModelTeacher(String teacher_name, String class_name, String subject, String pdf_path, String sug_id, String medium, String session) {
        this.teacher_name = teacher_name;
        this.class_name = class_name;
        this.subject = subject;
        this.pdf_path = pdf_path;
        this.sug_id = sug_id;
        this.medium = medium;
        this.session = session;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSubject() {
        return subject;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public String getSug_id() {
        return sug_id;
    }
    public String getMedium() {
        return medium;
    }

    public String getSession() {
        return session;
    }
}
